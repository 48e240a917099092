/*
 * Validates mobile-number input with one regular expression; null gives false.
 */
package com.zenlara.aiyusan.util;

/**
 * 输入校验
 */
public class CheckUtil {
	/**
	 * 是否为 11 位手机号码
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}
}
