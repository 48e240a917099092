/*
 * Pairs a stored search text with its id; only the text can be read back.
 */
package com.zenlara.aiyusan.model;

/**
 * 搜索历史
 */
public class SearchHistory {
	private int id;
	/** 搜索内容 */
	private String searchvalue;

	public SearchHistory(int id, String searchvalue) {
		this.id = id;
		this.searchvalue = searchvalue;
	}

	public String getSearchvalue() {
		return searchvalue;
	}
}
