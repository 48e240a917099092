/*
 * Models a lucky-draw activity that has been drawn: id, name, winners needed, participants so far,
 * images and winners. Nested Img and Winuser types describe the list items. All three classes are
 * Serializable, so a whole instance can be passed between screens. Winuser's wintimelong is
 * transient, so neither Java serialization nor Gson fills it, and it is set locally for sorting.
 */
package com.zenlara.aiyusan.model;

import java.io.Serializable;
import java.util.List;

/**
 * 幸运记录（已开奖的活动）
 */
public class LuckMallBean implements Serializable {
	private int id;
	/** 名称 */
	private String name;
	/** 开奖人数 */
	private int number;
	/** 已参与人数 */
	private int usernumber;
	/** 图片 */
	private List<Img> imglist;
	/** 中奖者 */
	private List<Winuser> allwinuser;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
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

	public List<Winuser> getAllwinuser() {
		return allwinuser;
	}

	public void setAllwinuser(List<Winuser> allwinuser) {
		this.allwinuser = allwinuser;
	}

	/**
	 * Wraps one image URL, matching list elements that are objects with a url key.
	 */
	public static class Img implements Serializable {
		private String url;

		public String getUrl() {
			return url;
		}
	}

	public static class Winuser implements Serializable {
		/** 头像 */
		private String iconurl;
		/** 昵称 */
		private String username;
		/** 幸运期数 */
		private int activityid;
		/** 获奖时间 yyyy-MM-dd HH:mm:ss */
		private String wintime;
		/** 参与人次 */
		private int joinsum;
		/** 兑奖评论 */
		private String confirmcomment;
		/** 获奖时间（毫秒），本地排序用 */
		private transient long wintimelong;

		public String getIconurl() {
			return iconurl;
		}

		public String getUsername() {
			return username;
		}

		public int getActivityid() {
			return activityid;
		}

		public String getWintime() {
			return wintime;
		}

		public int getJoinsum() {
			return joinsum;
		}

		public String getConfirmcomment() {
			return confirmcomment;
		}

		/**
		 * Returns 0 until setWintimelong is called, because the transient field is skipped by
		 * deserialization.
		 */
		public long getWintimelong() {
			return wintimelong;
		}

		public void setWintimelong(long wintimelong) {
			this.wintimelong = wintimelong;
		}
	}
}
