package com.qihoo.gamecenter.sdk.common.http;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ParamsEncoder {

	/**
	 * @return URL编码的表单正文，如 a=1&amp;b=x%20y
	 */
	public static String encode(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = e.getValue() == null ? "" : e.getValue();
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
