/*
 * Holds an activity the user started: counts, times, images, winner contact details, review state
 * and open flag. The constructor sets every field except state and isopen, which start at 0 and
 * are filled through setters or deserialization.
 */
package com.zenlara.aiyusan.model;

import java.util.List;

/**
 * 我发起的活动
 */
public class MySendAction {
	/** 是否已兑换 0 暂未兑换 */
	private int isget;
	/** 中奖者id 0 为无中奖者 */
	private int winid;
	/** 已参与人数 */
	private int usernumber;
	/** 总人数 */
	private int number;
	/** 添加时间 */
	private String addtime;
	/** 活动名字 */
	private String name;
	private int aid;
	/** 活动id */
	private int id;
	/** 中奖时间 */
	private String wintime;
	/** 兑换时间 */
	private String gettime;
	/** 活动图片 */
	private List<String> imglist;
	/** 中奖者头像 */
	private String luckurl;
	/** 中奖者电话 */
	private String luckphone;
	/** 中奖者昵称 */
	private String luckusername;
	/** 审核状态 0 待审核 1 已通过 其他 未通过 */
	private int state;
	/** 是否开启 1 开启 0 关闭 */
	private int isopen;

	public MySendAction(int isget, int winid, int usernumber, int number, String addtime, String name, int aid, int id,
			String wintime, String gettime, List<String> imglist, String iconurl, String luckphone, String luckusername) {
		this.isget = isget;
		this.winid = winid;
		this.usernumber = usernumber;
		this.number = number;
		this.addtime = addtime;
		this.name = name;
		this.aid = aid;
		this.id = id;
		this.wintime = wintime;
		this.gettime = gettime;
		this.imglist = imglist;
		// The constructor parameter is named iconurl but is stored as luckurl and read back
		// through getLuckurl.
		this.luckurl = iconurl;
		this.luckphone = luckphone;
		this.luckusername = luckusername;
	}

	public int getIsget() {
		return isget;
	}

	public int getWinid() {
		return winid;
	}

	public int getUsernumber() {
		return usernumber;
	}

	public int getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public List<String> getImglist() {
		return imglist;
	}

	public String getLuckurl() {
		return luckurl;
	}

	public String getLuckphone() {
		return luckphone;
	}

	public String getLuckusername() {
		return luckusername;
	}

	/**
	 * Until setState supplies a value, the default 0 reads as pending review under the field's own
	 * coding.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Defaults to 0, which the field note reads as closed, until setIsopen is called.
	 */
	public int getIsopen() {
		return isopen;
	}

	public void setIsopen(int isopen) {
		this.isopen = isopen;
	}
}
