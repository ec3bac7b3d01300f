/*
 * Error screen shown when a web page fails to load, offering a refresh link and two toggle buttons
 * for Wi-Fi and mobile data. The constructor builds a scrollable white column of image, message,
 * banner, refresh row and toggle row, then calls refreshStatus to read the device's network state.
 * The wifiEnabled and dataEnabled flags are shared by the click listeners and the toggle methods.
 * A toggle click asks NetworkUtils for the opposite of its flag, shows a toast, and flips the flag
 * and drawable locally without re-reading the device. A refresh click hands control to the
 * OnRefreshCallback and hides this view.
 */
package com.qihoo.gamecenter.sdk.common.web.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.drawable.DrawableLoader;
import com.qihoo.gamecenter.sdk.common.strings.StringLookup;
import com.qihoo.gamecenter.sdk.common.strings.StringLookup.StringKeys;
import com.qihoo.gamecenter.sdk.common.utils.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtils;

/**网页无法打开时的提示界面，可刷新或切换WIFI、移动数据*/
public class NotOpenView extends LinearLayout {
	private TextView refreshButton = null;
	private TextView wifiButton = null;
	private TextView dataButton = null;
	/**
	 * Cached switch state. Only refreshStatus sets it from the device; otherwise the toggle
	 * methods flip it, so it reflects the last read or requested state rather than a live value.
	 */
	boolean wifiEnabled = false;
	boolean dataEnabled = false;
	/**
	 * Kept for the NetworkUtils, DrawableLoader and toast calls made later from the listeners.
	 */
	private Context context = null;

	/**
	 * Null until setOnRefreshWebview is called; until then a refresh click only hides the view.
	 */
	private OnRefreshCallback refreshCallback = null;

	public NotOpenView(Context context) {
		super(context);
		this.context = context;
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);

		ScrollView scrollView = new ScrollView(this.context);
		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		scrollView.setLayoutParams(scrollParams);
		scrollView.setBackgroundColor(0xFFFFFFFF);
		// Clickable so taps on empty space are consumed by the error page instead of passing to
		// the views beneath it.
		scrollView.setClickable(true);
		// fillViewport stretches the content column to at least the viewport height, even when the
		// content is shorter.
		scrollView.setFillViewport(true);
		this.addView(scrollView);

		LinearLayout container = new LinearLayout(this.context);
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		container.setLayoutParams(containerParams);
		container.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(container);

		LinearLayout.LayoutParams imgTipsParams = new LinearLayout.LayoutParams(
				DisplayUtils.dip2px(this.context, 158), DisplayUtils.dip2px(this.context, 85));
		imgTipsParams.gravity = Gravity.CENTER;
		imgTipsParams.topMargin = DisplayUtils.dip2px(this.context, 20);
		imgTipsParams.bottomMargin = DisplayUtils.dip2px(this.context, 30);
		ImageView imgTips = new ImageView(this.context);
		imgTips.setLayoutParams(imgTipsParams);
		imgTips.setImageDrawable(DrawableLoader.getDrawable(this.context, "",
				1073741826));
		container.addView(imgTips);

		TextView tip1Text = new TextView(this.context);
		LinearLayout.LayoutParams tip1TextParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tip1Text.setLayoutParams(tip1TextParams);
		tip1Text.setGravity(Gravity.CENTER);
		tip1Text.setText(StringLookup.getString(StringKeys.web_page_error));
		tip1Text.setTextColor(0xFF5D5D5D);
		tip1Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		container.addView(tip1Text);

		LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bannerParams.bottomMargin = DisplayUtils.dip2px(this.context, 25);
		bannerParams.topMargin = DisplayUtils.dip2px(this.context, 25);
		bannerParams.rightMargin = DisplayUtils.dip2px(this.context, 0);
		bannerParams.leftMargin = DisplayUtils.dip2px(this.context, 0);
		ImageView imgBanner = new ImageView(this.context);
		imgBanner.setLayoutParams(bannerParams);
		imgBanner.setScaleType(ImageView.ScaleType.FIT_XY);
		imgBanner.setImageDrawable(DrawableLoader.getDrawable(this.context, "",
				1073741827));
		container.addView(imgBanner);

		LinearLayout refreshLayout = new LinearLayout(this.context);
		LinearLayout.LayoutParams refreshLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		refreshLayout.setLayoutParams(refreshLayoutParams);
		refreshLayout.setGravity(Gravity.CENTER);
		container.addView(refreshLayout);

