/*
 * Shows a full-width dialog anchored to the bottom of the screen, with a text box and a send
 * button for posting a bullet comment (弹幕) to one live room. The constructor sets up the window,
 * and onCreate builds the whole view tree in code. A tap on the send button runs sendContent,
 * which records two stat events and hands the text to ChatSender. The sending flag blocks repeat
 * sends until ChatSender's callback runs. On success the box is cleared, the SendResultListener is
 * told, and the dialog closes through onBackPressed; the fullscreen and simpleMode flags only
 * choose colours, images and stat names.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.stat.StatUtils;
import com.qihoo.gamecenter.sdk.common.utils.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtils;
import com.qihoo.gamecenter.sdk.wukong.chat.ChatSendResponse;
import com.qihoo.gamecenter.sdk.wukong.chat.ChatSender;
import com.qihoo.gamecenter.sdk.wukong.chat.callback.ChatSendCallback;
import com.qihoo.gamecenter.sdk.wukong.theme.ViewThemer;
import com.qihoo.gamecenter.sdk.wukong.utils.LogUtils;

import java.util.HashMap;

/**
 * 用于输入弹幕文字的对话框
 * 弹幕发送功能
 */
public class InputDialog extends Dialog {

	/**
	 * Created in createContentView, so it stays null until onCreate has run; sendContent checks
	 * for that before reading text.
	 */
	private EditText inputView;

	private String roomId;

	/**
	 * Optional; it is notified only after a send that the server accepted with errno 0.
	 */
	private SendResultListener sendListener = null;

	/**
	 * True from the moment a request is handed to ChatSender until its callback runs, so a second
	 * tap in between is ignored instead of sending the same text twice.
	 */
	private boolean sending = false;

	/** 是否是全屏界面的发弹幕对话框 */
	private boolean fullscreen = true;

	/** 是否是精简播放器的发弹幕对话框 **/
	private boolean simpleMode = false;

	public InputDialog(final Context context, String roomId, boolean fullscreen) {
		super(context);

		this.roomId = roomId;
		this.fullscreen = fullscreen;

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Resize mode lets the window shrink when the keyboard opens, keeping the bottom-anchored
		// panel visible above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A window feature must be requested before any content is set; this holds because the
		// content view is only attached later, in onCreate.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

		setCancelable(true);
		// Being cancelable is also what lets onBackPressed, called after a successful send and
		// from the back key, close the dialog.
		setCanceledOnTouchOutside(true);
	}
	
	/** 设置是否是精简播放器模式下的发弹幕 */
	public void setSimpleMode(boolean isSimpleMode) {
		// Takes precedence over fullscreen when sendContent picks the stat event and source; it
		// does not change the layout.
		this.simpleMode = isSimpleMode;
	}

	public void setSendListener(SendResultListener listener) {
		this.sendListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(createContentView(), createLayoutParams());
	}

	protected FrameLayout.LayoutParams createLayoutParams() {
		// Falls back to 600 pixels only when there is no context; otherwise the panel spans the
		// full screen width in pixels.
		int width = 600;
		Context context = getContext();
		if (context != null) {
			width = context.getResources().getDisplayMetrics().widthPixels;
		}

		return new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Builds a FrameLayout holding a horizontal panel with, from left to right, the text box, a
	 * 1×18 dp divider and the 38×25 dp send button; it returns null when there is no context.
	 */
	protected View createContentView() {
		Context context = getContext();
		if (context == null) {
			return null;
		}

		FrameLayout content = new FrameLayout(context);
		content.setBackgroundColor(fullscreen ? 0xff000000 : 0xffeeeeee);
		int padding_h = DisplayUtils.dip2px(context, 8);
		int padding_v = DisplayUtils.dip2px(context, 6);
		content.setPadding(padding_h, padding_v, padding_h, padding_v);

		FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout inputPanel = new LinearLayout(context);
		inputPanel.setOrientation(LinearLayout.HORIZONTAL);
		inputPanel.setGravity(Gravity.CENTER_VERTICAL);
		inputPanel.setLayoutParams(bottomParams);
		// 全屏和默认模式分别使用不同的背景图
		int bgId = fullscreen ? 12583763 : 12583764;
		ViewThemer.getInstance(context).setBackground(inputPanel, bgId);
		content.addView(inputPanel);

		LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
				0, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Zero width plus weight 1 makes the text box take all the width the divider and the send
		// button leave over.
		editParams.weight = 1;
		editParams.topMargin = DisplayUtils.dip2px(context, 8);
		editParams.leftMargin = DisplayUtils.dip2px(context, 8);
		editParams.bottomMargin = DisplayUtils.dip2px(context, 8);



		inputView = new EditText(context) {

			@Override
			public boolean onKeyPreIme(int keyCode, KeyEvent e) {
				LogUtils.debug("InputDialog", "[onKeyPreIme] keyCode=" + keyCode);
				if (null != e && keyCode == KeyEvent.KEYCODE_BACK) {
					if(e.getAction() == KeyEvent.ACTION_UP ) {
						LogUtils.debug("InputDialog", "[onKeyPreIme] keyCode=KEYCODE_BACK");
						onBackPressed();
					}
				}

				return super.onKeyPreIme(keyCode, e);
			}


		};
		inputView.setLayoutParams(editParams);
		inputView.setMaxLines(5);
		inputView.setHint("快来发弹幕吐槽～");
		inputView.setHintTextColor(0xffb4b4b4);
		inputView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 13));
		int text_color = fullscreen ? 0xffffffff : 0xff4a4a4a;
		inputView.setTextColor(text_color);
		inputView.setBackgroundColor(Color.TRANSPARENT);
		inputView.setPadding(0, 0, 0, 0);
		// 最大长度限制
		int maxLength = 200;
		// LengthFilter stops input beyond 200 characters, and pasted text is cut to fit.
		InputFilter maxLengthFilter = new InputFilter.LengthFilter(maxLength);
		// setFilters replaces any filters the EditText already had, so this length limit is the
		// only one.
		inputView.setFilters(new InputFilter[]{maxLengthFilter});
		inputPanel.addView(inputView);


