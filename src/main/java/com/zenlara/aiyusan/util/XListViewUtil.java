/*
 * Ends both XListView loading states, whichever one a finished request had started.
 */
package com.zenlara.aiyusan.util;

import com.zenlara.aiyusan.view.XListView;

/**
 * XListView 工具类
 */
public class XListViewUtil {
	/**
	 * 结束刷新和加载更多
	 */
	public static void endload(XListView xListView) {
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}
}
