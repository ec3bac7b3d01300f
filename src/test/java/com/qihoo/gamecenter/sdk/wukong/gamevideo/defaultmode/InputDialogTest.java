/*
 * Drives InputDialog against the local ApiServer through its panel's EditText and send button. It
 * checks the send listener, the comments the server stored, the dialog's state and the stat events
 * StatAgent writes to the log. The success test expects the input cleared, the dialog dismissed
 * and two stat events in order. The failure test covers three cases: an empty send does nothing,
 * an unknown room shows the server's message, and a stopped server shows the network toast. In all
 * three, the typed text is kept and the listener is never called.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode;

import static com.qihoo.gamecenter.sdk.testing.ApiServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.testing.ApiServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InputDialogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> sent = new ArrayList<>();
    @Rule
    public final ApiServerRule api = new ApiServerRule();
    private InputDialog dialog;
    private EditText input;
    private View sendButton;

    private void showDialog(String roomId) {
        dialog = new InputDialog(activity, roomId, false);
        dialog.setSendListener((errno, content) -> sent.add(errno + ":" + content));
        dialog.show();
        // Inside the content view, the first child holds the panel, with the EditText at index 0
        // and the send button at index 2.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup panel = (ViewGroup) content.getChildAt(0);
        input = (EditText) panel.getChildAt(0);
        sendButton = panel.getChildAt(2);
    }

    private List<String> statEvents() {
        List<String> events = new ArrayList<>();
        // Stat events are read back from Robolectric's log under the "StatAgent" tag; each message
        // starts with its event id.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatAgent")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void sendsACommentToTheRoom() throws Exception {
        showDialog("1001");
        input.setText("good game");
        sendButton.performClick();

        // On success the listener gets errno 0 with the sent text, and the server records the
        // comment for room 1001.
        assertTrue(await(() -> !sent.isEmpty()));
        assertEquals(List.of("0:good game"), sent);
        assertEquals(List.of("good game"), api.server().getComments("1001"));
        assertEquals("", input.getText().toString());
        assertFalse(dialog.isShowing());
        List<String> events = statEvents();
        // Exactly two events, in this order: the default-play event, then the total-play event
        // carrying the room id and from=default_mode.
        assertEquals(2, events.size());
        assertTrue(events.get(0).startsWith("360sdk_wukong_chat_send_default_play"));
        assertTrue(events.get(1).startsWith("360sdk_wukong_chat_send_total_play"));
        assertTrue(events.get(1).contains("roomid=1001") && events.get(1).contains("from=default_mode"));
    }

    @Test
    public void emptyRefusedAndUnansweredSendsKeepTheText() throws Exception {
        showDialog("9999");
        // An empty input sends nothing and records no stats.
        sendButton.performClick();
        assertTrue(statEvents().isEmpty());

        input.setText("hello?");
        sendButton.performClick();
        // The server does not know room 9999, and its error message is shown as a toast while the
        // dialog stays open.
        assertTrue(await(() -> "no such room: 9999".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("hello?", input.getText().toString());
        assertTrue(dialog.isShowing());

        // Once the server is stopped, the request returns no reply, which shows the
        // network-failure toast.
        api.server().stop();
        sendButton.performClick();
        assertTrue(await(() -> "发送失败，请检查网络".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("hello?", input.getText().toString());
        assertTrue(sent.isEmpty());
    }
}
