/*
 * Full-screen loading overlay that centres a card holding a spinner, a completion icon and a tip
 * text. The root fills its parent, starts GONE and is clickable, so touches do not reach the views
 * beneath it. show starts the spinner's endless rotation and makes the overlay visible, and
 * showComplete swaps the spinner for the completion icon. hide makes the overlay GONE and stops
 * the rotation. setViewTips can change the text at any time.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.drawable.DrawableLoader;
import com.qihoo.gamecenter.sdk.common.utils.DisplayUtils;

/**明显加载的进度版面,居中加载的进度条*/
public class ProgressView extends LinearLayout {

	/**
	 * Holds the inner card so setProgressBgTransparent can strip its background later.
	 */
	private View background;
	private ImageView spinner;

	private ImageView icon;

	private ImageView completeIcon;

	private TextView tipText;

	public ProgressView(Context context) {
		super(context);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setGravity(Gravity.CENTER);
		setVisibility(View.GONE);
		// 拦截点击事件，不让其传到下层视图
		setClickable(true);

		initView(context);
	}

	/**
	 * 初始化界面
	 */
	private void initView(Context context) {

		LinearLayout innerLayout = new LinearLayout(context);
		innerLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		innerLayout.setGravity(Gravity.CENTER);
		// The 300x90dp minimum keeps the card from shrinking to its content when the tip text is
		// short or empty.
		innerLayout.setMinimumWidth(DisplayUtils.dip2px(context, 300));
		innerLayout.setMinimumHeight(DisplayUtils.dip2px(context, 90));
		innerLayout.setBackgroundDrawable(DrawableLoader.getDrawable(context, "",
						-1073741813));
		background = innerLayout;
		this.addView(innerLayout);

		// 进度条/提示按钮的容器
		LayoutParams btnContainerParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		btnContainerParams.rightMargin = DisplayUtils.dip2px(context, 8);
		FrameLayout btnContainer = new FrameLayout(context);
		btnContainer.setLayoutParams(btnContainerParams);
		// One params object is shared by spinner and icon, so both sit as 25dp squares in the same
		// FrameLayout cell. Changing the object resizes both views.
		FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(DisplayUtils.dip2px(context, 25),
				DisplayUtils.dip2px(context, 25));
		spinner = new ImageView(context);
		spinner.setLayoutParams(iconLayoutParams);
		icon = new ImageView(context);
		icon.setLayoutParams(iconLayoutParams);
		icon.setImageDrawable(DrawableLoader.getDrawable(context, "",
				1073741834));
		btnContainer.addView(spinner);
		// icon is added after spinner, so it is drawn on top of the rotating spinner.
		btnContainer.addView(icon);
		innerLayout.addView(btnContainer);

		// 转圈完成的图
		completeIcon = new ImageView(context);
		// Reuses btnContainerParams, so the completion icon also carries the 8dp right margin
		// before the text.
		completeIcon.setLayoutParams(btnContainerParams);
		innerLayout.addView(completeIcon);

		// 文字
		tipText = new TextView(context);
		LayoutParams tipLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tipText.setLayoutParams(tipLayoutParams);
		tipText.setTextColor(0xFF000000);
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3f);
		tipText.setPadding(0, 0, 0, 0);
		tipText.setIncludeFontPadding(false);
		innerLayout.addView(tipText);
	}

	/**
	 * Sets the rotating drawable as the view's background and attaches a centre-pivoted 360-degree
	 * rotation of 1000 ms that repeats forever at constant speed. It also hides completeIcon, so
	 * an icon left by an earlier showComplete does not stay on screen.
	 */
	private void startSpin(ImageView img) {
		completeIcon.setVisibility(View.GONE);
		spinner.setVisibility(View.VISIBLE);
		img.setBackgroundDrawable(DrawableLoader.getDrawable(getContext(), "",
				1073741833));
		RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setRepeatCount(Animation.INFINITE);// 设置重复次数
		rotateAnimation.setDuration(1000);// 设置动画持续时间
		rotateAnimation.setInterpolator(new LinearInterpolator());// 不停顿
		img.setAnimation(rotateAnimation);
	}

	/**
	 * 加载进度显示的文字描述
	 *
	 * @param info 文字
	 */
	public void setViewTips(String info) {
		tipText.setText(info);
	}

	/**
	 * 开始加载界面的进度条
	 */
	public void show() {
		// Spinning is set up before the overlay becomes visible, so the spinner is already in
		// place when the overlay appears.
		startSpin(spinner);
		this.setVisibility(View.VISIBLE);
	}

	/**
	 * 开始加载界面的进度条，并且设置文字
	 *
	 * @param info 文字
	 */
	public void showWithTips(String info) {
		setViewTips(info);
		show();
	}

	/**
	 * 停止刷新的进度条
	 */
	public void hide() {
		this.setVisibility(View.GONE);
		// Clearing the animation stops the infinite rotation; the spinner's visibility is left
		// unchanged.
		spinner.clearAnimation();
	}

	/**
	 * 显示转圈完成的图标
	 */
	public void showComplete() {
		// The overlay stays visible; only hide removes it.
		spinner.clearAnimation();
		spinner.setVisibility(View.GONE);
		completeIcon.setVisibility(View.VISIBLE);
		completeIcon.setBackgroundDrawable(DrawableLoader.getDrawable(
				getContext(), "", 1073741836));
	}

	/**
	 * 设置背景透明
	 */
	public void setProgressBgTransparent() {
		if (null == background) {
			return;
		}
		// Passing null removes the card drawable, leaving the spinner and text over whatever lies
		// behind the overlay.
		background.setBackgroundDrawable(null);
	}

}
