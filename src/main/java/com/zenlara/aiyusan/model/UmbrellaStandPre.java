/*
 * Holds a planned install site with its address, coordinates, time added, area and a status.
 * status and statusname are both passed in, and statusname is not derived from status, so the
 * caller must supply matching values. No field has a setter, and the id, time and area fields are
 * stored without getters.
 */
package com.zenlara.aiyusan.model;

/**
 * 预安装位置
 */
public class UmbrellaStandPre {
	/** 编号 */
	private int id;
	/** 地址 */
	private String addr;
	/** 经度 */
	private double longitude;
	/** 纬度 */
	private double latitude;
	/** 添加时间 */
	private String addpretime;
	/** 状态：0 没有设备，1 已经有设备 */
	private int status;
	/** 状态名称 */
	private String statusname;
	/** 区域id */
	private int areaid;
	/** 区域名称 */
	private String areaname;

	public UmbrellaStandPre(int id, String addr, double longitude, double latitude, String addpretime, int status, String statusname, int areaid, String areaname) {
		this.id = id;
		this.addr = addr;
		this.longitude = longitude;
		this.latitude = latitude;
		this.addpretime = addpretime;
		this.status = status;
		this.statusname = statusname;
		this.areaid = areaid;
		this.areaname = areaname;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusname() {
		return statusname;
	}

	public String getAddr() {
		return addr;
	}
}
