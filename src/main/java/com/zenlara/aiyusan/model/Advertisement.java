/*
 * Describes a share-for-commission advertisement. The constructor sets the listing fields. The
 * share fields start at 0 or null and are filled through setters or deserialization; these are the
 * share link, daily count, count shared today, days, income and share time. Serializable so it can
 * be passed between screens.
 */
package com.zenlara.aiyusan.model;

import java.io.Serializable;

/**
 * 分享赚佣金的广告
 */
public class Advertisement implements Serializable {
	/**
	 * The money values allmoney, everymoney and canincome, and the isopen flag, are held as
	 * strings, so any arithmetic or comparison on them needs parsing first.
	 */
	private int id;
	/** 广告名称 */
	private String name;
	/** 广告描述 */
	private String desc;
	/** 总次数 */
	private int allcount;
	/** 总金额 */
	private String allmoney;
	/** 已分享次数 */
	private int alreadycount;
	/** 每次分享的佣金 */
	private String everymoney;
	/** 广告地址（或内容） */
	private String url;
	/** 是否开启 */
	private String isopen;
	/** 图片 */
	private String imgurl;
	/** 添加时间 */
	private String addtime;
	/** 分享链接 */
	private String shareurl;
	/** 每天可获佣金的分享次数 */
	private int everysum;
	/** 今天已分享次数 */
	private int alreadyshared;
	/** 可连续分享天数 */
	private int canshareday;
	/** 可赚取的佣金 */
	private String canincome;
	/** 分享时间 */
	private String sharetime;

	/**
	 * shareurl, everysum, alreadyshared, canshareday, canincome and sharetime keep their default
	 * values here until their setters are called.
	 */
	public Advertisement(int id, String name, String desc, int allcount, String allmoney, int alreadycount,
			String everymoney, String url, String isopen, String imgurl, String addtime) {
		this.id = id;
		this.name = name;
		this.desc = desc;
		this.allcount = allcount;
		this.allmoney = allmoney;
		this.alreadycount = alreadycount;
		this.everymoney = everymoney;
		this.url = url;
		this.isopen = isopen;
		this.imgurl = imgurl;
		this.addtime = addtime;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getEverymoney() {
		return everymoney;
	}

	public String getUrl() {
		return url;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public int getEverysum() {
		return everysum;
	}

	public void setEverysum(int everysum) {
		this.everysum = everysum;
	}

	public int getAlreadyshared() {
		return alreadyshared;
	}

	public void setAlreadyshared(int alreadyshared) {
		this.alreadyshared = alreadyshared;
	}

	public int getCanshareday() {
		return canshareday;
	}

	public void setCanshareday(int canshareday) {
		this.canshareday = canshareday;
	}

	public String getCanincome() {
		return canincome;
	}

	public void setCanincome(String canincome) {
		this.canincome = canincome;
	}

	public String getSharetime() {
		return sharetime;
	}

	public void setSharetime(String sharetime) {
		this.sharetime = sharetime;
	}
}
