/*
 * Checks ListLoadingFooterView and ProgressView by reaching into their child views and reading
 * visibility, text, backgrounds and animations. The footer test confirms that a click calls the
 * retry callback only while the retry hint shows, and that a retry returns the footer to loading.
 * The progress test steps through the tips, complete, transparent-background and hidden states in
 * sequence. The child indices tie these tests to how each view arranges its children.
 */
package com.qihoo.gamecenter.sdk.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void footerSpinsAndRetriesOnlyFromTheRetryHint() {
        ListLoadingFooterView footer = new ListLoadingFooterView(activity, 300, 60);
        activity.setContentView(footer);
        AtomicInteger retries = new AtomicInteger();
        footer.setCallback(retries::incrementAndGet);
        // The spinner is the second child of the footer's first FrameLayout, and the hint text is
        // the footer's second child.
        ProgressBar spinner = (ProgressBar) ((FrameLayout) footer.getChildAt(0)).getChildAt(1);
        TextView hint = (TextView) footer.getChildAt(1);

        footer.showLoading();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertNotNull(spinner.getAnimation());
        assertNotNull(spinner.getIndeterminateDrawable());
        // While loading, a click must not reach the callback.
        footer.performClick();
        assertEquals(0, retries.get());

        footer.showRetry("tap to retry");
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals("tap to retry", hint.getText().toString());
        // A click from the retry state calls the callback once, shows the spinner again and clears
        // the hint.
        footer.performClick();
        assertEquals(1, retries.get());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals("", hint.getText().toString());
    }

    @Test
    public void progressViewShowsTipsCompletesAndHides() {
        ProgressView progress = new ProgressView(activity);
        activity.setContentView(progress);
        // The panel holds a FrameLayout with the spinner at index 0, the complete image at index 1
        // and the tips text at index 2.
        LinearLayout panel = (LinearLayout) progress.getChildAt(0);
        ImageView spinner = (ImageView) ((FrameLayout) panel.getChildAt(0)).getChildAt(0);
        ImageView complete = (ImageView) panel.getChildAt(1);

        progress.showWithTips("loading room");
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals("loading room", ((TextView) panel.getChildAt(2)).getText().toString());
        assertNotNull(spinner.getBackground());
        assertNotNull(spinner.getAnimation());
        assertNotNull(panel.getBackground());

        progress.showComplete();
        // Completing hides the spinner and shows the complete image, which has its own background.
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(View.VISIBLE, complete.getVisibility());
        assertNotNull(complete.getBackground());

        progress.setProgressBgTransparent();
        // After this, the panel has no background at all, not an empty one.
        assertNull(panel.getBackground());
        progress.hide();
        assertEquals(View.GONE, progress.getVisibility());
    }
}
