/*
 * Holds one installed stand: device id and name, address, coordinates as doubles, and the counts
 * of all slots and free slots. There are no setters, so a stand's values are fixed once
 * constructed and a new object is needed to show changed counts; id and deviceid are stored but
 * have no getter.
 */
package com.zenlara.aiyusan.model;

/**
 * 伞架（设备）
 */
public class UmbrellaStand {
	/** 编号 */
	private int id;
	/** 设备ID */
	private String deviceid;
	/** 设备号（伞架号） */
	private String devicename;
	/** 安装地址 */
	private String addr;
	/** 经度 */
	private double longitude;
	/** 纬度 */
	private double latitude;
	/** 伞孔总数 */
	private int allcount;
	/** 空闲伞孔数 */
	private int vacancy;

	public UmbrellaStand(int id, String deviceid, String devicename, String addr, double longitude, double latitude, int allcount, int vacancy) {
		this.id = id;
		this.deviceid = deviceid;
		this.devicename = devicename;
		this.addr = addr;
		this.longitude = longitude;
		this.latitude = latitude;
		this.allcount = allcount;
		this.vacancy = vacancy;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getDevicename() {
		return devicename;
	}

	public String getAddr() {
		return addr;
	}

	public int getAllcount() {
		return allcount;
	}

	public int getVacancy() {
		return vacancy;
	}
}
