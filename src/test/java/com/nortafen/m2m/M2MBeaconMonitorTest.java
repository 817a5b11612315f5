/*
 * Starts the SDK the way the home screen does and checks what follows: the publisher init request
 * and a later stop, a server push that posts a notification and queues a prepared ad, launching
 * that queued interstitial, deferred tapped actions, and a push without the SDK's id. One SDK API
 * server serves the whole class, and its URL reaches the SDK through the sdkapi.url system
 * property. Each test first calls startAsHomeDoes.
 */
package com.nortafen.m2m;

import static com.nortafen.m2m.internal.geofence.LocationManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.actions.ActionHandler;
import com.nortafen.m2m.internal.actions.ActionHandlerContext;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.nortafen.m2m.internal.webview.M2MWebViewActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkapi.SdkApiServer;

/** The SDK started as the home screen does, against the SDK API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class M2MBeaconMonitorTest {
    /**
     * Static, so its recorded requests pile up across every test in the class; checks on them ask
     * whether a matching request exists, never how many there are.
     */
    private static SdkApiServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new SdkApiServer(0);
        // The URL is read back from the server, not built here, so no fixed address is assumed; it
        // must be set before any test starts the SDK.
        System.setProperty("sdkapi.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        // System properties are JVM-wide, so the property is cleared before stopping, and later
        // test classes don't pick up a dead address.
        System.clearProperty("sdkapi.url");
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Location permissions are granted before every test; the location-service assertions in
        // the first test run with both held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    private boolean requested(String path) {
        // optString yields an empty string for a request with no path, so such entries never match
        // the non-empty paths asked for here.
        return server.requests.stream().anyMatch(r -> path.equals(r.optString("path")));
    }

    /** Home_Page.startM2MService: icon, channel, init, start; publisher init stores the instance. */
    private void startAsHomeDoes(AtomicBoolean started) throws InterruptedException {
        // Only the start callback is overridden; the first test later swaps in another listener to
        // catch the stop.
        M2MBeaconMonitor.setListener(new M2MListener() {
            @Override
            public void onStartM2MService() {
                started.set(true);
            }
        });
        M2MBeaconMonitor.setNotificationDrawableId(android.R.drawable.ic_dialog_info);
        // Icon and channel are set before init; the first test reads this channel id back from the
        // stored config.
        M2MBeaconMonitor.setNotificationChannelId("LIST_EASE_CHANNEL_ID");
        assertTrue(M2MBeaconMonitor.initApplication(app));
        // Start is given a null context; only initApplication above received the application.
        M2MBeaconMonitor.startService(null);
        // Waits for both the stored instance id and the start callback, so no test goes on while
        // either is missing.
        await("publisher init", () -> M2MSvcConfig.loadInstance(app).getInstanceId() != null && started.get());
    }

    @Test
    public void startRunsPublisherInitAndStopTurnsTheServiceOff() throws Exception {
        AtomicBoolean started = new AtomicBoolean();
        startAsHomeDoes(started);

        M2MSvcConfig config = M2MSvcConfig.loadInstance(app);
        // Takes the body of the first recorded /publisher/init request, as sent by the SDK.
        JSONObject init = server.requests.stream().filter(r -> "/publisher/init".equals(r.optString("path")))
                .findFirst().get().getJSONObject("body");
        assertEquals(app.getPackageName(), init.getString("app_pkg"));
        assertEquals("android", init.getString("platform"));
        assertTrue(config.getInstanceId().startsWith("inst-"));
        assertEquals("LIST_EASE_CHANNEL_ID", config.getNotificationChannelId());
        assertTrue(M2MBeaconMonitor.shouldStartLocationService());

        // a pro account stops the SDK (InitRequest)
        AtomicBoolean stopped = new AtomicBoolean();
        M2MBeaconMonitor.setListener(new M2MListener() {
            @Override
            public void onM2MServiceStopped() {
                stopped.set(true);
            }
        });
        // stopped is checked right after, without waiting, so the stop callback must fire inside
        // stopService.
        M2MBeaconMonitor.stopService(app);
        assertTrue(stopped.get());
        // The stop is read from a freshly loaded config, so it has been stored, not just held in
        // memory.
        assertTrue(M2MSvcConfig.loadInstance(app).isStopped());
        assertFalse(M2MBeaconMonitor.shouldStartLocationService());
    }

    @Test
    public void serverPushShowsTheNotificationAndQueuesItsPreparedAd() throws Exception {
        startAsHomeDoes(new AtomicBoolean());
        Map<String, String> data = new HashMap<>();
        data.put("inm_push_id", "push-1");
        data.put("title", "Fresh deals");
        data.put("message", "Save on fruit today");

        // inm_push_id is what marks the map as the SDK's; the last test shows a map without it is
        // refused.
        assertTrue(M2MBeaconMonitor.checkMapData(data));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Asserted without waiting, so the notification is posted during checkMapData itself;
        // exactly one is expected.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // the answer's queue_interstitial action ran: the engagement waits as a display action
        await("prepared ad", () -> "push-1".equals(State.getInstance().getDecisionData().getInterstitial().optString("impression_id")));
        assertEquals("display_interstitial", State.getInstance().getDecisionData().getInterstitial().optString("type"));
        assertTrue(requested("/flexible-moment/fetch-prepared-ad"));
        assertTrue(M2MBeaconMonitor.hasPendingInterstitial());
    }

    /** A queued interstitial is shown by LBActivity.onStart's launchPendingInterstitial. */
    @Test
    public void pendingInterstitialLaunchesTheWebViewActivity() throws Exception {
        startAsHomeDoes(new AtomicBoolean());
        // The push is sent only after the config action has stored an ad URL.
        await("ad url from the config action", () -> M2MSvcConfig.loadInstance(app).getAdUrl() != null);
        Map<String, String> data = new HashMap<>();
        data.put("inm_push_id", "push-2");
        // The return value is not checked here; the wait below for the queued impression is the
        // check.
        M2MBeaconMonitor.checkMapData(data);
        await("queued interstitial", () -> "push-2".equals(State.getInstance().getDecisionData().getInterstitial().optString("impression_id")));

        assertTrue(M2MBeaconMonitor.hasPendingInterstitial());
        // the app's screen is on (the SDK tracks it), as when LBActivity.onStart asks
        org.robolectric.android.controller.ActivityController<android.app.Activity> controller =
                org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup();
        android.app.Activity screen = controller.get();
        // Asked while the set-up activity is resumed, so the SDK has a screen to start the
        // interstitial from.
        M2MBeaconMonitor.launchPendingInterstitial();
        await("interstitial activity", () -> {
            // peek leaves the intent queued, so the check can repeat on each pass of the wait.
            android.content.Intent started = shadowOf(screen).peekNextStartedActivity();
            return started != null && started.getComponent() != null
                    && M2MWebViewActivity.class.getName().equals(started.getComponent().getClassName());
        });
        controller.pause().stop().destroy();
    }

    /** A publisher push's tapped actions wait with the SDK's other deferred actions and run with them. */
    @Test
    public void publisherPushKeepsItsTappedActionsWithTheDeferredOnes() throws Exception {
        startAsHomeDoes(new AtomicBoolean());
        // an answer's pub_push action, run as a task runs its answer's actions
        JSONArray answer = new JSONArray("[{\"type\":\"pub_push\",\"tapped\":[{\"type\":\"pub_link\",\"url\":\"listapp://offers\"}]}]");
        // Runs the answer's actions directly; the pub_push's tapped pub_link must not start
        // anything yet, as the next assertion shows.
        ExecutorUtil.executeActionHandlers2(new ActionHandlerContext(app), ActionHandler.Type.fromArray(answer));
        assertEquals(null, shadowOf(app).peekNextStartedActivity());

        // the SDK runs its deferred actions (as when the app comes forward with no interstitial waiting)
        ExecutorUtil.executeDeferredActionHandlers2(app);
        // The deferred run starts the tapped link, possibly later, hence the wait;
        // getNextStartedActivity then takes the intent off the queue.
        await("the tapped link", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("listapp://offers", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void pushWithoutTheSdkIdIsNotTheSdks() {
        // No inm_push_id key, so checkMapData returns false; this test doesn't start the SDK.
        Map<String, String> data = new HashMap<>();
        data.put("title", "Other");
        assertFalse(M2MBeaconMonitor.checkMapData(data));
    }
}
