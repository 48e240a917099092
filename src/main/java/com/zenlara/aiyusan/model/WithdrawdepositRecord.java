/*
 * Holds one cash-out request: user, time applied, phone, WeChat openid, amount, state and order
 * number. Amount and state are strings, so any numeric use needs parsing by the caller; only
 * amount, phone and time have getters.
 */
package com.zenlara.aiyusan.model;

/**
 * 提现记录
 */
public class WithdrawdepositRecord {
	private int id;
	/** 用户id */
	private int uid;
	/** 申请时间 */
	private String addtime;
	/** 手机号 */
	private String phone;
	/** 微信openid */
	private String wxid;
	/** 提现金额 */
	private String money;
	/** 状态 */
	private String state;
	/** 订单号 */
	private String orderid;

	public WithdrawdepositRecord(int id, int uid, String addtime, String phone, String wxid, String money, String state, String orderid) {
		this.id = id;
		this.uid = uid;
		this.addtime = addtime;
		this.phone = phone;
		this.wxid = wxid;
		this.money = money;
		this.state = state;
		this.orderid = orderid;
	}

	public String getMoney() {
		return money;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddtime() {
		return addtime;
	}
}
