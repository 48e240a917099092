/*
 * Sends one HTTP request through xUtils.
 */
package com.zenlara.aiyusan.util;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 网络请求工具类，回调在主线程执行
 */
public class Xutils {
	public static void loadData(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> callBack) {
		// A fresh HttpUtils per call means no settings or state are shared between requests.
		new HttpUtils().send(method, url, params, callBack);
	}
}
