/*
 * Row model for AdverDeviceActivity, filled by Gson from the "rows" array; it has no constructor
 * or setters, so the field names must match the JSON keys.
 */
package com.zenlara.aiyusan.model;

/**
 * 商家的广告设备
 */
public class AdverDevice {
	/** 设备编号 */
	private String deviceid;
	/** 设备位置 */
	private String addr;
	/** 正在投放的广告图片 */
	private String imgurl;

	public String getDeviceid() {
		return deviceid;
	}

	public String getAddr() {
		return addr;
	}

	public String getImgurl() {
		return imgurl;
	}
}
