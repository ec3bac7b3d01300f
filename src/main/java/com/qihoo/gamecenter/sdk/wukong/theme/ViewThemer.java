/*
 * Sets views' backgrounds and three-state images from SDK images looked up by number through
 * DrawableLoader.
 */
package com.qihoo.gamecenter.sdk.wukong.theme;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.drawable.DrawableLoader;

/**按编号给控件设置SDK内置的背景图和状态图*/
public class ViewThemer {

	private static ViewThemer instance;

	private final Context context;

	private ViewThemer(Context context) {
		this.context = context;
	}

	public static synchronized ViewThemer getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context of the first caller; contexts passed on later calls
			// are ignored.
			instance = new ViewThemer(context.getApplicationContext());
		}
		return instance;
	}

	public void setBackground(View view, int id) {
		// If the image is missing, getDrawable returns null and the background is cleared.
		view.setBackgroundDrawable(DrawableLoader.getDrawable(context, "", id));
	}

	/**
	 * 按下、不可用和普通三种状态的图片
	 */
	public void setImageStates(ImageView view, int normal, int pressed, int disabled) {
		StateListDrawable states = new StateListDrawable();
		// StateListDrawable uses the first state set that matches. Pressed is therefore checked
		// before disabled, and the empty set added last matches everything else as the normal
		// image.
		states.addState(new int[]{android.R.attr.state_pressed},
				DrawableLoader.getDrawable(context, "", pressed));
		states.addState(new int[]{-android.R.attr.state_enabled},
				DrawableLoader.getDrawable(context, "", disabled));
		states.addState(new int[]{}, DrawableLoader.getDrawable(context, "", normal));
		view.setImageDrawable(states);
	}
}
