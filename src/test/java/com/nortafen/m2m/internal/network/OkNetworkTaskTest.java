/*
 * Sends a flexible-moment request to a local SdkApiServer that has issued no instance yet, and
 * checks that the SDK recovers and still delivers an engagement. The test points the SDK at the
 * server through the "sdkapi.url" system property, registers a listener, initializes the SDK, then
 * polls the main looper until the engagement callback fires or 20 seconds pass. It then compares
 * the recorded request paths, leaving out log and device traffic, and checks the init body.
 * tearDown clears the property and stops the server, so the next test starts with no override.
 */
package com.nortafen.m2m.internal.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.M2MListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkapi.SdkApiServer;

/** The error path the SDK's requests rest on: an answer "init first" (-2002) runs publisher init and retries. */
@RunWith(RobolectricTestRunner.class)
public class OkNetworkTaskTest {
    /**
     * Set by the test before the SDK is initialized, and stopped in tearDown.
     */
    private SdkApiServer server;

    @After
    public void tearDown() {
        // Clearing the property keeps a later test in the same JVM from sending requests to this
        // stopped server's address.
        System.clearProperty("sdkapi.url");
        server.stop();
    }

    @Test
    public void unknownInstanceRunsInitThenRetriesTheRequest() throws Exception {
        // Port 0 lets the server take any free port, and url() reports the one it chose, so the
        // property is set from it rather than from a fixed address.
        server = new SdkApiServer(0);
        System.setProperty("sdkapi.url", server.url());
        AtomicBoolean received = new AtomicBoolean();
        // The listener is registered before init and before the request, so an engagement that
        // arrives early is not missed and the loop does not run to its deadline.
        M2MBeaconMonitor.setListener(new M2MListener() {
            @Override
            public void engagementReceived() {
                received.set(true);
            }
        });
        M2MBeaconMonitor.initApplication(RuntimeEnvironment.getApplication());

        // the server has issued no instance yet
        M2MBeaconMonitor.startFlexibleMoments("list_screen");
        // The deadline only bounds a failing run; the loop ends as soon as the flag is set.
        long end = System.currentTimeMillis() + 20000;
        while (!received.get() && System.currentTimeMillis() < end) {
            // Robolectric's paused main looper runs posted callbacks only when it is idled. Each
            // pass drains whatever other threads have posted, including the listener call, and the
            // sleep gives those threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(received.get());
        // Log and device requests can arrive in any number and order, so they are filtered out.
        // What remains must be exactly the failed request, the init and the retry, in that order.
        List<String> paths = server.requests.stream().map(r -> r.optString("path"))
                .filter(p -> !p.startsWith("/log") && !p.startsWith("/device")).collect(Collectors.toList());
        assertEquals(List.of("/flexible-moment/ad", "/publisher/init", "/flexible-moment/ad"), paths);
        // The init sent during recovery carries isBackground as the string "1". findFirst().get()
        // would throw if no init had been recorded, but the path assertion above would already
        // have failed first.
        assertEquals("1", server.requests.stream().filter(r -> "/publisher/init".equals(r.optString("path"))).findFirst()
                .get().getJSONObject("body").getString("isBackground"));
    }
}
