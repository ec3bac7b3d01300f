/*
 * Sends one chat comment per call. Each send posts the form to the chat-send address on a new
 * thread, parses the reply and delivers it to the callback. Calls are independent; nothing orders
 * or cancels them.
 */
package com.qihoo.gamecenter.sdk.wukong.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.http.HttpClient;
import com.qihoo.gamecenter.sdk.common.http.ParamsEncoder;
import com.qihoo.gamecenter.sdk.wukong.api.ApiUrls;
import com.qihoo.gamecenter.sdk.wukong.chat.callback.ChatSendCallback;
import com.qihoo.gamecenter.sdk.wukong.utils.LogUtils;

import java.util.HashMap;

/**发送弹幕*/
public class ChatSender {

	private static final ChatSender instance = new ChatSender();

	public static ChatSender getInstance() {
		return instance;
	}

	/**
	 * Posts on a new thread and hands the result to the callback on the main thread.
	 */
	public void send(final Context context, final String roomId, final String content,
			final ChatSendCallback callback) {
		// Created before the thread starts and bound to the main looper, so the callback runs on
		// the main thread whatever thread called send.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("roomid", roomId);
				params.put("content", content);
				String url = ApiUrls.getChatSendUrl(context);
				String body = ParamsEncoder.encode(ApiUrls.addCommonParams(context, params));
				// Returns null when there is no reply; parse then yields null, which the callback
				// must handle.
				String res = HttpClient.getInstance(context).post(body, url);
				LogUtils.debug("ChatSender", "res: ", res);
				final ChatSendResponse.Result result = ChatSendResponse.parse(res);
				// The result is final so the posted Runnable can carry it across threads.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(result);
					}
				});
			}
		}).start();
	}
}
