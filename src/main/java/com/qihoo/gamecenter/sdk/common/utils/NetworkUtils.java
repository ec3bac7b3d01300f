/*
 * Reads and toggles the Wi-Fi and mobile-data switches and reads airplane mode through the
 * platform services. Each call looks up its service afresh, and nothing is cached.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.qihoo.gamecenter.sdk.wukong.utils.LogUtils;

/**WIFI、移动数据和飞行模式的系统开关*/
public class NetworkUtils {

	private static WifiManager wifi(Context context) {
		// The Wi-Fi service is taken from the application context, while telephony uses the
		// caller's context directly.
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static boolean isWifiEnabled(Context context) {
		return wifi(context).isWifiEnabled();
	}

	public static boolean setWifiEnabled(Context context, boolean enabled) {
		// Returns whatever the platform reports; unlike the mobile-data setter, nothing is caught
		// here.
		return wifi(context).setWifiEnabled(enabled);
	}

	public static boolean isMobileDataEnabled(Context context) {
		return telephony(context).isDataEnabled();
	}

	/**
	 * @return 系统拒绝（如无权限）时为false
	 */
	public static boolean setMobileDataEnabled(Context context, boolean enabled) {
		try {
			// Any exception the platform throws, such as a refusal for lack of permission, is
			// reported as false rather than passed up.
			telephony(context).setDataEnabled(enabled);
			return true;
		} catch (Throwable e) {
			LogUtils.error("NetworkUtils", "setMobileDataEnabled refused", e);
			return false;
		}
	}

	public static boolean isAirplaneModeOn(Context context) {
		// If the setting is absent, 0 is used, which reads as off.
		return Settings.Global.getInt(context.getContentResolver(),
				Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}
}
