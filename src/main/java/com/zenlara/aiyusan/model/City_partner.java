/*
 * Read-only record of one city partner purchase: buyer name and phone, quantity, price and payment
 * time. There is no constructor or setter, so values can only arrive through reflection-based
 * deserialization such as Gson.
 */
package com.zenlara.aiyusan.model;

/**
 * 城市合伙人购买记录
 */
public class City_partner {
	/** 购买人姓名 */
	private String username;
	/** 购买人电话 */
	private String phone;
	/** 购买数量 */
	private int buysum;
	/** 购买金额 */
	private int price;
	/** 支付时间 */
	private String paytime;

	public String getUsername() {
		return username;
	}

	public String getPhone() {
		return phone;
	}

	public int getBuysum() {
		return buysum;
	}

	public int getPrice() {
		return price;
	}

	public String getPaytime() {
		return paytime;
	}
}
