/*
 * Parses the chat-send reply into an errno and errmsg, defaulting errno to -1.
 */
package com.qihoo.gamecenter.sdk.wukong.chat;

import com.qihoo.gamecenter.sdk.wukong.utils.LogUtils;

import org.json.JSONObject;

/**发弹幕接口的应答*/
public class ChatSendResponse {

	public static class Result {
		public int errno = -1;
		public String errmsg;
	}

	/**
	 * Same envelope and errno precedence as the live-info reply: "content"'s errno overrides the
	 * top-level error_code.
	 *
	 * @return null when there is no answer
	 */
	public static Result parse(String body) {
		if (null == body) {
			return null;
		}
		Result result = new Result();
		try {
			JSONObject json = new JSONObject(body);
			result.errno = json.optInt("error_code", -1);
			result.errmsg = json.optString("error_msg", "");
			// Without a "content" object this throws, and the top-level values set above remain. A
			// body that is not JSON throws earlier, leaving errno -1 and errmsg null.
			JSONObject content = json.getJSONObject("content");
			result.errno = content.optInt("errno", -1);
			result.errmsg = content.optString("errmsg", "");
		} catch (Throwable e) {
			LogUtils.error("ChatSendResponse", "parse error: ", e);
		}
		return result;
	}
}
