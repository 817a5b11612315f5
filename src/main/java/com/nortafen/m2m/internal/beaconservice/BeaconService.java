/*
 * Manages one shared beacon manager: it binds a consumer, keeps world regions monitored, and runs
 * short ranging bursts that report what was seen. start2 must run first, because setContext stores
 * the context that every other method reads through the lazily made singleton. The consumer's
 * connect callback leads to startMonitoring, which schedules the periodic tasks and brings the
 * monitored world regions in line with the config. Ranging bursts go through rangeThenRun, which
 * speeds up scanning, waits on the main looper, runs a callback and then puts back the saved scan
 * periods. The static serviceState is shared with the notifier classes: its foreground flag
 * controls which queue ranged beacons go into, and its queues are drained here under their own
 * locks.
 */
package com.nortafen.m2m.internal.beaconservice;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.geofence.LocationManager;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.network.IBeaconNotifyNetTask;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.nortafen.m2m.internal.webview.M2MWebViewActivity;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.logging.LogManager;
import org.altbeacon.beacon.logging.Loggers;
import org.altbeacon.beacon.service.MonitoringStatus;
import org.altbeacon.beacon.service.scanner.NonBeaconLeScanCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Manages beacon monitoring and ranging through the beacon library.
 * <p></p>
 * Monitoring tells us the set of beacon regions near the device.
 * <p></p>
 * Ranging gets the identifiers of nearby beacons.  It is only done for short periods, after which the previous scan settings are restored.
 */
public class BeaconService {
    /**
     * Lazily created by getInstance; every static method reaches the context and consumer through
     * it.
     */
    private static BeaconService instance;

    /**
     * Null until setupConsumer runs and again after unbind; start2 and isServiceRunning use null
     * to mean "not set up".
     */
    private BeaconConsumerImpl beaconConsumer;

    /**
     * Application context set by setContext; the methods that build a BeaconManager from it need
     * setContext to have run first.
     */
    private Context context;

    private static final String logTag = "beaconsdk." + BeaconService.class.getSimpleName();

    /**
     * Shared queues and flags, passed to the consumer; the ranging, monitoring and notify paths
     * all read and write it.
     */
    static ServiceState serviceState = new ServiceState();

    private BeaconService() {
        // Called once, when the singleton is first built, before any BeaconManager is fetched
        // through this class.
        BeaconManager.setManifestCheckingDisabled(true);
    }

    /**
     * Returns a copy of the regions that are currently monitored.
     */
     static List<Region> getMonitoredRegions() {
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(getInstance().context);
        List<Region> regions;
        // The copy is made while holding the MonitoringStatus monitor, and callers iterate over
        // the copy, so stopping regions while looping never changes the collection being walked.
        synchronized (MonitoringStatus.getInstanceForApplication(getInstance().context)) {
            regions = new ArrayList<>(beaconManager.getMonitoredRegions());
        }
        return regions;
    }

    /**
     * Ranges all beacons for a short time, then reports the ranged beacons together with the current location.
     * @param context
     */
    public static synchronized void startNakedRanging(Context context) {

        // The manager fetch that follows uses beaconService.context, so setContext must already
        // have been called.
        final BeaconService beaconService = getInstance();
        BeaconManager.getInstanceForApplication(beaconService.context);
        M2MSvcConfig config = M2MSvcConfig.loadInstance(beaconService.context);
        final int timeout = config.getLocationTimeout();
        // The session time is the ranging length in seconds; rangeThenRun raises any value of 6 or
        // less to 6.
        final int rangeDuration = config.getSessionTime();

            // Null for all three identifiers, so this region matches any beacon rather than one
            // UUID.
            final Region region = new Region("m2m-naked-ranging", null, null, null);
            // While this flag is true, RangeNotifierImpl also queues each ranged beacon for
            // notify, which fills the notify map read below.
            serviceState.setForeground(true);

            beaconService.rangeThenRun(region, rangeDuration, new Runnable() {
                @Override
                public void run() {
                    // Turned off before the location lookup, so beacons ranged while the lookup
                    // waits are not added to the batch that is about to be sent.
                    serviceState.setForeground(false);
                    LocationManager locationManager = LocationManager.getInstance(context);
                        locationManager.requestLocation(beaconService.context, timeout, new LocationManager.LocationCallback() {
                            @Override
                            public void onLocation(Location location) {
                                // All of the copy, the hand-off and the clearing happen under the
                                // pending list's lock, so another drain cannot interleave; the
                                // listener gets a fresh copy, so clearing afterwards does not
                                // empty what it received.
                                synchronized (serviceState.getPendingBeacons()) {
                                    serviceState.getPendingBeacons().clear();
                                    serviceState.getPendingBeacons().addAll(
                                            serviceState.getNotifyBeacons().values()
                                    );
                                    M2MWebViewActivity.beaconListener.onBeacons(location, new ArrayList<>(serviceState.getPendingBeacons()));
                                    serviceState.getNotifyBeacons().clear();
                                    serviceState.setForeground(false);
                                }
                            }
                        });
                    }

            });
    }

