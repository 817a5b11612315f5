/*
 * Drives the SDK's location path under Robolectric against a local SdkApiServer. Fixes arrive
 * through the fused provider's callback or an update PendingIntent and lead to a /location/loc
 * store fetch and new geofences. Geofence transitions sent to GeofenceBR lead to notify and
 * notify-exit requests. A LocationServices shadow gives the SDK a proxy client that records update
 * PendingIntents, and await is shared with other test classes for polling background work. The
 * server lives for the whole class while each test restarts the SDK, and later tests rely on
 * geofences an earlier test in name order left behind.
 */
package com.nortafen.m2m.internal.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;
import com.nortafen.GeofenceBR;
import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.M2MListener;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.data.UserLocation;
import com.nortafen.m2m.internal.util.FailedLocLogger;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import sdkapi.SdkApiServer;

/** Location updates and geofence transitions as the library hands them to the SDK. */
@RunWith(RobolectricTestRunner.class)
// the SDK keeps its location state per process: the first fixes (a failed, then a served store fetch) run first
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(shadows = LocationManagerTest.FusedProvider.class)
public class LocationManagerTest {
    /**
     * Shared by every test: its requests list is cleared before each one, and entries put in its
     * settings change the config that publisher init receives on the next start.
     */
    private static SdkApiServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server take any free port, and its url() is handed to the SDK through
        // the sdkapi.url system property.
        server = new SdkApiServer(0);
        System.setProperty("sdkapi.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        // Clearing the property keeps later test classes in the same JVM from sending to a stopped
        // server.
        System.clearProperty("sdkapi.url");
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Without this, request() and storesFetchAt() could match a call that an earlier test
        // made.
        server.requests.clear();
        M2MBeaconMonitor.setListener(new M2MListener() {
        });
        // The notification icon and channel are set before initApplication, so the local_push
        // action in the entry test has what it needs to post.
        M2MBeaconMonitor.setNotificationDrawableId(android.R.drawable.ic_dialog_info);
        M2MBeaconMonitor.setNotificationChannelId("LIST_EASE_CHANNEL_ID");
        assertTrue(M2MBeaconMonitor.initApplication(app));
        // the SDK's statics outlive a test's application: stop as InitRequest does, then start as home does
        M2MBeaconMonitor.stopService(app);
        M2MBeaconMonitor.startService(null);
        // Start runs asynchronously; a stored instance id marks publisher init as finished, so no
        // test fires a fix before the config is in place.
        await("publisher init", () -> M2MSvcConfig.loadInstance(app).getInstanceId() != null);
    }

    /**
     * Play services' fused provider as the SDK reaches it (no Play services here): each request
     * succeeds, and each PendingIntent of the updates it was asked for is kept until removed.
     */
    @Implements(LocationServices.class)
    public static class FusedProvider {
        /**
         * Copy-on-write so live() can stream the list while the proxy adds or removes entries.
         */
        static final List<PendingIntent> updates = new CopyOnWriteArrayList<>();

        /** A request whose PendingIntent can still be sent, or null. */
        static PendingIntent live() {
            // An entry can be canceled without a removeLocationUpdates call, so canceled ones are
            // skipped and the first sendable one wins.
            return updates.stream().filter(pi -> !shadowOf(pi).isCanceled()).findFirst().orElse(null);
        }

