/*
 * Forwards an event id and its parameters unchanged to StatAgent.
 */
package com.qihoo.gamecenter.sdk.common.stat;

import android.content.Context;

import com.qihoo.gamecenter.sdk.analytics.StatAgent;

import java.util.HashMap;

/**打点统计，交给统计服务*/
public class StatUtils {

	public static void onEvent(Context context, String eventId, HashMap<String, String> params) {
		StatAgent.onEvent(context, eventId, params);
	}
}
