/*
 * Fetches a live room's details, or its playback stream addresses, over HTTP and parses the JSON
 * reply into LiveRoomInfo or StreamUrls. Each public fetch method starts a new thread for the
 * blocking request and posts the parsed object back through a main-looper Handler, so callbacks
 * run on the UI thread. A result object is always delivered, even when the request or the parsing
 * fails, and callers tell the outcomes apart with isSuccess. Both parsers take the final error
 * code from the nested content object, and only errno 0 fills the data fields.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.wukong.api.ApiUrls;
import com.qihoo.gamecenter.sdk.wukong.utils.LogUtils;
import com.qihoo.gamecenter.sdk.wukong.utils.NumberFormatUtils;

import org.json.JSONObject;

/**
 * 直播详情获取
 */
public class LiveInfoFetcher {

	
	public static interface LiveRoomCallback {
		public void onResult(LiveRoomInfo result);
	}
	
	public static interface StreamUrlsCallback {
		public void onResult(StreamUrls result);
	}
	
	
	public static void fetchLiveInfo(final Context context, final String roomId, final LiveRoomCallback callback){
		// The Handler is built on the calling side with the main looper, so the worker thread can
		// post back to the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final LiveRoomInfo result = requestLiveInfo(context, roomId);

				// With a null callback the request still runs, and its result is dropped.
				if (callback != null) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							callback.onResult(result);
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Same threading as fetchLiveInfo, but it uses the stream-address endpoint and returns
	 * StreamUrls.
	 */
	public static void fetchStreamUrls(final Context context, final String roomId, final StreamUrlsCallback callback){
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final StreamUrls result = requestStreamUrls(context, roomId);

				if (callback != null) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							callback.onResult(result);
						}
					});
				}
			}
		}).start();
	}


	/**
	 * 直播结果
	 */
	public static class LiveRoomInfo {
		public String roomId;
		public String roomName;
		public String roomKey;

		public String classification;
		public String category;
		public String details;
		public String bulletin;
		/**
		 * True only when videoinfo.direction is exactly "transverse"; false when videoinfo is
		 * absent.
		 */
		public boolean landscape;

		/**
		 * Holds the text returned by NumberFormatUtils.formatCount, not the raw server value; the
		 * same applies to fans.
		 */
		public String personNum;
		public String fans;

		public String videoName;
		public String videoSign;
		public String videoTime;
		public long videoTs;
		public String videoStatus;
		public String streamUrl;
		public String flvUrl;
		public String hlsUrl;
		public String plflag;

		public String hostAvatar;
		public String hostQid;
		public String hostBamboos;
		public String hostName;

		public String remindTime;
		public String remindStatus;
		public String remindContent;

		public String pictureUrl;
		public String roomType;

		public String spIdentity;
		public String userQid;
		public String followed;
		public String identity;
		public String clientIp;

		/**
		 * Stays -1 when the request never produced a parseable JSON object.
		 */
		private int errorCode = -1;
		private String errorMsg = null;
		private boolean success = false;

		/**
		 * Top-level error_code and error_msg are read first and then overwritten by content.errno
		 * and content.errmsg; if content is missing, getJSONObject throws and the top-level values
		 * remain. Each sub-object is optional: a missing one leaves its fields null, while a
		 * missing key inside a present one yields an empty string.
		 */
		private void parseJson(JSONObject json) {
			try {
				errorCode = json.optInt("error_code", -1);
				errorMsg = json.optString("error_msg", "");

				JSONObject content = json.getJSONObject("content");
				errorCode = content.optInt("errno", -1);
				errorMsg = content.optString("errmsg", "");

				// Example: {"content":{"errno":0,"data":{"info":{}}}} sets success to true while
				// every data field stays null.
				if (0 == errorCode) {
					this.success = true;
					JSONObject data = content.getJSONObject("data");
					JSONObject info = data.getJSONObject("info");

					JSONObject hostInfo = info.optJSONObject("hostinfo");
					if (hostInfo != null) {
						this.hostAvatar = hostInfo.optString("avatar", "");
						this.hostQid = hostInfo.optString("qid", "");
						this.hostBamboos = hostInfo.optString("bamboos", "");
						this.hostName = hostInfo.optString("name", "");
					}
					JSONObject videoInfo = info.optJSONObject("videoinfo");
					if (videoInfo != null) {
						this.videoSign = videoInfo.optString("sign", "");
						this.videoTime = videoInfo.optString("time", "");
						// -1 marks a missing or non-numeric ts.
						this.videoTs = videoInfo.optLong("ts", -1L);
						this.videoStatus = videoInfo.optString("status", "");
						this.roomKey = videoInfo.optString("room_key", "");
						this.videoName = videoInfo.optString("name", "");
						this.plflag = videoInfo.optString("plflag", "");
						this.streamUrl = videoInfo.optString("stream_url", "");
						this.flvUrl = videoInfo.optString("stream_url_flv", "");
						this.hlsUrl = videoInfo.optString("stream_url_hls", "");
						this.landscape = "transverse".equals(videoInfo.optString("direction", ""));
					}
					JSONObject roomInfo = info.optJSONObject("roominfo");
					if (roomInfo != null) {
						this.remindTime = roomInfo.optString("remind_time", "");
						this.roomId = roomInfo.optString("id", "");
						this.personNum = roomInfo.optString("person_num", "");
						this.personNum = NumberFormatUtils.formatCount(this.personNum);
						this.category = roomInfo.optString("cate", "");
						this.details = roomInfo.optString("details", "");
						this.remindStatus = roomInfo.optString("remind_status", "");
						this.fans = roomInfo.optString("fans", "");
						this.fans = NumberFormatUtils.formatCount(this.fans);
						this.classification = roomInfo.optString("classification", "");
						this.roomName = roomInfo.optString("name", "");
						this.remindContent = roomInfo.optString("remind_content", "");
						this.bulletin = roomInfo.optString("bulletin", "");

						JSONObject pictures = roomInfo.optJSONObject("pictures");
						if (pictures != null) {
							// Without a pictures object, pictureUrl stays null rather than the
							// empty default the other fields get.
							this.pictureUrl = pictures.optString("img", "");
						}
						this.roomType = roomInfo.optString("type", "");
					}

					JSONObject userInfo = info.optJSONObject("userinfo");
					if (userInfo != null) {
						this.spIdentity = userInfo.optString("sp_identity", "");
						this.userQid = userInfo.optString("qid", "");
						this.followed = userInfo.optString("is_followed", "");
						this.identity = userInfo.optString("identity", "");
						this.clientIp = userInfo.optString("client_ip", "");
					}
				}
			} catch (Throwable e) {
				// Parse errors are only logged; fields parsed before the failure keep their
				// values.
				LogUtils.error("GameVideoLiveInfoFetchTask", "parseJson error: ", e);
			}
		}
		
		public final boolean isSuccess() {
			return this.success;
		}
		
		public final int getErrorCode() {
			return this.errorCode;
		}
	}
	
	/**
	 * 加载直播信息
	 */
	private static LiveRoomInfo requestLiveInfo(Context context, String roomId) {
		// Created before the request so callers always get an object; on any failure it keeps
		// errorCode -1 and success false.
		LiveRoomInfo resultInfo = new LiveRoomInfo();
		try {
			String url = ApiUrls.getLiveInfoUrl(context, roomId);

			LogUtils.debug("GameVideoLiveInfoFetchTask", "url: ", url);
			HttpClient httpClient = HttpClient.getInstance(context);
			String response = httpClient.get(url);
			LogUtils.debug("GameVideoLiveInfoFetchTask", "res: ", response);
			// new JSONObject throws for a null or non-object response, and that lands in the catch
			// below.
			resultInfo.parseJson(new JSONObject(response));
		} catch (Throwable e) {
			LogUtils.error("GameVideoLiveInfoFetchTask", "doFetch error: ", e);
		}
		
		return resultInfo;
	}
	
	/**
	 * 玩家直播拉流地址获取
	 */
	public static class StreamUrls {
		public boolean landscape;
		public String streamUrl;
		public String hlsUrl;			// HLS协议播放地址
		public String flvUrl;

		private int errorCode = -1;
		private String errorMsg = null;
		private boolean success = false;

		/**
		 * Reads the error code in the same two steps as LiveRoomInfo; unlike it, a parse failure
		 * here resets errorCode to -1 and stores the exception text in errorMsg.
		 */
		private void parseJson(JSONObject json) {
			try {
				errorCode = json.optInt("error_code", -1);
				errorMsg = json.optString("error_msg", "");

				JSONObject content = json.getJSONObject("content");
				errorCode = content.optInt("errno", -1);
				errorMsg = content.optString("errmsg", "");

				if (0 == errorCode) {
					success = true;
					JSONObject data = content.getJSONObject("data");
					// Here direction and the URLs sit directly under data, not under
					// info.videoinfo; missing keys give empty strings.
					landscape = "transverse".equals(data.optString("direction", ""));
					streamUrl = data.optString("stream_url", "");
					hlsUrl = data.optString("stream_url_hls", "");
					flvUrl = data.optString("stream_url_flv", "");
				}
			} catch (Throwable e) {
				LogUtils.error("GameVideoLiveInfoFetchTask", "rs from json error: ", e);
				// Reset because the code read from content may already be 0 when a later step
				// throws.
				errorCode = -1;
				errorMsg = "解析错误：" + e.getLocalizedMessage();
			}
		}

		public final boolean isSuccess() {
			return success;
		}
	}
	
	/**
	 * 获取拉流地址
	 */
	private static StreamUrls requestStreamUrls(Context context, String roomId) {
		// Returned even on failure, with success false and errorCode -1.
		StreamUrls streamUrls = new StreamUrls();
		try {
			String url = ApiUrls.getStreamUrlsUrl(context, roomId);
			LogUtils.debug("GameVideoLiveInfoFetchTask", "rs url: ", url);
			HttpClient httpClient = HttpClient.getInstance(context);
			String response = httpClient.get(url);
			LogUtils.debug("GameVideoLiveInfoFetchTask", "rs res: ", response);
			streamUrls.parseJson(new JSONObject(response));
		} catch (Throwable e) {
			LogUtils.error("GameVideoLiveInfoFetchTask", "doFetchStreamUrls error: ", e);
		}
		return streamUrls;
	}
}
