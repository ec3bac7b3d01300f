/*
 * Receives the outcome of one ChatSender send.
 */
package com.qihoo.gamecenter.sdk.wukong.chat.callback;

import com.qihoo.gamecenter.sdk.wukong.chat.ChatSendResponse;

public interface ChatSendCallback {

	/**
	 * 在主线程回调
	 *
	 * @param result 发送结果，没有应答时为null
	 */
	void onResult(ChatSendResponse.Result result);
}
