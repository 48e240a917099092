/*
 * Gives the external storage root path, or an empty string when reading it throws.
 */
package com.zenlara.aiyusan.util;

import android.os.Environment;

/**
 * 通用工具类
 */
public class Util {
	/**
	 * SD 卡根目录，没有时返回空字符串
	 */
	public static String getSDPath() {
		try {
			return Environment.getExternalStorageDirectory().getPath();
		} catch (RuntimeException e) {
			return "";
		}
	}
}
