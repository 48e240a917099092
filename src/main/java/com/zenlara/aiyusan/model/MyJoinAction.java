/*
 * Holds an activity the user joined. This covers the redemption flag, winner id, joined and total
 * counts, join time, name, activity id and images. It also holds the merchant's name, phone and
 * address. Everything is set in the constructor, and isget is the only value a setter can change
 * later.
 */
package com.zenlara.aiyusan.model;

import java.util.List;

/**
 * 我参与的活动
 */
public class MyJoinAction {
	/** 是否已兑换 1 已兑换 */
	private int isget;
	/** 中奖者id */
	private int winid;
	/** 已参与人数 */
	private int usernumber;
	/** 总人数 */
	private int number;
	/** 参与时间 */
	private String addtime;
	/** 活动名字 */
	private String name;
	/** 活动id */
	private int aid;
	/** 活动图片 */
	private List<String> imglist;
	/** 商家名称 */
	private String storename;
	/** 商家电话 */
	private String tel;
	/** 商家地址 */
	private String addr;

	public MyJoinAction(int isget, int winid, int usernumber, int number, String addtime, String name, int aid,
			List<String> imglist, String storename, String tel, String addr) {
		this.isget = isget;
		this.winid = winid;
		this.usernumber = usernumber;
		this.number = number;
		this.addtime = addtime;
		this.name = name;
		this.aid = aid;
		this.imglist = imglist;
		this.storename = storename;
		this.tel = tel;
		this.addr = addr;
	}

	public int getIsget() {
		return isget;
	}

	/**
	 * Changes the redemption flag in place, for example to 1 after the prize is redeemed.
	 */
	public void setIsget(int isget) {
		this.isget = isget;
	}

	public int getWinid() {
		return winid;
	}

	/**
	 * Compared with getNumber this gives progress: 30 joined out of 50 leaves 20 places.
	 */
	public int getUsernumber() {
		return usernumber;
	}

	public int getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public int getAid() {
		return aid;
	}

	public List<String> getImglist() {
		return imglist;
	}

	public String getStorename() {
		return storename;
	}

	public String getTel() {
		return tel;
	}

	public String getAddr() {
		return addr;
	}
}