		TextView tip2Text = new TextView(this.context);
		LinearLayout.LayoutParams tip2TextParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tip2Text.setLayoutParams(tip2TextParams);
		tip2Text.setText(StringLookup.getString(StringKeys.restart_then_refresh));
		tip2Text.setTextColor(0xFFB1B1B1);
		tip2Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		refreshLayout.addView(tip2Text);

		refreshButton = new TextView(this.context);
		LinearLayout.LayoutParams refreshButtonParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		refreshButton.setLayoutParams(refreshButtonParams);
		refreshButton.setGravity(Gravity.CENTER_VERTICAL);
		refreshButton.setText(StringLookup.getString(StringKeys.refresh));
		refreshButton.setTextColor(0xFF8CDA22);
		refreshButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		// refreshClickListener is set by a field initializer, and Java runs those before the
		// constructor body, so it is already non-null here. The same holds for the Wi-Fi and data
		// listeners attached below.
		refreshButton.setOnClickListener(refreshClickListener);
		// Places the refresh icon to the left of the label at its intrinsic size.
		refreshButton.setCompoundDrawablesWithIntrinsicBounds(
				DrawableLoader.getDrawable(this.context, "",
						1073741828), null, null, null);
		refreshLayout.addView(refreshButton);

		LinearLayout.LayoutParams switchParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		switchParams.topMargin = DisplayUtils.dip2px(this.context, 20);
		LinearLayout switchLayout = new LinearLayout(this.context);
		switchLayout.setLayoutParams(switchParams);
		switchLayout.setGravity(Gravity.CENTER);
		container.addView(switchLayout);

		// WIFI开关
		LinearLayout wifi = new LinearLayout(this.context);
		LinearLayout.LayoutParams wifiLayParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		wifi.setLayoutParams(wifiLayParams);
		wifi.setOrientation(LinearLayout.VERTICAL);
		switchLayout.addView(wifi);

		LinearLayout.LayoutParams wifiParams = new LinearLayout.LayoutParams(
				DisplayUtils.dip2px(this.context, 86),
				DisplayUtils.dip2px(this.context, 76));
		int margin = DisplayUtils.dip2px(this.context, 5);
		wifiParams.setMargins(margin, margin, margin, margin);

		wifiButton = new TextView(context);
		wifiButton.setLayoutParams(wifiParams);
		wifiButton.setGravity(Gravity.CENTER);
		wifiButton.setOnClickListener(wifiClickListener);
		// This background is provisional; refreshStatus at the end of the constructor replaces it
		// to match the actual Wi-Fi state.
		wifiButton.setBackgroundDrawable(DrawableLoader.getDrawable(context, "",
				1073741830));
		wifi.addView(wifiButton);

		TextView tvWifi = new TextView(this.context);
		tvWifi.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tvWifi.setGravity(Gravity.CENTER);
		tvWifi.setPadding(DisplayUtils.dip2px(this.context, 22), 0, 0, 0);
		tvWifi.setText("");
		tvWifi.setTextColor(0xFF5D5D5D);
		tvWifi.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		wifi.addView(tvWifi);

		// 移动数据
		LinearLayout data = new LinearLayout(this.context);
		LinearLayout.LayoutParams dataLayParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		data.setLayoutParams(dataLayParams);
		data.setOrientation(LinearLayout.VERTICAL);
		switchLayout.addView(data);

		LinearLayout.LayoutParams dataParams = new LinearLayout.LayoutParams(
				DisplayUtils.dip2px(this.context, 86),
				DisplayUtils.dip2px(this.context, 76));
		margin = DisplayUtils.dip2px(this.context, 5);
		dataParams.setMargins(margin, margin, margin, margin);

		dataButton = new TextView(context);
		dataButton.setLayoutParams(dataParams);
		dataButton.setOnClickListener(dataClickListener);
		// Provisional as well; refreshStatus picks the final data drawable.
		dataButton.setBackgroundDrawable(DrawableLoader.getDrawable(context, "",
				1073741824));
		data.addView(dataButton);

		TextView textData = new TextView(context);
		textData.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		textData.setGravity(Gravity.CENTER);
		textData.setPadding(DisplayUtils.dip2px(this.context, 22), 0, 0, 0);
		textData.setText("");
		textData.setTextColor(0xFF5D5D5D);
		textData.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		data.addView(textData);

