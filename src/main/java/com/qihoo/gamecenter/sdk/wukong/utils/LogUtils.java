/*
 * Thin wrappers over android.util.Log; debug appends its parts in order, so a null part prints as
 * "null".
 */
package com.qihoo.gamecenter.sdk.wukong.utils;

import android.util.Log;

public class LogUtils {

	/**
	 * 各部分依次拼接为一条日志
	 */
	public static void debug(String tag, Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			sb.append(part);
		}
		Log.d(tag, sb.toString());
	}

	public static void error(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}
