/*
 * Describes one slot of a stand: the record id, the stand's device id, the slot code and which
 * umbrella sits in it.
 */
package com.zenlara.aiyusan.model;

/**
 * 伞架上的伞孔及其中的雨伞
 */
public class Umbrella {
	/** 编号 */
	private long id;
	/** 设备ID */
	private String deviceid;
	/** 雨伞号，空表示没有伞 */
	private String umbrellaid;
	/** 伞孔号 */
	private String locationcode;

	public Umbrella(long id, String deviceid, String umbrellaid, String locationcode) {
		this.id = id;
		this.deviceid = deviceid;
		this.umbrellaid = umbrellaid;
		this.locationcode = locationcode;
	}

	public long getId() {
		return id;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public String getUmbrellaid() {
		return umbrellaid;
	}

	public String getLocationcode() {
		return locationcode;
	}

	/**
	 * The umbrella is the only field that can change after construction; slot, device and id stay
	 * fixed.
	 */
	public void setUmbrellaid(String umbrellaid) {
		this.umbrellaid = umbrellaid;
	}
}
