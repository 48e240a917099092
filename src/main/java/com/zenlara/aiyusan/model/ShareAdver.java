/*
 * Holds a page of shops that carry ads, each with an image, name, address and device count,
 * together with one area phone number for the whole list. Neither the list nor BusInfo implements
 * Serializable.
 */
package com.zenlara.aiyusan.model;

import java.util.List;

/**
 * 商家广告列表
 */
public class ShareAdver {
	/** 商家 */
	private List<BusInfo> rows;
	/** 区域广告投放电话 */
	private String areatel;

	public List<BusInfo> getRows() {
		return rows;
	}

	public String getAreatel() {
		return areatel;
	}

	/**
	 * 商家
	 */
	public static class BusInfo {
		private int id;
		/** 店铺图片 */
		private String imgurl;
		/** 店铺名称 */
		private String storename;
		/** 店铺地址 */
		private String addr;
		/** 广告设备数 */
		private int adsum;

		public int getId() {
			return id;
		}

		public String getImgurl() {
			return imgurl;
		}

		public String getStorename() {
			return storename;
		}

		public String getAddr() {
			return addr;
		}

		public int getAdsum() {
			return adsum;
		}
	}
}
