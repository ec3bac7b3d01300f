/*
 * Formats a count for display. For example, "99999" rounds to "10.0万", and a null or non-numeric
 * count comes back unchanged.
 */
package com.qihoo.gamecenter.sdk.wukong.utils;

import java.util.Locale;

public class NumberFormatUtils {

	/**
	 * 人数等计数的显示形式：不足一万原样显示，一万起以“万”为单位保留一位小数，如"12345"为"1.2万"。
	 * 不是数字时原样返回。
	 */
	public static String formatCount(String count) {
		try {
			long n = Long.parseLong(count.trim());
			if (n < 10000) {
				return count;
			}
			return String.format(Locale.US, "%.1f万", n / 10000d);
		} catch (Throwable e) {
			return count;
		}
	}
}
