/*
 * Wraps a list of red packets, each with its sender's avatar, nickname and follower count, the
 * post text, a link, a read count and images. The wrapper itself is not Serializable; only the
 * RedBag entries and their image entries are, so a single packet can be passed on while the list
 * object cannot.
 */
package com.zenlara.aiyusan.model;

import java.io.Serializable;
import java.util.List;

/**
 * 红包列表
 */
public class RedMainBean {
	/** 红包 */
	private List<RedBag> rows;

	public List<RedBag> getRows() {
		return rows;
	}

	/**
	 * 一个红包
	 */
	public static class RedBag implements Serializable {
		private int id;
		/** 1 已抢完 */
		private int state;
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
		/** 发布时间 */
		private String addtime;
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

		public int getState() {
			return state;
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

		public String getAddtime() {
			return addtime;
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
