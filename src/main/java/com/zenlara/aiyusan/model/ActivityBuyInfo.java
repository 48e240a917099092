/*
 * Holds one purchase record of an activity: buyer nickname and avatar, quantity, time and comment.
 * All values are set in the constructor and read back through getters, with no setters.
 * Serializable so a record can travel in an Intent or Bundle.
 */
package com.zenlara.aiyusan.model;

import java.io.Serializable;

/**
 * 活动的购买记录
 */
public class ActivityBuyInfo implements Serializable {
	/** 买家昵称 */
	private String username;
	/** 买家头像 */
	private String iconurl;
	/** 购买数量 */
	private int buycount;
	/** 购买时间 */
	private String addtime;
	/** 买家评论 */
	private String receivecomment;

	public ActivityBuyInfo(String username, String iconurl, int buycount, String addtime, String receivecomment) {
		this.username = username;
		this.iconurl = iconurl;
		this.buycount = buycount;
		this.addtime = addtime;
		this.receivecomment = receivecomment;
	}

	public String getUsername() {
		return username;
	}

	public String getIconurl() {
		return iconurl;
	}

	public int getBuycount() {
		return buycount;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getReceivecomment() {
		return receivecomment;
	}
}
