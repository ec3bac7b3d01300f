/*
 * Footer row for a list that shows either a spinning progress indicator or a tappable retry hint.
 * initView builds a 25dp frame holding a static image under a ProgressBar, followed by a hint
 * TextView, and makes the whole row clickable. The state field ties the methods together:
 * showLoading sets it to 1 and ignores repeat calls while it is 1, and showRetry sets it to 2. A
 * click only acts in state 2, where it fires the RetryCallback and then switches back to loading.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.drawable.DrawableLoader;
import com.qihoo.gamecenter.sdk.common.utils.DisplayUtils;

/**列表加载更多的进度view*/
public class ListLoadingFooterView extends LinearLayout {

    /**
     * 当前的状态 <br/>
     * 1---正在加载，有一个圆形进度条在转<br/>
     * 2---提示重试
     */
    private int state = -1;
    /**
     * Optional; a retry click with no callback set still switches the footer back to loading.
     */
    private RetryCallback callback;
    private TextView hintView;
    private ProgressBar progressBar;

    /**
     * 回调函数
     *
     * @param c
     */
    public void setCallback(RetryCallback c) {
        callback = c;
    }

    /**
     * width and height become AbsListView layout params, so the view is sized as a row of a list.
     * initView has to run here before any show call because it creates progressBar and hintView.
     */
    public ListLoadingFooterView(Context context, int width, int height) {
        super(context);
        initView(width, height);
    }

    /**
     * 显示正在加载
     *
     */
    public void showLoading() {
        // State -1 (never shown) and 2 (retry) both fall through. Only an already-loading footer
        // returns early, which keeps the animation from being restarted on every call.
        if (1 == state) {
            // 如果已经在加载，那么略过
            return;
        }
        setVisibility(VISIBLE);
        // 停止循环动画
        progressBar.clearAnimation();
        // 旋转动画
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // The rotation pivots on the bar's centre (0.5 of its own width and height) and turns a
        // full 360 degrees every 1000 ms without end. The linear interpolator keeps the speed
        // constant.
        rotateAnimation.setRepeatCount(Animation.INFINITE);// 设置重复次数
        rotateAnimation.setDuration(1000);// 设置动画持续时间
        rotateAnimation.setInterpolator(new LinearInterpolator());// 不停顿
        progressBar.setIndeterminate(true);
        progressBar.setAnimation(rotateAnimation);
        progressBar.setVisibility(VISIBLE);
        // The hint is emptied but left visible, so the row keeps its layout with only the spinner
        // showing.
        hintView.setText("");
        hintView.setVisibility(VISIBLE);
        state = 1;
    }

    /**
     * 显示重试提示，点击后回调重试并重新显示正在加载
     *
     * @param hint 提示文字
     */
    public void showRetry(String hint) {
        // There is no state guard here, so calling again just replaces the hint text. Clearing the
        // animation before hiding the bar stops the endless rotation started by showLoading.
        setVisibility(VISIBLE);
        progressBar.clearAnimation();
        progressBar.setVisibility(GONE);
        hintView.setText(hint);
        hintView.setVisibility(VISIBLE);
        // State 2 is what arms the click listener and lets the next showLoading run.
        state = 2;
    }

    public interface RetryCallback {
        /**
         * 需要重试的回调处理
         */
        void onRetry();
    }

    /**
     * 初始化界面
     */
    private void initView(int width, int height) {
        Context context = getContext();
        setLayoutParams(new AbsListView.LayoutParams(width, height));
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);

        // 进度条
        FrameLayout frameLayout = new FrameLayout(context);
        // Both sizes go through dip2px, so the 25dp square and the 10dp gap scale with screen
        // density.
        LayoutParams progressFrameParams = new LayoutParams(DisplayUtils.dip2px(context, 25), DisplayUtils.dip2px(context, 25));
        progressFrameParams.rightMargin = DisplayUtils.dip2px(context, 10);
        frameLayout.setLayoutParams(progressFrameParams);

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ScaleType.FIT_XY);
        imageView.setImageDrawable(DrawableLoader.getDrawable(context, "",
                1073741834));

        // Added before the progress bar, so FrameLayout draws this image underneath it.
        frameLayout.addView(imageView);

        progressBar = new ProgressBar(context);
        FrameLayout.LayoutParams loadingLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(loadingLayoutParams);
        progressBar.setIndeterminateDrawable(DrawableLoader.getDrawable(context, "",
                1073741833));
        frameLayout.addView(progressBar);

        addView(frameLayout);

        hintView = new TextView(context);
        LinearLayout.LayoutParams hintLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hintView.setLayoutParams(hintLayoutParams);
        addView(hintView);
        // The whole row is the click target, not just the hint text.
        setOnClickListener(clickListener);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initView attaches it.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (2 == state) {
                if (callback != null) {
                    callback.onRetry();
                }
                // After the callback, showLoading moves state to 1, so further clicks are ignored
                // until showRetry is called again.
                showLoading();
            }
        }
    };

}
