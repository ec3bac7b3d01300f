/*
 * Tests LiveInfoFetcher's room-info and stream-address fetches against the local ApiServer, then
 * against a canned HTTP server that returns a chosen body. Each helper starts an asynchronous
 * fetch and waits on the main looper for its callback. The canned cases fix the parsing rules. The
 * errno inside "content" decides success over the top-level error_code, and missing data after
 * success leaves fields null. A missing "content" keeps the top-level code, and a non-JSON body
 * keeps errno -1.
 */
package com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode;

import static com.qihoo.gamecenter.sdk.testing.ApiServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo.gamecenter.sdk.testing.ApiServerRule;
import com.qihoo.gamecenter.sdk.wukong.api.ApiUrls;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.LiveInfoFetcher.LiveRoomInfo;
import com.qihoo.gamecenter.sdk.wukong.gamevideo.defaultmode.LiveInfoFetcher.StreamUrls;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LiveInfoFetcherTest {

    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final ApiServerRule api = new ApiServerRule();

    private LiveRoomInfo liveInfo(String roomId) throws InterruptedException {
        AtomicReference<LiveRoomInfo> result = new AtomicReference<>();
        LiveInfoFetcher.fetchLiveInfo(context, roomId, result::set);
        // The result arrives through a callback on the main looper, so the helper must idle it; if
        // nothing arrives within ten seconds, it returns null.
        await(() -> result.get() != null);
        return result.get();
    }

    private StreamUrls streamUrls(String roomId) throws InterruptedException {
        AtomicReference<StreamUrls> result = new AtomicReference<>();
        LiveInfoFetcher.fetchStreamUrls(context, roomId, result::set);
        await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void fetchesALiveRoomsInfo() throws Exception {
        LiveRoomInfo info = liveInfo("1001");
        assertTrue(info.isSuccess());
        assertEquals("1001", info.roomId);
        assertEquals("Room 1001", info.roomName);
        assertEquals("Host 1001", info.hostName);
        // The viewer count arrives already formatted in ten-thousands with one decimal, as in
        // NumberFormatUtils.
        assertEquals("1.2万", info.personNum);
        assertEquals("800", info.fans);
        assertTrue(info.landscape);
        assertEquals(1700000000L, info.videoTs);
        // The flv address includes the server's own port, while the cover address does not.
        assertEquals("http://localhost:" + api.server().getPort() + "/stream/k1001.flv", info.flvUrl);
        assertEquals("http://localhost/cover/1001.png", info.pictureUrl);

        LiveRoomInfo unknown = liveInfo("9999");
        assertFalse(unknown.isSuccess());
        // An unknown room fails with error code 1.
        assertEquals(1, unknown.getErrorCode());
    }

    @Test
    public void fetchesARoomsStreamUrls() throws Exception {
        StreamUrls urls = streamUrls("1002");
        assertTrue(urls.isSuccess());
        // The base stream address has no extension; the flv address adds ".flv" and the hls
        // address adds ".m3u8".
        String base = "http://localhost:" + api.server().getPort() + "/stream/k1002";
        assertEquals(base, urls.streamUrl);
        assertEquals(base + ".flv", urls.flvUrl);
        assertEquals(base + ".m3u8", urls.hlsUrl);
        assertFalse(urls.landscape);
        assertFalse(streamUrls("9999").isSuccess());
    }

    @Test
    public void parseRulesForTheServersEnvelope() throws Exception {
        AtomicReference<String> body = new AtomicReference<>();
        // Loopback only, on a port the system chooses, with a backlog of 0 for the default; every
        // path returns whatever body currently holds, with status 200.
        HttpServer canned = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        canned.createContext("/", ex -> {
            byte[] bytes = body.get().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        canned.start();
        // This replaces the address the rule set, so the fetches below reach the canned server.
        System.setProperty(ApiUrls.BASE_URL_PROPERTY, "http://localhost:" + canned.getAddress().getPort());
        try {
            // content's errno overrides error_code; data missing after success leaves success set.
            body.set("{\"error_code\":5,\"content\":{\"errno\":0}}");
            LiveRoomInfo info = liveInfo("1");
            assertTrue(info.isSuccess());
            assertEquals(0, info.getErrorCode());
            assertNull(info.roomName);
            assertTrue(streamUrls("1").isSuccess());

            // Without content the top-level code stays and success stays false.
            body.set("{\"error_code\":5}");
            info = liveInfo("1");
            assertFalse(info.isSuccess());
            assertEquals(5, info.getErrorCode());

            // A body that is not JSON keeps the defaults.
            body.set("<html>bad gateway</html>");
            info = liveInfo("1");
            assertFalse(info.isSuccess());
            assertEquals(-1, info.getErrorCode());
            assertFalse(streamUrls("1").isSuccess());
        } finally {
            // Stops at once, with no grace period for open exchanges.
            canned.stop(0);
        }
    }
}
