/*
 * Builds the live API's addresses from a base read from the wukong.api.base system property. Room
 * queries carry roomid plus the common ver and src parameters in the query string. Chat and stat
 * addresses carry no query, so callers POST those parameters themselves.
 */
package com.qihoo.gamecenter.sdk.wukong.api;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.ParamsEncoder;
import com.qihoo.gamecenter.sdk.common.utils.DisplayUtils;

import java.util.HashMap;

/**
 * 直播接口地址。服务器地址取自系统属性 wukong.api.base，默认为本机。
 */
public class ApiUrls {

	public static final String BASE_URL_PROPERTY = "wukong.api.base";

	private static final String VERSION = "1.0.0";

	private static String base() {
		// Read on every call, so setting the property at runtime redirects all later requests.
		return System.getProperty(BASE_URL_PROPERTY, "http://localhost:8080");
	}

	public static String getVersion() {
		return VERSION;
	}

	/**
	 * 公共参数：sdk版本和来源包
	 */
	public static HashMap<String, String> addCommonParams(Context context, HashMap<String, String> params) {
		// Modifies and returns the caller's own map, so the returned value and the argument are
		// the same object.
		params.put("ver", VERSION);
		params.put("src", DisplayUtils.getSource(context));
		return params;
	}

	public static String getLiveInfoUrl(Context context, String roomId) {
		return roomUrl(context, "/live/info", roomId);
	}

	public static String getStreamUrlsUrl(Context context, String roomId) {
		return roomUrl(context, "/live/streams", roomId);
	}

	/**
	 * 发弹幕，POST roomid、content和公共参数
	 */
	public static String getChatSendUrl(Context context) {
		return base() + "/chat/send";
	}

	/**
	 * 拉流统计，POST type、d和公共参数
	 */
	public static String getPullStatUrl(Context context) {
		return base() + "/stat/pull";
	}

	private static String roomUrl(Context context, String path, String roomId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("roomid", roomId);
		// For room 1001, this gives base + "/live/info?" followed by the roomid, ver and src
		// pairs, in HashMap order.
		return base() + path + "?" + ParamsEncoder.encode(addCommonParams(context, params));
	}
}
