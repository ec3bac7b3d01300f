/*
 * Performs blocking GET and form POST requests and returns the body decoded as UTF-8, or null on
 * any exception after logging it. Every response that carries a Date header updates
 * ServerTimeUtils before the body is read. getInstance ignores its context and always hands back
 * one shared instance.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;

import com.qihoo.gamecenter.sdk.wukong.time.ServerTimeUtils;
import com.qihoo.gamecenter.sdk.wukong.utils.LogUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 同步的HTTP请求，须在工作线程调用。返回应答的正文，没有应答时为null。
 * 每个应答的Date头用于校准服务器时间。
 */
public class HttpClient {

	public static final int TIMEOUT_MS = 15000;

	private static HttpClient instance;

	public static synchronized HttpClient getInstance(Context context) {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	public String get(String url) {
		return request("GET", null, url);
	}

	/**
	 * @param body 已编码的表单正文
	 */
	public String post(String body, String url) {
		return request("POST", body, url);
	}

	private String request(String method, String body, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			// Sends the request and reads the status line and headers, so Date is available before
			// the body is touched.
			conn.getResponseCode();
			long serverTime = conn.getHeaderFieldDate("Date", 0);
			if (serverTime > 0) {
				ServerTimeUtils.updateServerTime(serverTime);
			}
			// For error statuses (400 and above), HttpURLConnection throws here and the method
			// returns null, but the server time has already been updated.
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Throwable e) {
			LogUtils.error("HttpClient", method + " " + url + " failed", e);
			return null;
		} finally {
			if (conn != null) {
				// Runs on success and on failure alike, so each request's connection is released.
				conn.disconnect();
			}
		}
	}
}
