/*
 * Holds a followed user or fan: signature, number of red packets sent, fan count, avatar, nickname
 * and user id. All values are set once in the constructor and read through getters.
 */
package com.zenlara.aiyusan.model;

/**
 * 关注的人 / 粉丝
 */
public class FocusPeople {
	/** 个性签名 */
	private String signature;
	/** 发红包数 */
	private int givesum;
	/** 粉丝数 */
	private int fans;
	/** 头像 */
	private String iconurl;
	/** 昵称 */
	private String username;
	/** 用户id */
	private int id;

	public FocusPeople(String signature, int givesum, int fans, String iconurl, String username, int id) {
		this.signature = signature;
		this.givesum = givesum;
		this.fans = fans;
		this.iconurl = iconurl;
		this.username = username;
		this.id = id;
	}

	public String getSignature() {
		return signature;
	}

	public int getGivesum() {
		return givesum;
	}

	public int getFans() {
		return fans;
	}

	public String getIconurl() {
		return iconurl;
	}

	public String getUsername() {
		return username;
	}
}
