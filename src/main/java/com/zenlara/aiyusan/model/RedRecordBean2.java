/*
 * Holds the current user's claim records, each pairing the claim's own data (record id, packet id,
 * time claimed, amount received) with a nested copy of the packet it came from. Its RedBag is a
 * separate class from RedMainBean.RedBag: it has the same sender, text, link and image fields but
 * no state or addtime, so the two cannot stand in for each other.
 */
package com.zenlara.aiyusan.model;

import java.io.Serializable;
import java.util.List;

/**
 * 我领到的红包记录
 */
public class RedRecordBean2 {
	/** 领取记录 */
	private List<RedBagBean> rows;

	public List<RedBagBean> getRows() {
		return rows;
	}

	/**
	 * 一条领取记录
	 */
	public static class RedBagBean implements Serializable {
		/** 记录id */
		private int id;
		/** 红包id */
		private int hb_id;
		private int state;
		/** 领取时间 */
		private String receivetime;
		/** 领到的金额 */
		private double money;
		private String addtime;
		/** 红包 */
		private RedBag hb;

		public int getId() {
			return id;
		}

		public int getHb_id() {
			return hb_id;
		}

		public int getState() {
			return state;
		}

		public String getReceivetime() {
			return receivetime;
		}

		public double getMoney() {
			return money;
		}

		public String getAddtime() {
			return addtime;
		}

		public RedBag getHb() {
			return hb;
		}
	}

	/**
	 * 红包
	 */
	public static class RedBag implements Serializable {
		private int id;
		/** 红包类型，1 不显示 */
		private int type;
		/** 发红包人头像 */
		private String iconurl;
		/** 发红包人昵称 */
		private String nickname;
		/** 发红包人粉丝数 */
		private int followsum;
		/** 标题 */
		private String title;
		/** 内容 */
		private String content;
		/** 阅读数 */
		private int readsum;
		/** 链接 */
		private String url;
		/** 链接名称 */
		private String urlname;
		/** 图片 */
		private List<HBIMG> hbimg;

		public int getId() {
			return id;
		}

		public int getType() {
			return type;
		}

		public String getIconurl() {
			return iconurl;
		}

		public String getNickname() {
			return nickname;
		}

		public int getFollowsum() {
			return followsum;
		}

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public int getReadsum() {
			return readsum;
		}

		public String getUrl() {
			return url;
		}

		public String getUrlname() {
			return urlname;
		}

		public List<HBIMG> getHbimg() {
			return hbimg;
		}

		/**
		 * 红包图片
		 */
		public static class HBIMG implements Serializable {
			private String imgurl;

			public String getImgurl() {
				return imgurl;
			}
		}
	}
}
