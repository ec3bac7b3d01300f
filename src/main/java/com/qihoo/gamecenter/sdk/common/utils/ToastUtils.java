/*
 * Shows a toast at the given gravity with zero offsets; the shorter overload uses LENGTH_SHORT.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void show(Context context, String text, int duration, int gravity) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	public static void show(Context context, String text, int gravity) {
		show(context, text, Toast.LENGTH_SHORT, gravity);
	}
}