        @Implementation
        public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
            // Every call on the client returns an already completed Task with a null result, so
            // the SDK sees success at once. Only the two PendingIntent update calls are recorded.
            return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                    new Class<?>[]{FusedLocationProviderClient.class}, (client, method, args) -> {
                        // The PendingIntent form of requestLocationUpdates carries it as the
                        // second argument; requests made with a callback are not recorded.
                        if (method.getName().equals("requestLocationUpdates") && args[1] instanceof PendingIntent) {
                            updates.add((PendingIntent) args[1]);
                        } else if (method.getName().equals("removeLocationUpdates") && args[0] instanceof PendingIntent) {
                            // Matched by identity, so only the exact object the SDK registered is
                            // dropped.
                            updates.removeIf(pi -> pi == args[0]);
                        }
                        return Tasks.forResult(null);
                    });
        }
    }

    /**
     * Polls the condition for up to 20 seconds and fails with the given description on timeout. It
     * idles the main looper between checks so that work the SDK posts there gets to run.
     */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Robolectric does not run main-looper messages on its own here; without this step,
            // posted callbacks would never fire.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Returns the body of the first recorded request to the path, or null if no such request has
     * been made yet.
     */
    private JSONObject request(String path) {
        return server.requests.stream().filter(r -> path.equals(r.optString("path"))).findFirst()
                .map(r -> r.optJSONObject("body")).orElse(null);
    }

    /**
     * Builds a fused fix at the given point, timestamped now, with 20 m accuracy.
     */
    private static Location location(double lat, double lon) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The intent Play services sends to the geofence PendingIntent (GeofencingEvent.fromIntent reads it). */
    private static Intent geofenceEvent(Context context, int transition, String requestId, Location at) {
        // The fence is parcelled and its marshalled bytes become the single entry of the
        // geofence-list extra, the form GeofencingEvent.fromIntent parses back.
        Geofence fence = new Geofence.Builder().setRequestId(requestId).setCircularRegion(at.getLatitude(), at.getLongitude(), 300)
                .setTransitionTypes(transition).setExpirationDuration(Geofence.NEVER_EXPIRE).build();
        Parcel parcel = Parcel.obtain();
        ((Parcelable) fence).writeToParcel(parcel, 0);
        ArrayList<byte[]> fences = new ArrayList<>(Collections.singletonList(parcel.marshall()));
        parcel.recycle();
        // The explicit GeofenceBR component lets a plain sendBroadcast of this intent reach the
        // receiver without going through Play services.
        return new Intent(context, GeofenceBR.class)
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", at);
    }

    /**
     * Unlike request(), this tells store fetches apart by latitude within 1e-4, because one test
     * can make several /location/loc calls; it returns null if none matches.
     */
    private JSONObject storesFetchAt(double lat) {
        return server.requests.stream().filter(r -> "/location/loc".equals(r.optString("path")))
                .map(r -> r.optJSONObject("body")).filter(b -> Math.abs(b.optDouble("lat") - lat) < 1e-4).findFirst().orElse(null);
    }

    @Test
    public void aFailedStoresFetchWithNoRetriesConfiguredLogsTheFix() throws Exception {
        // publisher init's config allows no retries of a failed locations fetch; the SDK starts again with it
        server.settings.put("geofence_loc_refresh_retries", 0);
        // The restart runs publisher init again so the changed setting reaches the stored config.
        M2MBeaconMonitor.stopService(app);
        M2MBeaconMonitor.startService(null);
        await("no retries", () -> M2MSvcConfig.loadInstance(app).getGeofencingLocationFetchRetries() == 0);
        int closed;
        // Binding port 0 and closing the socket at once yields a port that is most likely unused,
        // so connections to it get refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // the first fix's store fetch goes to a port nobody listens on
        System.setProperty("sdkapi.url", "http://127.0.0.1:" + closed);
        try {
            // Clearing the callback first means the await below only succeeds on the request this
            // broadcast triggers, not on a stale one.
            LocationManager.fusedLocationCallback = null;
            // The alarm's broadcast goes straight to its receiver instead of waiting for an alarm
            // to fire.
            app.sendBroadcast(new Intent(AlarmLocationUpdateRegHandler.LOCATION_ACTION).setPackage(app.getPackageName())
                    .setClass(app, AlarmLocationUpdateRegHandler.AlarmBroadcastReceiver.class));
            await("fix request", () -> LocationManager.fusedLocationCallback != null);
            LocationManager.fusedLocationCallback.onLocationResult(LocationResult.create(Collections.singletonList(location(34.0522, -118.2437))));

            // no retry in 30 s: the fix is kept as a failed location for a later fetch to send
            await("failed location", () -> FailedLocLogger.getInstance(app).readLocations().stream()
                    .anyMatch(l -> Math.abs(((UserLocation) l).getLatitude() - 34.0522) < 1e-4));
        } finally {
            // Restores the live URL and the default retries even if the test fails, since the
            // following tests share the class server.
            System.setProperty("sdkapi.url", server.url());
            server.settings.remove("geofence_loc_refresh_retries");
        }
    }

    @Test
    public void alarmFixFetchesNearbyStoresAndLeavingTheirBoundaryFetchesAgain() throws Exception {
        // the default config registers by alarm; the alarm's broadcast asks the fused provider for a fix
        LocationManager.fusedLocationCallback = null;
        app.sendBroadcast(new Intent(AlarmLocationUpdateRegHandler.LOCATION_ACTION).setPackage(app.getPackageName())
                .setClass(app, AlarmLocationUpdateRegHandler.AlarmBroadcastReceiver.class));
        await("fix request", () -> LocationManager.fusedLocationCallback != null);

        // Play services hands the fix to the request's callback
        LocationManager.fusedLocationCallback.onLocationResult(LocationResult.create(Collections.singletonList(location(40.7585, -73.9850))));

        // The fetch and the geofence update finish at different times, so both are awaited before
        // anything is asserted.
        await("store fetch", () -> request("/location/loc") != null);
        await("geofences", () -> !LocationManager.getInstance(app).copyGeofences().isEmpty());
        assertEquals(40.7585, request("/location/loc").getDouble("lat"), 1e-4);
        // Store 1001 comes from the server's answer for this point and is used again by the entry
        // test.
        assertTrue(LocationManager.getInstance(app).copyGeofences().stream().anyMatch(g -> g.getRequestId().equals("1001")));
        // The radius is compared with a tolerance of 1, so anything from 90.44 to 92.44 passes.
        assertEquals(91.44, LocationManager.getInstance(app).copyGeofences().stream().filter(g -> g.getRequestId().equals("1001")).findFirst().get().getRadius(), 1);

        // Play services reports the exit of the user-centred boundary fence through the PendingIntent the fences were added with
        PendingIntent fences = PendingIntent.getBroadcast(app, 30, new Intent(app, GeofenceBR.class).setPackage(app.getPackageName()),
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_NO_CREATE);
        // FLAG_NO_CREATE in the lookup above only returns the PendingIntent the SDK already made,
        // with request code 30, and null otherwise. Sending through it delivers a boundary exit at
        // a point several kilometres south-west.
        fences.send(app, 0, geofenceEvent(app, Geofence.GEOFENCE_TRANSITION_EXIT, "m2m-locations-batch-boundary", location(40.7040, -74.0160)));
        // The second fetch is centred on the exit point and is told apart from the first by its
        // latitude.
        await("stores around the new position", () -> storesFetchAt(40.7040) != null);
        await("their geofences", () -> LocationManager.getInstance(app).copyGeofences().stream().anyMatch(g -> g.getRequestId().equals("1003")));
        // Leaving the boundary fence refetches stores but sends no exit notification, unlike
        // leaving a store fence.
        assertEquals(null, request("/location/notify-exit"));
    }

    @Test
    public void fusedUpdatesAreRequestedAndTheirFixFetchesTheStores() throws Exception {
        // publisher init's config picks the fused provider's updates over the alarm; the SDK starts again with it
        server.settings.put("alarms_over_location_update", 0);
        M2MBeaconMonitor.stopService(app);
        M2MBeaconMonitor.startService(null);
        // live() turns non-null once the restarted SDK has asked the proxy client for
        // PendingIntent updates.
        await("fused updates", () -> FusedProvider.live() != null);

        // Play services hands a fix to the PendingIntent of the updates
        LocationResult fix = LocationResult.create(Collections.singletonList(location(41.8790, -87.6300)));
        // The result goes under the extra key that LocationResult reads, the way Play services
        // delivers it to an update PendingIntent.
        FusedProvider.live().send(app, 0, new Intent().putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", fix));
        await("store fetch", () -> storesFetchAt(41.8790) != null);
        await("their geofences", () -> LocationManager.getInstance(app).copyGeofences().stream().anyMatch(g -> g.getRequestId().equals("1004")));
    }

    @Test
    public void entryNotifiesTheStoreAndRunsTheDecisionExitNotifiesExit() throws Exception {
        Location at = location(40.7580, -73.9855);
        // Sent straight to GeofenceBR; 1001 is a store fence left by the alarm test, which runs
        // earlier in name order.
        app.sendBroadcast(geofenceEvent(app, Geofence.GEOFENCE_TRANSITION_ENTER, "1001", at));

        await("notify", () -> request("/location/notify") != null);
        assertEquals("1001", request("/location/notify").getString("location_id"));
        // the answer's local_push action shows a notification
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Any posted notification counts, coming from the local_push action in the notify answer.
        await("local push", () -> !shadowOf(nm).getAllNotifications().isEmpty());

        // The exit reuses the same fence id and point, so notify-exit must name 1001 as well.
        app.sendBroadcast(geofenceEvent(app, Geofence.GEOFENCE_TRANSITION_EXIT, "1001", at));
        await("notify exit", () -> request("/location/notify-exit") != null);
        assertEquals("1001", request("/location/notify-exit").getString("location_id"));
    }
}
