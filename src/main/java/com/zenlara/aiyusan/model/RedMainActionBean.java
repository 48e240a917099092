/*
 * Holds one lottery item as plain data: identity, name, unit price, stock counts and participant
 * counts, plus its images. It is Serializable, so an instance with its image list can be carried
 * in Intent extras or a Bundle.
 */
package com.zenlara.aiyusan.model;

import java.io.Serializable;
import java.util.List;

/**
 * 活动（抽奖商品）
 */
public class RedMainActionBean implements Serializable {
	private int id;
	/** 名称 */
	private String name;
	/** 单价 */
	private double money;
	/** 总数 */
	private int sum;
	/** 已售 */
	private int sellsum;
	/** 开奖人数 */
	private int number;
	/** 已参与人数 */
	private int usernumber;
	/** 图片 */
	private List<Img> imglist;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public double getMoney() {
		return money;
	}

	public int getSum() {
		return sum;
	}

	public void setSum(int sum) {
		this.sum = sum;
	}

	public int getSellsum() {
		return sellsum;
	}

	public void setSellsum(int sellsum) {
		this.sellsum = sellsum;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getUsernumber() {
		return usernumber;
	}

	public void setUsernumber(int usernumber) {
		this.usernumber = usernumber;
	}

	public List<Img> getImglist() {
		return imglist;
	}

	/**
	 * Must itself be Serializable, since serializing the outer bean writes each Img in imglist,
	 * and a non-serializable element would throw NotSerializableException.
	 */
	public static class Img implements Serializable {
		private String url;

		public String getUrl() {
			return url;
		}
	}
}
