/*
 * Finishes each activity held in a shared static list, then empties the list.
 */
package com.zenlara.aiyusan.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 关闭所有已打开的界面
 */
public class CloseActivityClass {
	/** 已打开的界面 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	public static void exitClient(Context context) {
		// A copy is iterated, so list removals during finish() cannot break the loop.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
