/*
 * Holds one user who claimed a red packet: id, amount, avatar and nickname from the constructor,
 * plus a claim time that is set separately. Serializable for passing in intents.
 */
package com.zenlara.aiyusan.model;

import java.io.Serializable;

/**
 * 领取红包的用户
 */
public class GetHBUser implements Serializable {
	/** 用户id */
	private int uid;
	/** 领到的金额 */
	private double money;
	/** 头像 */
	private String iconurl;
	/** 昵称 */
	private String username;
	/** 领取时间 */
	private String receivetime;

	/**
	 * receivetime is not a parameter, so it stays null until setReceivetime is called.
	 */
	public GetHBUser(int uid, double money, String iconurl, String username) {
		this.uid = uid;
		this.money = money;
		this.iconurl = iconurl;
		this.username = username;
	}

	public String getIconurl() {
		return iconurl;
	}

	public String getUsername() {
		return username;
	}

	public double getMoney() {
		return money;
	}

	public String getReceivetime() {
		return receivetime;
	}

	public void setReceivetime(String receivetime) {
		this.receivetime = receivetime;
	}
}