    /**
     * Waits waitTime seconds, then ranges a region with a newly made random UUID for length
     * seconds, records the end time and reschedules the periodic tasks.
     */
    public static synchronized void startSpecialRange(Context context, int waitTime, int length) {

        // A count of 0 lets the call go ahead; 1 or more returns early.
        if (State.getInstance().getSpecialRangeCount() > 0) {
            Log.debug(logTag, "already doing a special range");
            return;
        }
        // Incremented before any scheduling, so a second call made during the wait period hits the
        // early return above.
        State.getInstance().incrementSpecialRangeCount();
        final BeaconService beaconService = getInstance();
        BeaconManager.getInstanceForApplication(beaconService.context);
        // The random UUID makes a fresh unique region on each call; it matches only beacons that
        // carry that UUID.
        final Region region = new Region(
                "special-region-m2m",
                Identifier.fromUuid(UUID.randomUUID()),
                null,
                null
        );

        State.getInstance().setSpecialRangeStartTime(new Date().getTime());
        Handler handler = new Handler(Looper.getMainLooper());
        // postAtTime counts on the uptime clock, so a waitTime of 5 fires at uptimeMillis() + 5000
        // on the main thread.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                beaconService.rangeThenRun(region, length, new Runnable() {
                    @Override
                    public void run() {
                    State.getInstance().setSpecialRangeEndTime(new Date().getTime());
                    // Runs only after rangeThenRun's timeout, so the end time recorded here comes
                    // after the ranging window.
                    BeaconPeriodicTasksBroadcastReceiver.reschedule(beaconService.context, false);
                    }
                });
            }

        }, SystemClock.uptimeMillis() + TimeUnit.SECONDS.toMillis(waitTime));
    }

    /**
     * Values are in seconds and are converted to milliseconds, e.g. 6 becomes 6000. The session
     * value goes to the scan periods, and the sleep value to the between-scan periods.
     */
    static synchronized void updateScanAndSleep2(BeaconManager beaconManager, long scanSleepSeconds, long scanSessionSeconds) {
        Log.debug(logTag, "updateScanAndSleep() - new scan sleep: " + scanSleepSeconds + "s, and new scan session: " + scanSessionSeconds + "s");
        beaconManager.setBackgroundScanPeriod(TimeUnit.SECONDS.toMillis(scanSessionSeconds));
        beaconManager.setBackgroundBetweenScanPeriod(TimeUnit.SECONDS.toMillis(scanSleepSeconds));
        beaconManager.setForegroundScanPeriod(TimeUnit.SECONDS.toMillis(scanSessionSeconds));
        beaconManager.setForegroundBetweenScanPeriod(TimeUnit.SECONDS.toMillis(scanSleepSeconds));
        beaconManager.applySettings();
    }

    public static synchronized void updateBeaconSleep(Context context) {
        State state = State.getInstance();
        M2MSvcConfig config = M2MSvcConfig.loadInstance(context);
        // Only when the state allows regular sleep is the scan period reset to the monitor sleep
        // interval and the sleep state marked regular; otherwise nothing changes.
        if (state.shouldUseRegularBeaconSleep(context)) {
            serviceState.setScanPeriod(config.getMonitorSleepInterval());
            state.setBeaconSleepState(State.BEACON_SLEEP_STATE.REGULAR_BEACON_SLEEP);
        }
    }

    /**
     * True only when a consumer exists, a context has been set and the manager also reports a
     * bound consumer.
     */
    public static synchronized boolean isServiceRunning() {
        return getInstance().beaconConsumer != null &&
                getInstance().context != null &&
                BeaconManager.getInstanceForApplication(getInstance().context).isAnyConsumerBound();
    }

    public static synchronized void setContext(Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // on to an activity.
        getInstance().context = context.getApplicationContext();
    }

    /**
     * Sends the beacons waiting for notification to the backend together with the current location.
     */
    static synchronized void notifyRangedBeacons() {
        // The lock on the notified-beacons map lets the copy-then-clear finish before another
        // sender can read the same beacons.
        synchronized (serviceState.getNotifiedBeacons()) {
            if (serviceState.getNotifiedBeacons().size() > 0) {
                Log.consoleLog.debug(logTag, "onReceive() - Calling /i-beacon/notify with " + serviceState.getNotifiedBeacons().size() + " iBeacons");
                final M2MSvcConfig config = M2MSvcConfig.getInstance();
                final IBeaconNotifyNetTask iBeaconNotifyNetTask = new IBeaconNotifyNetTask();
                iBeaconNotifyNetTask.beacons = new ArrayList<>(serviceState.getNotifiedBeacons().values());
                // Cleared before the location arrives, so beacons seen while the lookup waits go
                // into the next batch and not this one.
                serviceState.getNotifiedBeacons().clear();
                int timeout = config.getLocationTimeout();

                LocationManager locationManager = LocationManager.getInstance(BeaconService.getInstance().context);
                // The request is sent only from the location callback; if that callback never
                // fires, the beacons already cleared above are not sent.
                locationManager.requestLocation(
                        BeaconService.getInstance().context,
                        timeout, new LocationManager.LocationCallback() {
                            @Override
                            public void onLocation(Location location) {
                                iBeaconNotifyNetTask.location = location;
                                ExecutorUtil.executeNetworkTask(iBeaconNotifyNetTask);
                            }
                        }
                );
            } else {
                Log.consoleLog.debug(logTag, "onReceive() - No iBeacons ranged, so not calling /i-beacon/notify");
            }
        }
    }

    public synchronized static void start2(Context context) {
        // The context must be set before setupConsumer, which builds its BeaconManager from the
        // stored field.
        setContext(context);
        BeaconService beaconService = getInstance();
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(context);
        if (beaconService.beaconConsumer == null) {
            Log.debug(logTag, "start() - beaconConsumer is null, so setting up service");
            beaconService.setupConsumer();
        }

        // On a fresh bind, monitoring starts later through the consumer's connect callback given
        // in setupConsumer; if the consumer is already bound, no connect will come, so monitoring
        // starts here directly.
        if (!beaconManager.isBound(beaconService.beaconConsumer)) {
            Log.debug(logTag, "start() - beaconConsumer is not bound, so binding");
            beaconManager.bind((BeaconConsumer) beaconService.beaconConsumer);
        } else {
            Log.debug(logTag, "start() - beaconConsumer is bound, so will start monitoring");
            beaconService.startMonitoring();
        }
    }

    /**
     * Stops the beacon monitoring and ranging.
     */
    public synchronized static void stop2() {
        Log.debug(logTag, "stop() - stopping beacon service");
        // Unbinding reads the stored context, so this must not run before start2 or setContext.
        unbind();
        BeaconPeriodicTasksBroadcastReceiver.cancelAlarm(getInstance().context);
    }

    /**
     * Stops all monitored and ranged regions and unbinds the consumer from the beacon manager.
     */
     public synchronized static void unbind() {
        BeaconService beaconService = getInstance();
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(beaconService.context);
        // Regions are stopped while the consumer is still bound, and then it is unbound.
        beaconService.stopRegions();
        if (beaconService.beaconConsumer != null) {
            beaconManager.unbind(beaconService.beaconConsumer);
            // Nulling the consumer makes the next start2 build a new one instead of rebinding the
            // old one.
            beaconService.beaconConsumer = null;

        }
    }

    /**
     * Sets up the consumer initially.  The consumer starts monitoring once it has connected to the beacon service.
     */
    private void setupConsumer() {
        final BeaconManager beaconManager = BeaconManager.getInstanceForApplication(context);
        // Foreground scan periods apply from the start; rangeThenRun sets the same mode again
        // around each burst.
        beaconManager.setBackgroundMode(false);
        // Scheduled scan jobs are turned on only if the config enables them and the device runs
        // API 26 (Android O) or later.
        beaconManager.setEnableScheduledScanJobs(M2MSvcConfig.loadInstance(context).isScheduledScanJobsEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);

        BeaconManager.setAndroidLScanningDisabled(M2MSvcConfig.loadInstance(context).isAndroidLScanningDisabled());
        if (Log.consoleLog.isEnabled()) {
            // The library's info logger is installed only when console logging is on; otherwise
            // the library's logging is left unchanged.
            LogManager.setLogger(Loggers.infoLogger());
        }

        final M2MSvcConfig config = M2MSvcConfig.loadInstance(context);
        beaconManager.addRangeNotifier((beacons, region) -> {});

        beaconManager.addMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didDetermineStateForRegion(int i, Region region) {

            }

            @Override
            public void didExitRegion(Region region) {

            }

            @Override
            public void didEnterRegion(Region region) {

            }
        });
        final long scanSessionSeconds = config.getMonitorSessionTime();
        // The initial periods come from the monitor config, given as sleep first and then session,
        // matching the parameter order of updateScanAndSleep2.
        updateScanAndSleep2(beaconManager, config.getMonitorSleepInterval(), scanSessionSeconds);

        // The callback is how the consumer starts monitoring once the beacon service connects
        // after bind.
        beaconConsumer = new BeaconConsumerImpl(context, serviceState, () -> startMonitoring());

        // The cast needs the consumer to implement NonBeaconLeScanCallback.
        beaconManager.setNonBeaconLeScanCallback((NonBeaconLeScanCallback) beaconConsumer);

    }

    /**
     * Static synchronized, so concurrent first calls still create only one instance.
     */
    private static synchronized BeaconService getInstance() {
        if (instance == null) {
            instance = new BeaconService();
        }
        return instance;
    }

    /**
     * Monitors the configured world regions, stopping world regions that are no longer configured or that carry major or minor ids.
     */
    private void updateWorldRegions2() throws RemoteException {
        Log.debug(logTag, "entering updateWorldRegions()");

        M2MSvcConfig config = M2MSvcConfig.loadInstance(context);

        final BeaconManager beaconManager = BeaconManager.getInstanceForApplication(beaconConsumer.getApplicationContext());

        // With no configured UUIDs this returns before the loop, so world regions that are already
        // monitored stay monitored.
        if (config.getProximityUuids() == null || config.getProximityUuids().isEmpty()) {
            return;
        }
        List<String> worldRegionsToMonitor = new LinkedList<>(
                config.getProximityUuids()
        );

        Collection<Region> monitoredRegions = getMonitoredRegions();
        List<String> alreadyMonitoredRegions = new LinkedList<>();
        for (Region region: monitoredRegions) {
            // Only regions whose unique id starts with this prefix are touched; other regions are left
            // alone.
            if (region.getUniqueId().startsWith("m2m-world-region-")) {
                // The config entry is compared with the upper-cased id1, so a configured UUID
                // matches only if written in upper case; a region that does not match is stopped
                // here and started again below.
                if (
                        worldRegionsToMonitor.contains(
                                region.getId1().toString().toUpperCase()
                        )
                                && region.getId2() == null && region.getId3() == null) {
                    alreadyMonitoredRegions.add(
                            region.getId1().toString().toUpperCase()
                    );
                }
                else{
                    Log.info(logTag, "stopping monitoring " + region);
                    beaconManager.stopMonitoringBeaconsInRegion(region);
                }
            }
        }

        // Each configured entry that is not already monitored gets a region whose unique id is the
        // prefix plus the entry, so the next call can find it by that prefix.
        for (String worldRegion: worldRegionsToMonitor) {
            if (alreadyMonitoredRegions.contains(worldRegion)) {
                continue;
            }

            // UUID.fromString throws on an entry that is not a well-formed UUID, and only
            // RemoteException is caught by startMonitoring.
            Region region = new Region(
                    "m2m-world-region-" + worldRegion,
                    Identifier.fromUuid(
                        UUID.fromString(worldRegion)
                    ),
                    null,
                    null
            );
            Log.info(logTag, "starting monitoring " + region);
            beaconManager.startMonitoringBeaconsInRegion(region);
        }
    }

    private void startMonitoring() {
        try {
            // The periodic tasks are scheduled with zero delay before the regions are changed, so
            // they are scheduled even if the region update below throws a RemoteException.
            BeaconPeriodicTasksBroadcastReceiver.schedule(context, 0L, false);
            this.updateWorldRegions2();
            for (Region region : getMonitoredRegions()) {
                Log.debug(logTag, "monitoring region " + region);
            }
        } catch (RemoteException ex) {
            Log.errorWithThrowable(logTag, "exception", ex);
        }
    }

    /**
     * Stops every monitored region and then every ranged region; each loop has its own try, so a
     * RemoteException while stopping monitoring does not stop the ranging cleanup from running.
     */
    private void stopRegions() {
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(context);
        Collection<Region> regions = getMonitoredRegions();
        try {
            for (Region region : regions) {
                beaconManager.stopMonitoringBeaconsInRegion(region);
            }
        } catch (RemoteException ex) {
            Log.errorWithThrowable(logTag, "exception", ex);
        }
        try {
            // The ranged regions are copied first, so stopping them does not change the collection
            // being iterated.
            regions = new ArrayList<>(beaconManager.getRangedRegions());
            for (Region region : regions) {
                beaconManager.stopRangingBeaconsInRegion(region);
            }
        } catch (RemoteException ex) {
            Log.errorWithThrowable(logTag, "exception", ex);
        }
    }

    /**
     * Helper function to range a region for a short time, then run the callback and pop back to the old scan settings.  Called for example to get beacons during a location lookup.
     * @param region
     * @param timeout
     * @param onComplete
     */
    void rangeThenRun(final Region region, int timeout, final Runnable onComplete) {
        try {
            final BeaconManager beaconManager = BeaconManager.getInstanceForApplication(context);
            // Sets a minimum of 6 seconds, e.g. a timeout of 3 fires after 6000 ms, which matches
            // the 6-second scan session set below.
            if (timeout <= 6) {
                timeout = 6;
            }
            // Only the background periods are saved, and they are truncated to whole seconds, e.g.
            // 1500 ms is stored as 1; the restore writes these values to both foreground and
            // background periods.
            final long previousScanSleep = TimeUnit.MILLISECONDS.toSeconds(beaconManager.getBackgroundBetweenScanPeriod());
            final long previousScanSession = TimeUnit.MILLISECONDS.toSeconds(beaconManager.getBackgroundScanPeriod());
            // Zero sleep and a 6-second session make scanning continuous for the length of the
            // burst.
            updateScanAndSleep2(beaconManager, 0L, 6L);
            beaconManager.setBackgroundMode(false);
            beaconManager.startRangingBeaconsInRegion(region);

            Handler handler = new Handler(Looper.getMainLooper());
            // Runs on the main looper after the timeout; onComplete therefore runs on the main
            // thread while ranging is still active.
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any exception from the callback is logged, and the finally block still
                        // restores the saved settings and stops ranging the region.
                        onComplete.run();
                  } catch (Exception e) {
                        Log.errorWithThrowable(logTag, "exception", e);
                    }
                    finally {
                        try {
                            updateScanAndSleep2(beaconManager, previousScanSleep, previousScanSession);
                            beaconManager.setBackgroundMode(false);
                            beaconManager.stopRangingBeaconsInRegion(region);
                        }
                        catch(RemoteException ex) {
                            Log.errorWithThrowable(logTag, "remote exception", ex);
                        }
                    }

                }
            }, SystemClock.uptimeMillis() + TimeUnit.SECONDS.toMillis(timeout));
        } catch (RemoteException ex) {
            // If starting to range fails, nothing is posted, so onComplete never runs and the
            // settings changed above are not restored.
            Log.errorWithThrowable(logTag, "remote exception", ex);
        }

    }
}