		View divider = new View(context);
		divider.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dip2px(context, 1), DisplayUtils.dip2px(context, 18)));
		// 输入框与发送按钮之间的分隔线
		int divider_color = fullscreen ? 0xa0b3b9ba : 0xffe3e3e3;
		divider.setBackgroundColor(divider_color);
		inputPanel.addView(divider);




		inputPanel.addView(createSendButton(context));

		return content;
	}

	private FrameLayout createSendButton(final Context context) {
		FrameLayout sendButton = new FrameLayout(context);
		sendButton.setLayoutParams(new LinearLayout.LayoutParams(
				DisplayUtils.dip2px(context, 38), DisplayUtils.dip2px(context, 25)));

		FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
				DisplayUtils.dip2px(context, 12), DisplayUtils.dip2px(context, 10));
		imgParams.gravity = Gravity.CENTER;

		ImageView sendImageView = new ImageView(context);
		sendImageView.setLayoutParams(imgParams);

		sendImageView.setScaleType(ImageView.ScaleType.FIT_XY);

		// 全屏时使用如下图标
		int iconOrigin = fullscreen ? 4195164 : 
			4195163;
		int iconPress = fullscreen ? 4195164 :
			4195165;
		ViewThemer.getInstance(context).setImageStates(sendImageView, iconOrigin, iconPress, iconOrigin);
		sendButton.addView(sendImageView);
		// A tap anywhere on the 38×25 dp frame, not only on the small icon, triggers a send.
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendContent();
			}
		});
		return sendButton;
	}

	/**
	 * Returns without action when there is no context, the view is not built yet, the text is
	 * empty, or a send is still in progress; whitespace-only text is not empty and is sent.
	 */
	protected void sendContent() {
		final Context context = getContext();
		if (context == null) {
			return;
		}

		LogUtils.debug("InputDialog", "sendContent");

		if (null == inputView) {
			return;
		}
		final String content = inputView.getText().toString();

		if (TextUtils.isEmpty(content)) {
			return;
		}

		if (sending) {
			LogUtils.debug("InputDialog", "sending");
			return;
		}

		// 统计
		String from = fullscreen ? "fullscreen_mode" : "default_mode";
		String eventId = fullscreen ? "360sdk_wukong_chat_send_fullscreen_play" : "360sdk_wukong_chat_send_default_play";
		if (simpleMode) {
			eventId = "360sdk_wukong_chat_send_simple_play";
			from = "simple_mode";
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("roomid", roomId);
		map.put("from", from);
		StatUtils.onEvent(context, eventId, map);

		// 公共统计
		StatUtils.onEvent(context, "360sdk_wukong_chat_send_total_play", map);

		// Set only after all early returns, so an ignored tap never leaves the flag stuck at true.
		sending = true;

		ChatSender
				.getInstance()
				.send(context, roomId, content,
						new ChatSendCallback() {

							@Override
							public void onResult(ChatSendResponse.Result sendResult) {
								// Cleared first, so every outcome, including a null result, allows
								// the next send.
								sending = false;
								String errmsg = "发送失败，请检查网络";
								if (null == sendResult) {
									ToastUtils.show(context, errmsg, Gravity.CENTER_VERTICAL);
									LogUtils.debug("InputDialog", "send result=null");
												return;
										}
										
										// A non-zero errno keeps the text in the box and the
										// dialog open; the toast shows the server's errmsg, or the
										// network message when errmsg is empty.
										if (0 != sendResult.errno) {
											errmsg = TextUtils.isEmpty(sendResult.errmsg) ? errmsg
													: sendResult.errmsg;
											ToastUtils.show(context, errmsg, Gravity.CENTER_VERTICAL);
											LogUtils.debug("InputDialog",
													"send result errno="
															+ sendResult.errno
															+ ", errmsg="
															+ sendResult.errmsg);
											return;
										}

										// Reached only when errno is 0, so the listener always
										// receives 0 as errno.
										inputView.setText("");
										if (sendListener != null) {
											sendListener.onSent(
													sendResult.errno, content);
										}
										
										// Closes the dialog because it was made cancelable in the
										// constructor.
										onBackPressed();
									}

								});
	}

	/**
	 * 弹幕发布结果倾听者
	 */
	public static interface SendResultListener {

		/**
		 * 发送结果
		 * 
		 * @param errno
		 *            发送结果
		 * @param content
		 *            发送的文本内容
		 */
		public void onSent(final int errno, final String content);
	}
}
