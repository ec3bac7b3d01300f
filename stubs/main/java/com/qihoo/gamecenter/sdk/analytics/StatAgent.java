/*
 * STAND-IN for the analytics service that the SDK hands its events to (outside code, not part of
 * this library). It only writes each event to the log, under the tag "StatAgent".
 */
package com.qihoo.gamecenter.sdk.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class StatAgent {

	public static void onEvent(Context context, String eventId, Map<String, String> params) {
		Log.i("StatAgent", eventId + " " + params);
	}
}
