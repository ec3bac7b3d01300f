/*
 * Holds the difference between server time and local time in seconds.
 */
package com.qihoo.gamecenter.sdk.wukong.time;

import android.content.Context;

/**服务器时间与本地时间之差，由HttpClient按应答的Date头更新*/
public class ServerTimeUtils {

	private static volatile long serverTimeGap = 0;

	/**
	 * @param serverTimeMillis 服务器应答里的时间(毫秒)
	 */
	public static void updateServerTime(long serverTimeMillis) {
		// Each side is truncated to whole seconds before subtracting: server 10999 ms against
		// local 10001 ms gives 10 - 10 = 0.
		serverTimeGap = serverTimeMillis / 1000 - System.currentTimeMillis() / 1000;
	}

	/**
	 * @return 服务器时间减本地时间(秒)，未收到应答前为0
	 */
	public static long getServerTimeGap(Context context) {
		return serverTimeGap;
	}
}
