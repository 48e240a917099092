/*
 * Records one fault report against an umbrella stand: who reported it, the device, the fault type,
 * text and photo, whether, when and by whom it was solved, and the stand's slots, address and
 * coordinates. The constructor fills everything except the reporter's phone and name, which are
 * set afterwards. The three solve fields can also be rewritten in place once a report is handled.
 */
package com.zenlara.aiyusan.model;

/**
 * 故障上报记录
 */
public class Trouble {
	/** 编号 */
	private int id;
	/** 上报用户id */
	private int userid;
	/** 设备ID */
	private String deviceid;
	/** 故障类型 */
	private String trouble;
	/** 故障描述 */
	private String troubledesc;
	/** 图片地址 */
	private String imgurl;
	/** 上报时间 */
	private String submittime;
	/** 是否解决：1 已解决 */
	private int issolve;
	/** 解决时间 */
	private String solvetime;
	/** 解决人id */
	private int solveuserid;
	/** 伞孔总数 */
	private int allcount;
	/** 地址 */
	private String addr;
	/** 空闲伞孔数 */
	private int vacancy;
	/** 伞架编号 */
	private int umbrellastandid;
	/** 伞架号 */
	private String devicename;
	/** 经度 */
	private String longitude;
	/** 纬度 */
	private String latitude;
	/** 上报用户手机号 */
	private String phone;
	/** 上报用户名 */
	private String username;

	/**
	 * Arguments follow field order, and several Strings sit next to each other (deviceid, trouble,
	 * troubledesc, imgurl, submittime), so swapped arguments still compile and must be checked by
	 * position. Coordinates are strings here, unlike the doubles in UmbrellaStand.
	 */
	public Trouble(int id, int userid, String deviceid, String trouble, String troubledesc, String imgurl, String submittime, int issolve, String solvetime, int solveuserid, int allcount, String addr, int vacancy, int umbrellastandid, String devicename, String longitude, String latitude) {
		this.id = id;
		this.userid = userid;
		this.deviceid = deviceid;
		this.trouble = trouble;
		this.troubledesc = troubledesc;
		this.imgurl = imgurl;
		this.submittime = submittime;
		this.issolve = issolve;
		this.solvetime = solvetime;
		this.solveuserid = solveuserid;
		this.allcount = allcount;
		this.addr = addr;
		this.vacancy = vacancy;
		this.umbrellastandid = umbrellastandid;
		this.devicename = devicename;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public String getPhone() {
		return phone;
	}

	public String getUsername() {
		return username;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public String getDevicename() {
		return devicename;
	}

	public String getAddr() {
		return addr;
	}

	public int getIssolve() {
		return issolve;
	}

	public int getSolveuserid() {
		return solveuserid;
	}

	public String getSolvetime() {
		return solvetime;
	}

	public String getTrouble() {
		return trouble;
	}

	public String getTroubledesc() {
		return troubledesc;
	}

	public String getSubmittime() {
		return submittime;
	}

	public String getImgurl() {
		return imgurl;
	}

	public int getUmbrellastandid() {
		return umbrellastandid;
	}

	/**
	 * phone and username are not constructor arguments, so they stay null until these two setters
	 * are called.
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setIssolve(int issolve) {
		this.issolve = issolve;
	}

	public void setSolveuserid(int solveuserid) {
		this.solveuserid = solveuserid;
	}

	public void setSolvetime(String solvetime) {
		this.solvetime = solvetime;
	}
}
