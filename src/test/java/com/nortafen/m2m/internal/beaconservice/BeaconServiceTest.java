package com.nortafen.m2m.internal.beaconservice;

import static com.nortafen.m2m.internal.geofence.LocationManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.M2MListener;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.geofence.LocationManager;
import com.nortafen.m2m.internal.webview.M2MWebViewActivity;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import sdkapi.SdkApiServer;

/**
 * The SDK's start binds the beacon library, whose scan service stands in for Bluetooth
 * here (a messenger that takes the library's scan calls); beacons reach the SDK the way the
 * library hands them over.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconServiceTest {
    private static final String UUID = "F7826DA6-4FA2-4E98-8024-BC5B71E0893E";
    private SdkApiServer server;
    private Application app;
    private AlarmManager alarmManager;
    /** The scan calls the library sends to its scan service. */
    private final List<Integer> scanCalls = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new SdkApiServer(0);
        System.setProperty("sdkapi.url", server.url());
        app = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Messenger scanService = new Messenger(new Handler(Looper.getMainLooper(), message -> scanCalls.add(message.what)));
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, org.altbeacon.beacon.service.BeaconService.class), scanService.getBinder());
        // the library keeps its manager, and the SDK its activity callbacks, for the process; each test has its own application
        ReflectionHelpers.setStaticField(BeaconManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(M2MServiceUtil.class, "lifecycleCallbacks", null);
        // and the SDK's state its special range count, which an earlier test's unfinished range leaves at 1
        ReflectionHelpers.setField(State.getInstance(), "specialRangeCount", 0);

        M2MBeaconMonitor.setListener(new M2MListener() {
        });
        assertTrue(M2MBeaconMonitor.initApplication(app));
        M2MBeaconMonitor.stopService(app);
        M2MBeaconMonitor.startService(null);
        await("publisher init", () -> M2MSvcConfig.loadInstance(app).getInstanceId() != null);
        // the consumer is connected and monitors the store beacons' UUID: the first wake is due now
        await("monitoring", () -> scanCalls.contains(org.altbeacon.beacon.service.BeaconService.MSG_START_MONITORING));
        assertTrue(BeaconService.isServiceRunning());
    }

    @After
    public void tearDown() {
        System.clearProperty("sdkapi.url");
        server.stop();
    }

    private JSONObject request(String path) {
        return server.requests.stream().filter(r -> path.equals(r.optString("path"))).findFirst()
                .map(r -> r.optJSONObject("body")).orElse(null);
    }

    /** The scan alarm among the app's alarms (location has its own), or null. */
    private ShadowAlarmManager.ScheduledAlarm scanAlarm() {
        return shadowOf(alarmManager).getScheduledAlarms().stream()
                .filter(alarm -> alarm.operation != null && BeaconPeriodicTasksBroadcastReceiver.class.getName()
                        .equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                .findFirst().orElse(null);
    }

    /** Play services answers the SDK's fix request. */
    private static void giveFix() throws InterruptedException {
        await("fix request", () -> ReflectionHelpers.getStaticField(LocationManager.class, "fusedLocationCallback") != null);
        Location at = new Location("fused");
        at.setLatitude(40.7585);
        at.setLongitude(-73.9850);
        at.setAccuracy(20);
        at.setTime(System.currentTimeMillis());
        LocationCallback fixRequest = ReflectionHelpers.getStaticField(LocationManager.class, "fusedLocationCallback");
        fixRequest.onLocationResult(LocationResult.create(Collections.singletonList(at)));
    }

    @Test
    public void rangedStoreBeaconIsNotifiedAndItsInterstitialShows() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // the library hands a ranged beacon to the range notifiers the consumer gave it
        Beacon beacon = new Beacon.Builder().setId1(UUID).setId2("7").setId3("9").setRssi(-62).setTxPower(-59)
                .setBluetoothAddress("00:11:22:33:44:55").build();
        Region region = new Region("m2m-world-region-" + UUID, Identifier.parse(UUID), null, null);
        for (RangeNotifier notifier : BeaconManager.getInstanceForApplication(app).getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(Collections.singletonList(beacon), region);
        }

        // the scan alarm's wake reports what was ranged, with a fix
        ReflectionHelpers.setStaticField(LocationManager.class, "fusedLocationCallback", null);
        shadowOf(alarmManager).fireAlarm(scanAlarm());
        giveFix();

        await("notify", () -> request("/i-beacon/notify") != null);
        JSONObject reported = request("/i-beacon/notify").getJSONObject("ibeacon").getJSONObject(UUID).getJSONObject("7").getJSONObject("9");
        assertEquals(-62, reported.getJSONObject("00:11:22:33:44:55").getInt("signal"));
        assertEquals("1", reported.getJSONObject("00:11:22:33:44:55").getString("count"));
        // the answer's display_interstitial action shows the interstitial over the app's screen
        await("interstitial", () -> {
            Intent started = shadowOf(controller.get()).peekNextStartedActivity();
            return started != null && M2MWebViewActivity.class.getName().equals(started.getComponent().getClassName());
        });
        controller.pause().stop().destroy();
    }

    @Test
    public void scanAlarmRunsAScanSessionAndReschedulesItself() throws Exception {
        shadowOf(alarmManager).fireAlarm(scanAlarm());
        await("scan session", () -> scanCalls.contains(org.altbeacon.beacon.service.BeaconService.MSG_START_RANGING));
        assertEquals(null, scanAlarm());

        // the session lasts the config's monitor session time; its end stops ranging and sets the next wake
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(M2MSvcConfig.loadInstance(app).getMonitorSessionTime()));
        await("rescheduled", () -> scanAlarm() != null);
        assertTrue(scanCalls.contains(org.altbeacon.beacon.service.BeaconService.MSG_STOP_RANGING));
        long sleep = scanAlarm().triggerAtTime - System.currentTimeMillis();
        assertEquals(M2MSvcConfig.loadInstance(app).getMonitorSleepInterval() * 1000L, sleep, 2000);
    }

    @Test
    public void leavingAStoreBeaconRegionNotifiesTheExit() throws Exception {
        ReflectionHelpers.setStaticField(LocationManager.class, "fusedLocationCallback", null);
        // the library reports the exit of the region it monitors to the monitor notifiers the consumer gave it
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(app);
        Region region = beaconManager.getMonitoredRegions().iterator().next();
        for (MonitorNotifier notifier : beaconManager.getMonitoringNotifiers()) {
            notifier.didExitRegion(region);
        }
        giveFix();

        await("notify exit", () -> request("/i-beacon/notify-exit") != null);
        JSONObject body = request("/i-beacon/notify-exit");
        assertTrue(body.getJSONObject("uuids").getJSONObject(UUID).has("timestamp"));
        assertEquals(40.7585, body.getDouble("lat"), 1e-4);
    }

    @Test
    public void anEarlierWakeOfferedByAnotherAppMovesTheScanAlarm() throws Exception {
        M2MSvcConfig config = M2MSvcConfig.loadInstance(app);
        long offered = System.currentTimeMillis() + (config.getMonitorSleepInterval() + 30) * 1000L;
        // another app with the SDK offers its next wake with the same monitor settings (its pingOthers2)
        app.sendBroadcast(new Intent("com.nortafen.m2m.internal.beaconservice.BeaconPeriodicTasksBroadcast.SYNC")
                .setComponent(new ComponentName(app, ScanSyncReceiver.class))
                .putExtra("next_wake_time", offered).putExtra("pkg_hash_code", "other.app".hashCode())
                .putExtra("m2m_relsno", 339).putExtra("current_sleep_interval", config.getMonitorSleepInterval())
                .putExtra("monitor_session_time", config.getMonitorSessionTime())
                .putExtra("monitor_max_sleep_interval", config.getMonitorMaxSleepInterval())
                .putExtra("monitor_sleep_interval", config.getMonitorSleepInterval())
                .putExtra("monitor_percentage_decay", config.getMonitorPercentageDecay()));
        // the offers gather for a monitor sleep interval; the earliest doable one beats our own
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(config.getMonitorSleepInterval()));
        assertEquals(offered, scanAlarm().triggerAtTime);
    }
}
