/*
 * Starts an ApiServer on a free port around each test and points ApiUrls at it through the system
 * property. await lets Robolectric tests wait for work finished on other threads.
 */
package com.qihoo.gamecenter.sdk.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qihoo.gamecenter.sdk.stub.ApiServer;
import com.qihoo.gamecenter.sdk.wukong.api.ApiUrls;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** The stand-in API server on a free port, with the SDK pointed at it, around each test. */
public class ApiServerRule extends ExternalResource {

    private ApiServer server;

    @Override
    protected void before() throws IOException {
        // Port 0 lets the system choose a free port; the room data file is resolved against the
        // working directory.
        server = new ApiServer(0, Paths.get("stubs/server/rooms.properties"));
        // ApiUrls reads this property on every call, so every request the test makes after this
        // reaches this server.
        System.setProperty(ApiUrls.BASE_URL_PROPERTY, "http://localhost:" + server.getPort());
    }

    @Override
    protected void after() {
        server.stop();
    }

    public ApiServer server() {
        return server;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs tasks queued on the main looper, where ChatSender and similar classes post
            // their callbacks; the sleep gives worker threads time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle and check, so a condition met on the final pass is still seen; the result
        // is false once ten seconds pass.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