		// Must run after both buttons exist, because it sets their backgrounds. It aligns both
		// flags with the device before the first click.
		refreshStatus();
	}

	/**
	 * Public so a host can resync, for example after the network changes. Each switch is queried
	 * through NetworkUtils, and both its drawable and its cached flag are set to match. For
	 * example, Wi-Fi off gives wifiEnabled false and the off drawable.
	 */
	public void refreshStatus() {
		if (NetworkUtils.isWifiEnabled(context)) {
			wifiButton.setBackgroundDrawable(DrawableLoader.getDrawable(context, "",
					1073741830));
			wifiEnabled = true;
		} else {
			wifiButton.setBackgroundDrawable(DrawableLoader.getDrawable(context, "",
					1073741829));
			wifiEnabled = false;
		}

		if (NetworkUtils.isMobileDataEnabled(context)) {
			dataButton.setBackgroundDrawable(DrawableLoader.getDrawable(context, "",
					1073741825));
			dataEnabled = true;
		} else {
			dataButton.setBackgroundDrawable(DrawableLoader.getDrawable(context, "",
					1073741824));
			dataEnabled = false;
		}

	}

	/**
	 * Flips only the local flag and picks the drawable from the new value. It does not touch the
	 * device, so the change must be requested separately, as the listener does.
	 */
	private void toggleWifi() {
		wifiEnabled = !wifiEnabled;
		if (wifiEnabled) {
			wifiButton.setBackgroundDrawable(DrawableLoader.getDrawable(context, "",
					1073741830));
		} else {
			wifiButton.setBackgroundDrawable(DrawableLoader.getDrawable(context, "",
					1073741829));
		}
	}

	/**
	 * Same scheme as toggleWifi, applied to the data button and dataEnabled.
	 */
	private void toggleData() {
		dataEnabled = !dataEnabled;
		if (dataEnabled) {
			dataButton.setBackgroundDrawable(DrawableLoader.getDrawable(context, "",
					1073741825));
		} else {
			dataButton.setBackgroundDrawable(DrawableLoader.getDrawable(context, "",
					1073741824));
		}
	}

	private class RefreshClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (refreshCallback != null) {
				refreshCallback.onRefresh();
			}
			// The view hides itself after notifying, whether or not a callback is set, so the host
			// must show it again on a later failure.
			setVisibility(View.GONE);
		}
	}

	private class WifiClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Requests the opposite of the cached flag. The toast word is computed from that same
			// unflipped flag, so it matches the request: flag true means Wi-Fi is being turned off
			// and the text uses turn_off.
			NetworkUtils.setWifiEnabled(context, !wifiEnabled);
			String str = wifiEnabled ? StringLookup.getString(StringKeys.turn_off) : StringLookup.getString(StringKeys.turn_on);
			ToastUtils.show(context, String.format(
					StringLookup.getString(StringKeys.wait_for_wifi_opt), str),
					Toast.LENGTH_SHORT, Gravity.BOTTOM);
			// Flipped without checking any result from setWifiEnabled, unlike the data path below.
			toggleWifi();
		}
	}

	private class DataClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {

			// 飞行模式无法打开数据
			if (NetworkUtils.isAirplaneModeOn(context)) {
				// In airplane mode nothing is requested, and both the flag and the icon stay
				// unchanged.
				ToastUtils.show(context, StringLookup.getString(StringKeys.flight_mode_forbid_data),
						Toast.LENGTH_SHORT, Gravity.BOTTOM);
			} else {
				// The returned boolean gates the local toggle below, so the icon flips only when
				// NetworkUtils reports the change as accepted.
				boolean result = NetworkUtils.setMobileDataEnabled(context, !dataEnabled);
				// Computed before toggleData runs, so it describes the requested action, as on the
				// Wi-Fi path.
				String str = dataEnabled ? StringLookup.getString(StringKeys.turn_off) : StringLookup.getString(StringKeys.turn_on);
				ToastUtils.show(context, String.format(
						StringLookup.getString(StringKeys.wait_for_data_connect), str),
						Toast.LENGTH_SHORT, Gravity.BOTTOM);
				// The toast above is shown even when result is false, but the flag and icon then
				// stay as they were.
				if (result)
					toggleData();
			}
		}
	}

	/**
	 * Each view creates its own listener instances, and the constructor attaches them.
	 */
	private OnClickListener refreshClickListener = new RefreshClickListener();
	private OnClickListener wifiClickListener = new WifiClickListener();
	private OnClickListener dataClickListener = new DataClickListener();

	/**
	 * Replaces any earlier callback; passing null means a refresh click only hides the view.
	 */
	public void setOnRefreshWebview(OnRefreshCallback callback) {
		this.refreshCallback = callback;
	}

	/**
	 * The host implements this to reload the page when the refresh link is tapped.
	 */
	public interface OnRefreshCallback {
		void onRefresh();
	}

}
