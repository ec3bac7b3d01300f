/*
 * Exercises NotOpenView's error page and its Wi-Fi and mobile-data switches against Robolectric's
 * shadow services. Each switch's state is read from its background image, compared pixel by pixel
 * with the image DrawableLoader gives for the matching state number. The first test turns both
 * radios on by tapping, expects a formatted toast each time, re-syncs after an outside change and
 * taps refresh. The second test confirms that airplane mode blocks enabling mobile data.
 */
package com.qihoo.gamecenter.sdk.common.web.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.drawable.DrawableLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class NotOpenViewTest {

    /**
     * Image numbers for each switch state, used only to load the expected backgrounds through
     * DrawableLoader.
     */
    private static final int DATA_OFF = 1073741824, DATA_ON = 1073741825, WIFI_OFF = 1073741829, WIFI_ON = 1073741830;

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    private final TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    private NotOpenView view;
    private ViewGroup container;
    private View wifiButton, dataButton;

    @Before
    public void setUp() {
        // Both radios start off, so the view first draws the OFF images.
        wifi.setWifiEnabled(false);
        telephony.setDataEnabled(false);
        view = new NotOpenView(activity);
        activity.setContentView(view);
        // The view's first child holds the container; its child 4 is the switch row, with the
        // Wi-Fi button in the first cell and the data button in the second.
        container = (ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        ViewGroup switches = (ViewGroup) container.getChildAt(4);
        wifiButton = ((ViewGroup) switches.getChildAt(0)).getChildAt(0);
        dataButton = ((ViewGroup) switches.getChildAt(1)).getChildAt(0);
    }

    /**
     * Each getDrawable call builds a new drawable, so the bitmaps are compared with sameAs, not by
     * reference.
     */
    private boolean shows(View button, int id) {
        BitmapDrawable expected = (BitmapDrawable) DrawableLoader.getDrawable(activity, "", id);
        return ((BitmapDrawable) button.getBackground()).getBitmap().sameAs(expected.getBitmap());
    }

    @Test
    public void showsTheErrorPageAndSwitchesWifiAndData() {
        assertNotNull(((ImageView) container.getChildAt(0)).getDrawable());
        assertEquals("web_page_error", ((TextView) container.getChildAt(1)).getText().toString());
        assertTrue(shows(wifiButton, WIFI_OFF));
        assertTrue(shows(dataButton, DATA_OFF));

        wifiButton.performClick();
        assertTrue(wifi.isWifiEnabled());
        // StringLookup returns key names, so the toast is the formatted key with "turn_on" filling
        // %s.
        assertEquals("wait_for_wifi_opt turn_on", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(wifiButton, WIFI_ON));

        dataButton.performClick();
        assertTrue(telephony.isDataEnabled());
        assertEquals("wait_for_data_connect turn_on", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(dataButton, DATA_ON));

        wifi.setWifiEnabled(false);
        // The Wi-Fi setting is changed outside the view, and refreshStatus re-reads the system
        // state, redrawing the button as off.
        view.refreshStatus();
        assertTrue(shows(wifiButton, WIFI_OFF));

        AtomicInteger refreshes = new AtomicInteger();
        view.setOnRefreshWebview(refreshes::incrementAndGet);
        ((ViewGroup) container.getChildAt(3)).getChildAt(1).performClick();
        assertEquals(1, refreshes.get());
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void airplaneModeRefusesMobileData() {
        // With airplane mode set, a data tap only toasts, leaving both the radio and the image
        // off.
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        dataButton.performClick();
        assertEquals("flight_mode_forbid_data", ShadowToast.getTextOfLatestToast());
        assertFalse(telephony.isDataEnabled());
        assertTrue(shows(dataButton, DATA_OFF));
    }
}
