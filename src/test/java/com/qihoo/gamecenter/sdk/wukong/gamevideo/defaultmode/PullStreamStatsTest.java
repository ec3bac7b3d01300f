package com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode;

import static com.qihoo.gamecenter.sdk.testing.ApiServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo.gamecenter.sdk.testing.ApiServerRule;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.PullStreamStats.PullStreamRecord;
import com.qihoo.gamecenter.sdk.wukong.time.ServerTimeUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PullStreamStatsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final ApiServerRule api = new ApiServerRule();

    private static PullStreamRecord record(String streamUrl) {
        PullStreamRecord record = new PullStreamRecord();
        record.requestTime = 1700000000250L;
        record.connectTime = 1700000001450L;
        record.firstFrameTime = 1700000002000L;
        record.roomId = "1001";
        record.streamUrl = streamUrl;
        return record;
    }

    @Test
    public void reportsAPullToTheStatsEndpoint() throws Exception {
        AtomicReference<LiveInfoFetcher.StreamUrls> urls = new AtomicReference<>();
        LiveInfoFetcher.fetchStreamUrls(context, "1001", urls::set);
        assertTrue(await(() -> urls.get() != null));

        assertTrue(PullStreamStats.reportAsync(context, record(urls.get().flvUrl)));
        assertTrue(await(() -> !api.server().getStatReports().isEmpty()));
        Map<String, String> report = api.server().getStatReports().get(0);
        assertEquals("click_live_pull", report.get("type"));
        JSONObject d = new JSONObject(report.get("d"));
        // The gap learned from the server's Date header: the same clock here, give or take a second.
        String t1 = d.getString("t1");
        assertTrue(t1, t1.endsWith(".250000") && Math.abs(Double.parseDouble(t1) - 1700000000.25) <= 1);
        assertEquals("1.200000", d.getString("time"));
        assertEquals(InetAddress.getLoopbackAddress().getHostAddress(), d.getString("serverip"));
        assertEquals("localhost", d.getString("cdn"));
        assertEquals("0", d.getString("qid"));
        assertEquals(context.getPackageName(), d.getString("src"));
        assertEquals("1001", d.getString("roomid"));

        assertFalse(PullStreamStats.reportAsync(context, null));
    }

    @Test
    public void jsonShiftsTimesToServerTimeFallsBackToEmptyAndTakesAnyScheme() throws Exception {
        ServerTimeUtils.updateServerTime(System.currentTimeMillis() + 3_600_000L);
        long gap = ServerTimeUtils.getServerTimeGap(context);
        assertTrue(Math.abs(gap - 3600) <= 1);

        JSONObject d = new JSONObject(record(null).toJsonString(context));
        assertEquals((1700000000 + gap) + ".250000", d.getString("t1"));
        assertEquals((1700000001 + gap) + ".450000", d.getString("t2"));
        assertEquals((1700000002 + gap) + ".000000", d.getString("t3"));
        assertEquals("1.200000", d.getString("time"));
        assertEquals("", d.getString("serverip"));
        assertEquals("", d.getString("cdn"));

        assertEquals("", record(null).toJsonString(null));

        // A stream scheme java.net.URL has no handler for still gives its host and address.
        JSONObject rtmp = new JSONObject(record("rtmp://localhost:1935/live/1001").toJsonString(context));
        assertEquals("localhost", rtmp.getString("cdn"));
        assertEquals(InetAddress.getByName("localhost").getHostAddress(), rtmp.getString("serverip"));
    }
}
