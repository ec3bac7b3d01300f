/*
 * Walks through the SDK as a host app would, under Robolectric and against the local ApiServer
 * that the rule starts. It shows a footer, a progress view and the page-error view, then fetches a
 * room's live info and stream addresses. It sends a comment through InputDialog and reports
 * pull-stream timings, printing each outcome. Every asynchronous step has the same shape: a
 * callback fills an AtomicReference, and await idles the main looper until it is set. The steps
 * must stay in this order, because the pull-stats record takes its stream address from the earlier
 * stream-urls reply.
 */
package com.qihoo.gamecenter.sdk.example;

import static com.qihoo.gamecenter.sdk.testing.ApiServerRule.await;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.view.ListLoadingFooterView;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.web.view.NotOpenView;
import com.qihoo.gamecenter.sdk.stub.ApiServer;
import com.qihoo.gamecenter.sdk.testing.ApiServerRule;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.InputDialog;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.LiveInfoFetcher;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.PullStreamStats;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A host app's part, under Robolectric: run with  mvn -B test -Dtest=HostAppExample
 * [-Dexample.room=1001] [-Dexample.comment="good game"]. Its rule starts the stand-in API server.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    @Rule
    public final ApiServerRule api = new ApiServerRule();

    @Test
    public void run() throws Exception {
        // Both values can be overridden with -D system properties; without them, room "1001" and
        // comment "good game" are used.
        String roomId = System.getProperty("example.room", "1001");
        String comment = System.getProperty("example.comment", "good game");
        ApiServer server = api.server();
        // setup() drives the activity through create, start and resume, so it can host a content
        // view and show a dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        ListLoadingFooterView footer = new ListLoadingFooterView(activity, 600, 80);
        ProgressView progress = new ProgressView(activity);
        NotOpenView notOpen = new NotOpenView(activity);
        page.addView(footer);
        page.addView(progress);
        page.addView(notOpen);
        activity.setContentView(page);
        footer.showLoading();
        progress.showWithTips("loading room " + roomId);
        System.out.println("views: footer, progress and page-error view shown, " + page.getChildCount() + " in the activity");

        AtomicReference<LiveInfoFetcher.LiveRoomInfo> info = new AtomicReference<>();
        LiveInfoFetcher.fetchLiveInfo(activity, roomId, info::set);
        // The fetch callback is posted to the main looper, so await must idle it. If nothing
        // arrives within ten seconds, info stays null and the next line fails on room.
        await(() -> info.get() != null);
        LiveInfoFetcher.LiveRoomInfo room = info.get();
        System.out.println("live info: success=" + room.isSuccess() + " errno=" + room.getErrorCode()
                + " name=" + room.roomName + " host=" + room.hostName + " viewers=" + room.personNum
                + " fans=" + room.fans + " landscape=" + room.landscape);

        AtomicReference<LiveInfoFetcher.StreamUrls> urls = new AtomicReference<>();
        LiveInfoFetcher.fetchStreamUrls(activity, roomId, urls::set);
        await(() -> urls.get() != null);
        System.out.println("stream urls: success=" + urls.get().isSuccess() + " flv=" + urls.get().flvUrl
                + " hls=" + urls.get().hlsUrl + " landscape=" + urls.get().landscape);
        progress.showComplete();

        AtomicReference<String> sent = new AtomicReference<>();
        InputDialog dialog = new InputDialog(activity, roomId, true);
        dialog.setSendListener((errno, content) -> sent.set(errno + " " + content));
        dialog.show();
        // The dialog's content view holds a container whose first child is the input panel: the
        // EditText is at index 0 and the send button at index 2, the same layout InputDialogTest
        // relies on.
        ViewGroup panel = (ViewGroup) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ((EditText) panel.getChildAt(0)).setText(comment);
        panel.getChildAt(2).performClick();
        // A refused or unanswered send shows a toast and never calls the send listener, so the
        // wait ends on either one.
        await(() -> sent.get() != null || ShadowToast.getTextOfLatestToast() != null);
        System.out.println("comment: sent=" + sent.get() + " toast=" + ShadowToast.getTextOfLatestToast()
                + " stored on server=" + server.getComments(roomId));

        PullStreamStats.PullStreamRecord record = new PullStreamStats.PullStreamRecord();
        record.roomId = roomId;
        record.streamUrl = urls.get().flvUrl;
        record.requestTime = System.currentTimeMillis();
        // The timings are made up: connect 300 ms and first frame 800 ms after the request.
        record.connectTime = record.requestTime + 300;
        record.firstFrameTime = record.requestTime + 800;
        boolean started = PullStreamStats.reportAsync(activity, record);
        // The report is sent in the background, so the wait is on the server's record, not on the
        // returned flag.
        await(() -> !server.getStatReports().isEmpty());
        System.out.println("pull stats: started=" + started + " server received=" + server.getStatReports());
    }
}
