// Stand-in for Umeng analytics (not served by any registry): page statistics are not collected here.
package com.umeng.analytics;

public class MobclickAgent {
	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}
}
