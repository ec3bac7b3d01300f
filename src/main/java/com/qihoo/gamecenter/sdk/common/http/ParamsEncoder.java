/*
 * Joins the map into key=value pairs separated by '&', URL-encoding both sides as UTF-8; the pair
 * order follows HashMap iteration.
 */
package com.qihoo.gamecenter.sdk.common.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ParamsEncoder {

	/**
	 * @return URL编码的表单正文，如 a=1&amp;b=x+y
	 */
	public static String encode(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// A null value is sent empty: key "a" with value null becomes "a=".
			String value = e.getValue() == null ? "" : e.getValue();
			sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(value, StandardCharsets.UTF_8));
		}
		return sb.toString();
	}
}
