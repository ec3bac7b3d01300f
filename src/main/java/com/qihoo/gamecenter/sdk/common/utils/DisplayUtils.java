/*
 * Converts dip and text sizes with the device's metrics and reports the host's package name.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;

/**屏幕尺寸换算和宿主应用信息*/
public class DisplayUtils {

	public static int dip2px(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 3 dip at density 1.5 is 4.5, which
		// becomes 5.
		return (int) (dip * density + 0.5f);
	}

	/**
	 * 按系统字体缩放比例换算文字大小
	 */
	public static float scaleTextSize(Context context, int size) {
		return size * context.getResources().getConfiguration().fontScale;
	}

	/**
	 * 来源包：宿主应用的包名
	 */
	public static String getSource(Context context) {
		return context.getPackageName();
	}
}
