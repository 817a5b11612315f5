/*
 * Keeps a process-wide singleton that turns device location fixes into a batch of nearby store
 * locations and registers them with the Play services geofencing API. Start, stop and restart
 * requests travel as package-scoped broadcasts to the nested receiver, which calls handleIntent2
 * to drive the selected registration handler. A fetch begins in initiateLocationsFetch2 and may
 * first wait for a high-accuracy fix. It then runs a GetLocationsNetTask whose success path saves
 * the batch, rebuilds the geofence list and registers it with a PendingIntent aimed at GeofenceBR.
 * The fetchRunning flag, the geofences list and the persisted LocationManagerState are shared
 * across these steps, and shouldRefreshLocation reads that state to decide when a new fetch is
 * due.
 */
package com.nortafen.m2m.internal.geofence;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Looper;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.nortafen.GeofenceBR;
import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.data.GeofenceConfig;
import com.nortafen.m2m.internal.data.M2MError;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.data.StoreLocation;
import com.nortafen.m2m.internal.data.UserLocation;
import com.nortafen.m2m.internal.di.ComponentManager;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.log.LogI;
import com.nortafen.m2m.internal.network.GetLocationsNetTask;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.nortafen.m2m.internal.util.FailedLocLogger;
import com.nortafen.m2m.internal.util.LocationLogger;
import com.nortafen.m2m.internal.util.LocationUtil;
import com.nortafen.m2m.internal.UiUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocationManager {

    public static final String logTag = "inmarket." + LocationManager.class.getSimpleName();

    /**
     * The three action strings are prefixed with the canonical class name; handleIntent2 rejects
     * any action other than these.
     */
    public static final String requestAction = LocationManager.class.getCanonicalName() + ".LOCATION_REQUEST_ACTION";
    public static final String stopServiceAction = LocationManager.class.getCanonicalName() + ".LOCATION_STOP_SERVICE";
    public static final String restartServiceAction = LocationManager.class.getCanonicalName() + ".LOCATION_RESTART_SERVICE";

    private ArrayList pendingLocations = new ArrayList();
    /**
     * Set when initiateLocationsFetch2 starts a fetch. It is cleared by the null-location branch,
     * the net task's success or error listener, or the scheduled resetFetchFlag. While it is set,
     * new fetches are refused and shouldRefreshLocation returns false.
     */
    private boolean fetchRunning = false;

    private Context context;

    /**
     * Chosen by updateRegistrationHandler from GeofenceConfig.useAlarmUpdates, and replaced only
     * when none exists or the configured type changes.
     */
    public LocationUpdateRegistrationHandler registrationHandler;

    /**
     * Recreated on every getInstance call; requestHighAccuracyLocation feeds it the first fix when
     * no last user location is stored.
     */
    public LocationUpdatedHandler locationUpdatedHandler;

    public LocationManagerState state;

    private LocationLogger locationLogger;

    /**
     * Holds the last geofence list built by updateGeofences2. buildGeofencingRequest reads it,
     * removeAllGeofences2 clears it on success, and copyGeofences snapshots it.
     */
    private ArrayList<Geofence> geofences = new ArrayList<Geofence>();
    private static LocationManager instance;
    AnalyticsManager analytics;

    /**
     * At most one high-accuracy update callback is tracked. A new request unregisters the previous
     * one before registering its own, and an accepted fix unregisters it and nulls the field.
     */
    static com.google.android.gms.location.LocationCallback fusedLocationCallback;

    private LocationManager() {
    }

    private void startRegistration() {

        registrationHandler.startUpdates();
    }

    /**
     * Safety timer target scheduled by initiateLocationsFetch2. It acts only if the fetch has not
     * already cleared the flag, so the finished event is not tracked twice for a fetch that ended
     * normally.
     */
    private void resetFetchFlag() {

        if (fetchRunning) {
            Log.consoleLog.verbose(logTag, "locationFetchRunning safety flag reset enacted");

            fetchRunning = false;
            analytics.track("location_fetch_finished");
        }
    }

    /**
     * Success listener of the net task. The retry count of -1 stops further retries in
     * onLocationsFetchError, and the recorded location and time are what shouldRefreshLocation
     * measures distance and age from.
     */
    private void onLocationsFetchSuccess(UserLocation finalLocation, final GetLocationsNetTask task, String methodLog) {

        fetchRunning = false;
        analytics.track("location_fetch_finished");

        final Context appContext = context;

        state.setLocationRefreshRetryCount(-1)
             .setLocationUpdatesFailingToTriggerFetch(0)
             .setLastSuccessfulLocationsRequestedAt(finalLocation)
             .setLastSuccessfulLocationsRequestTime(System.currentTimeMillis())
             .saveState();

        // An empty or null batch still counts as a successful request for the refresh timing
        // above, but leaves the saved batch and the registered geofences untouched.
        if (task.locations != null && task.locations.size() > 0) {
            Log.consoleLog.verbose(logTag, methodLog + "locations have size " + task.locations.size());

            LocationManagerCallbacks.notifyFencesUpdated(finalLocation, task.locations);
            // Saved before updateGeofences2 so getClosestStoreLocation works on the same batch the
            // fences are built from.
            saveLocations(context, task.locations);

            analytics.track("on_get_locations_net_task_success");

            updateGeofences2(finalLocation, task.locations);
        } else {

            analytics.track("on_get_locations_net_task_bad_data");

            Log.consoleLog.verbose(logTag, methodLog + "locations apparently unavailable");
        }

        // Starts location updates when they are not running, so a successful fetch also brings up
        // continuous updates through the broadcast path in startService2.
        if (!registrationHandler.isRegistered()) {
            Log.consoleLog.verbose(logTag, methodLog + "we are not registered for location updates, so STARTING LOCATION SERVICE FROM RECEIVER");

            startService2(appContext.getApplicationContext());
        } else {
            Log.consoleLog.verbose(logTag, methodLog + "already registered for location updates");
        }
    }

    /**
     * Clears the running flag. While retries are left (the first fix sets them from the config,
     * a success clears them), it reschedules the same task object with a delay of 30, so its
     * listeners stay attached; after the last one it logs the failed location.
     */
    private void onLocationsFetchError(String methodLog, final GetLocationsNetTask task, UserLocation finalLocation, M2MError error) {

        Log.consoleLog.verbose(logTag, methodLog + "there was an error in the locations fetch request " + error.toString());

        fetchRunning = false;

        analytics.track("location_fetch_finished");

        // Example: a count of 2 becomes 1 and the same task is rescheduled, and at 1 it becomes 0
        // and reschedules once more. At 0, or at the -1 left by a success, the failure is tracked
        // and logged and no retry happens.
        int retriesLeft = state.getLocationRefreshRetryCount();

        if (retriesLeft > 0) {
            state.setLocationRefreshRetryCount(retriesLeft - 1).saveState();

            ExecutorUtil.scheduleNetworkTask(task, 30, true);
        } else {
            analytics.track("on_get_locations_net_task_error");

            FailedLocLogger.getInstance(context).logFailedLocation(finalLocation);
        }
    }

    /**
     * Common step once a fix is available. location (a fresh fix, possibly null) takes priority
     * over _lastImLocation, the location that started the fetch.
     */
    private void onLocationAvailable(String caller, UserLocation _lastImLocation, Location location) {


        final String methodLog = caller + " - whenWeHaveLocation - ";

        Log.consoleLog.verbose(logTag, methodLog + "entering");

        // The disabled state is only logged; the fetch still proceeds with whatever location is
        // available.
        if (!LocationUtil.isLocationEnabled2(context)) {
            Log.forcedLog.error("inmarket.M2M", "LOCATION is Disabled");
        }

        // With both missing there is nothing to send, so the fetch ends here and the flag is
        // cleared so later fetches are not blocked until the safety timer.
        if ((location == null && _lastImLocation == null)) {
            Log.warn(logTag, methodLog + "location and _imLocation was null.  Location fetch has failed, finally.  Returning.");

            fetchRunning = false;

            analytics.track("location_fetch_finished");

            return;
        }

        UserLocation finalLocation;

        if (location != null) {

            finalLocation = new UserLocation(location);
        } else {

            Log.warn(logTag, methodLog + "location was null.  Falling back to passed in location");
            finalLocation = new UserLocation(_lastImLocation);
        }

        final UserLocation finalLocation2 = finalLocation;
        // Listeners are attached before scheduling so they refer to this exact task object;
        // onLocationsFetchError reschedules the same object and keeps them.
        final GetLocationsNetTask task = new GetLocationsNetTask(finalLocation2);

        task.setSuccessListener(() -> {

            onLocationsFetchSuccess(finalLocation2, task, methodLog);
        });

        task.setErrorListener((M2MError error) -> {

            onLocationsFetchError(methodLog, task, finalLocation2, error);
        });

        analytics.track("on_get_locations_net_task");

        // Marks the fetch start in the shared State, then queues the task with no delay.
        State.getInstance().startLocationFetch();

        ExecutorUtil.scheduleNetworkTask(task, 0, false);

    }


    private static void invokeCallback(LocationCallback callback, Location location) {

        callback.onLocation(location);
    }

    /**
     * Unlike startService2, this makes no opt-in or registration check; only the background
     * location permission gates the restart broadcast.
     */
    public static void restartService(Context context) {

        if(State.getInstance().getContext() == null) {
            State.getInstance().init(context);
        }

        boolean hasBackgroundLocationPermission = M2MBeaconMonitor.hasBackgroundLocationPermission();

        if(!hasBackgroundLocationPermission) {

            return;
        }

        // The explicit component plus package limits the broadcast to this app's receiver, which
        // forwards the action to handleIntent2.
        Intent intent = new Intent(context, LocationManagerBroadcastReceiver.class);
        intent.setPackage(context.getPackageName());
        intent.setAction(LocationManager.restartServiceAction);
        context.sendBroadcast(intent);
    }

    private void saveLocations(Context context, List<StoreLocation> locations) {

        // Shallow copy of the list, so later changes to the caller's list do not alter the batch
        // handed to state.
        ArrayList<StoreLocation> lastNwBatch = new ArrayList(locations);

        state.setLastNetworkRequestedBatch(lastNwBatch).saveState();
    }


    /**
     * The singleton is created and injected once. Every call still rebinds state, the context (as
     * the application context) and a new LocationUpdatedHandler, and rechecks the registration
     * handler against the current config.
     */
    public static synchronized LocationManager getInstance(Context context) {

        if (instance == null) {
            instance = new LocationManager();

            ComponentManager.instance.getOrCreateAppComponent(context).injectLocationManager(instance);
        }

        instance.state = LocationManagerState.getInstance(context);
        instance.context = context.getApplicationContext();
        instance.locationUpdatedHandler = new LocationUpdatedHandler(context, instance);

        instance.updateRegistrationHandler();
        instance.locationLogger = LocationLogger.getInstance(context);

        return instance;
    }

    /**
     * Start path. It returns early on a null context, on no geofencing opt-in (which stops the
     * service instead), on an already registered handler, on missing background permission, or
     * when a start was already sent in this process. Otherwise it broadcasts requestAction.
     */
    public static void startService2(Context context) {

        if(context == null)
            return;

        if(State.getInstance().getContext() == null) {
            State.getInstance().init(context);
        }

        M2MSvcConfig config = M2MSvcConfig.loadInstance(context);

        if(!config.isOptedInForGeofencing()) {
            Log.consoleLog.warn(logTag, "startService() - isOptedInForGeofencing==false, so not actually starting service");

            stopService2(context);

            return;
        }

        // Refreshed first so the isRegistered check below asks the handler type the current config
        // selects.
        getInstance(context).updateRegistrationHandler();

        if (getInstance(context).registrationHandler.isRegistered()) {
            Log.consoleLog.verbose(logTag, "startService() - location fix service already kicked off... returning");
            return;
        }

        boolean hasBackgroundLocationPermission = M2MBeaconMonitor.hasBackgroundLocationPermission();

        if(!hasBackgroundLocationPermission) {

            Log.consoleLog.warn(logTag, "startService() - location permissions are not yet granted");

            return;
        }

        // Process-wide guard against repeated start broadcasts before the handler reports
        // registered; stopService2 clears it.
        if(serviceStarted) {

            Log.consoleLog.warn(logTag, "startService() - already doing this for this process");

            return;
        }

        serviceStarted = true;

        Log.consoleLog.verbose(logTag, "startService() - kicking off the location fix service");

        Intent intent = new Intent(context, LocationManagerBroadcastReceiver.class);
        intent.setPackage(context.getPackageName());
        intent.setAction(LocationManager.requestAction);
        intent.putExtra("fromStartService", true);
        context.sendBroadcast(intent);
    }

    /**
     * Static, so it lasts for the process and is shared across all getInstance calls.
     */
    private static  boolean serviceStarted = false;

    /**
     * Clears serviceStarted before any early return, so a later start is allowed even when nothing
     * is registered to stop.
     */
    public static void stopService2(Context context) {

        if(State.getInstance().getContext() == null) {
            State.getInstance().init(context);
        }

        serviceStarted = false;

        getInstance(context).updateRegistrationHandler();

        // Nothing registered means nothing to stop, so no broadcast is sent.
        if (!getInstance(context).registrationHandler.isRegistered()) {

            Log.consoleLog.verbose(logTag, "stopService() - location fix service already stopped... returning");
            return;

        }

        boolean hasBackgroundLocationPermission = M2MBeaconMonitor.hasBackgroundLocationPermission();

        if(!hasBackgroundLocationPermission) {

            return;
        }

        Intent intent = new Intent(context, LocationManagerBroadcastReceiver.class);
        intent.setPackage(context.getPackageName());
        intent.setAction(LocationManager.stopServiceAction);
        context.sendBroadcast(intent);
    }



    // Keeps whichever of the two stores is farther from the user
    private StoreLocation closerLocation(UserLocation location, StoreLocation nextLocation, StoreLocation currentLocation) {

        // Example: with the current store 800 m away and the next 1200 m away, next is returned. A
        // null current always takes next.
        if (currentLocation == null || (LocationUtil.distanceToStore(location, nextLocation) > LocationUtil.distanceToStore(location, currentLocation))) {

            return nextLocation;
        } else {

            return currentLocation;
        }
    }

    /**
     * Replaces the in-memory fence list before asking Play services to add it, so
     * buildGeofencingRequest and copyGeofences see the new list even if registration fails or
     * permission is missing.
     */
    private void updateGeofences2(UserLocation finalLocation, List<StoreLocation> locations) {
        Log.consoleLog.verbose(logTag, "updateGeofences() -  - entering with last location at" + " " + finalLocation + " and " + locations.size() + " locations");
        geofences.clear();
        geofences.addAll(buildGeofenceList2(finalLocation, locations));

        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);

        boolean hasLocationPermission = M2MBeaconMonitor.hasLocationPermission(context);

        if (hasLocationPermission) {
            if (!geofences.isEmpty()) {
                // Success and failure are only logged here; the in-memory list stays as built
                // either way.
                geofencingClient.addGeofences(buildGeofencingRequest(), getGeofencePendingIntent2(context)).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.consoleLog.debug(logTag, "updateGeofences() - geofence request for " + geofences.size() + " geofences created");
                        UiUtil.cancelNotifications(context, "Geofence Updated." + geofences.size() + " geofence created");
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        M2MServiceUtil.logException(context, "log", e);
                        Log.consoleLog.error(logTag, "updateGeofences() - Failure to create GeoFences, message=" + e.getLocalizedMessage());
                    }
                });

            } else {

                Log.consoleLog.error(logTag, "updateGeofences() - Geofence list is empty, we can't add an empty geofence list.");
            }
        } else {
            Log.consoleLog.error(logTag, "updateGeofences() -  NO Fine Access location.");
        }
    }


    /**
     * Compares the class the config selects with the current handler's class. For a different
     * type, a registered old handler is stopped before the new one is built, so the old one does
     * not keep delivering updates.
     */
    private void updateRegistrationHandler() {

        GeofenceConfig geofenceConfig = GeofenceConfig.load(context);

        Class regType = geofenceConfig.useAlarmUpdates ? AlarmLocationUpdateRegHandler.class : FusedApiLocationUpdateRegHandler.class;
        Log.verbose(logTag, "updateLocationUpdateRegistrationHandler() -  using " + regType.getSimpleName());

        if (registrationHandler != null) {

            if (regType.isAssignableFrom(registrationHandler.getClass())) {

                return;
            }

            if (registrationHandler.isRegistered()) {
                registrationHandler.stopUpdates();
            }
        }

        registrationHandler = geofenceConfig.useAlarmUpdates ?
                new AlarmLocationUpdateRegHandler(context, instance) :
                new FusedApiLocationUpdateRegHandler(context, instance);

    }

    /**
     * Builds one fence per store that fires on enter, exit and dwell, plus an optional exit
     * boundary around the user.
     */
    private List buildGeofenceList2(UserLocation newLocation, List locations) {
        List fences = new ArrayList();

        StoreLocation enforceCorrectLoc = null;

        // Falls back to the shared State's context when this instance has none yet.
        if (context == null) {
            context = State.getInstance().getContext().getApplicationContext();
        }

        GeofenceConfig geofenceConfig = GeofenceConfig.load(context);

        Log.consoleLog.verbose(logTag, "buildGeofenceList() - geofenceConfig.locationExitsEnabled = " + geofenceConfig.locationExitsEnabled);
        Log.consoleLog.verbose(logTag, "buildGeofenceList() - geofenceConfig.minDwellTimeForValidEntry = " + geofenceConfig.minDwellTimeForValidEntry);

        for (StoreLocation location : (List<StoreLocation>) locations) {

            // A radius of 0 means unset. The configured exitRadiusFeet is converted to meters,
            // truncated to int and written back into the StoreLocation itself.
            if (location.getRadius() == 0) {

                location.setRadius((int) LocationUtil.feetToMeters(geofenceConfig.exitRadiusFeet));

            } else {

                // A store's own radius is kept as configured.
            }

            // Tracks the farthest store of the batch (see closerLocation), which then sizes the
            // exit boundary.
            enforceCorrectLoc = closerLocation(newLocation, location, enforceCorrectLoc);

            Log.consoleLog.debug(logTag, "buildGeofenceList() - geofence for " + location.getChainName() +
                    " lat/lon " + location.getLatitude() +
                    "," + location.getLongitude() + " radius " + location.getRadius() +
                    " location id " + location.getLocationId());

            // A store whose fence fails to build is logged and skipped; the remaining stores still
            // get fences.
            try {
                Geofence.Builder builder = new Geofence.Builder()
                        .setRequestId(Long.toString(location.getLocationId()))
                        .setExpirationDuration(600000000L)
                        .setCircularRegion(
                                location.getLatitude(),
                                location.getLongitude(),
                                location.getRadius()
                        )
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL);

                // The config holds seconds and the builder takes milliseconds, so for example 120
                // becomes 120000; dwell fires only after the device stays inside that long.
                builder.setLoiteringDelay(geofenceConfig.minDwellTimeForValidEntry * 1000);

                fences.add(builder.build());

            } catch (Exception e) {

                Log.errorWithThrowable(logTag, "buildGeofenceList() - exception", e);
            }

        }

        // A non-positive exitBoundaryRadius turns the boundary off. When on, the fence is centered
        // on the user and reports only exit, so leaving the area the batch was fetched for can be
        // detected.
        if (geofenceConfig.exitBoundaryRadius > 0) {

            int enforceCorrectLocRadius = computeExitBoundary(newLocation, enforceCorrectLoc);

            StoreLocation fenceBoundary = new StoreLocation()
                    .setChainName("m2m-locations-batch-boundary")
                    .setLatitude(newLocation.getLatitude())
                    .setLongitude(newLocation.getLongitude())
                    .setRadius(enforceCorrectLocRadius);

            Log.consoleLog.verbose(logTag, "buildGeofenceList() - GEOFENCE_EXIT_BOUNDARY is " + fenceBoundary);

            fences.add(new Geofence.Builder()
                    .setRequestId("m2m-locations-batch-boundary")
                    .setExpirationDuration(geofenceConfig.boundaryExpirationMillis)
                    .setCircularRegion(
                            newLocation.getLatitude().doubleValue(),
                            newLocation.getLongitude().doubleValue(),
                            enforceCorrectLocRadius
                    )
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build());

            // Persisted so getLastStoreLocation can return it.
            state.setLastBoundaryRegion(fenceBoundary).saveState();
        } else {

            Log.consoleLog.verbose(logTag, "buildGeofenceList() - GEOFENCE_EXIT_BOUNDARY is disabled");
        }

        return fences;
    }

    /**
     * Returns false only when the config mask excludes the user's current speed band, and in that
     * case all geofences are removed. A missing speed or a mask of 0 leaves geofencing on.
     */
    private boolean evaluateUserSpeed2() {

        GeofenceConfig geofenceConfig = GeofenceConfig.load(context);

        Double speed = state.getLastUserSpeed();

        Log.verbose(logTag, "evaluateUserSpeed() - lastUserSpeed (m/s) = " + speed);

        if (speed == null || geofenceConfig.speedPartitionMask == 0) {
            Log.verbose(logTag, "evaluateUserSpeed() - feature disabled");

            return true;
        }

        Log.verbose(logTag, "evaluateUserSpeed() - lastUserSpeed (mph) = " + LocationUtil.metersPerSecondToMph(speed));

        // bits of speedPartitionMask: 1 lower, 2 middle, 4 upper
        int speedPartition;

        String speedPartitionAsString;

        // Example with lower 2 m/s and upper 15 m/s: 20 gives 4, 1 gives 1 and 8 gives 2. A mask
        // of 5 excludes the middle band, so 8 m/s returns false.
        if (speed >= geofenceConfig.upperSpeedThreshold) {

            speedPartition = 4;
            speedPartitionAsString = "in the upper partition";

        } else if (speed <= geofenceConfig.lowerSpeedThreshold) {

            speedPartition = 1;
            speedPartitionAsString = "in the lower partition";

        } else if (speed > geofenceConfig.lowerSpeedThreshold && speed < geofenceConfig.upperSpeedThreshold) {

            speedPartition = 2;
            speedPartitionAsString = "in the middle partition";

        } else {

            speedPartition = 0;
            speedPartitionAsString = "not in a partition";
        }

        String speeds = " lower = " + LocationUtil.metersPerSecondToMph(geofenceConfig.lowerSpeedThreshold) +
                " and upper = " + LocationUtil.metersPerSecondToMph(geofenceConfig.upperSpeedThreshold);

        Log.verbose(logTag, "evaluateUserSpeed() - the speed " + LocationUtil.metersPerSecondToMph(speed) + " mph was " + speedPartitionAsString + " of the boundaries " + speeds);

        if ((geofenceConfig.speedPartitionMask & speedPartition) == 0) {
            Log.verbose(logTag, "evaluateUserSpeed() - geofencing is disabled when user speed is " + speedPartitionAsString);

            removeAllGeofences2(null);

            return false;
        }

        // An allowed speed resets and saves the failing-to-trigger counter; shouldRefreshLocation
        // may still increment it afterwards when no refresh is due.
        state.setLocationUpdatesFailingToTriggerFetch(0)
                .saveState();

        Log.verbose(logTag, "evaluateUserSpeed() - geofencing is enabled when user speed is " + speedPartitionAsString);

        return true;
    }

    /**
     * Radius of the boundary fence around the user. Example with exitBoundaryRadius 1000: a
     * farthest store at 3000 m gives 2250, a store at 800 m or 6000 m keeps the configured 1000,
     * and no stores also gives 1000.
     */
    private int computeExitBoundary(UserLocation imLocation, StoreLocation enforceCorrectLocation) {

        GeofenceConfig geofenceConfig = GeofenceConfig.load(context);

        if (enforceCorrectLocation == null) {
            return geofenceConfig.exitBoundaryRadius;
        }

        double distance = LocationUtil.distanceToStore(imLocation, enforceCorrectLocation);

        if (distance <= geofenceConfig.exitBoundaryRadius || distance >= geofenceConfig.exitBoundaryRadius * 5) {
            return geofenceConfig.exitBoundaryRadius;
        }

        return (int) (distance * .75);
    }


    /**
     * Android 12 and later require an explicit mutability flag, and mutable lets the geofencing
     * service add its event data to the delivered intent. FLAG_UPDATE_CURRENT keeps one
     * PendingIntent whose extras are refreshed.
     */
    private PendingIntent getGeofencePendingIntent2(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return getPendingIntent(context, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        } else {

            return getPendingIntent(context, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }


    /**
     * Target, request code and instance context are fixed, so add and remove calls resolve to the
     * same PendingIntent; the context argument only supplies the package name.
     */
    private PendingIntent getPendingIntent(Context context, int flags) {
        Log.consoleLog.debug(logTag, "getGeofencePendingIntent() - context is " + this);
        Intent intent = new Intent(this.context, GeofenceBR.class);
        intent.setPackage(context.getPackageName());

        return PendingIntent.getBroadcast(this.context, 30, intent, flags);
    }

    /**
     * INITIAL_TRIGGER_ENTER makes a fence the device is already inside report an enter right after
     * registration.
     */
    private GeofencingRequest buildGeofencingRequest() {

        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        GeofenceConfig.load(context);
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofences);

        return builder.build();
    }

    /**
     * Receives the package-scoped start, stop and restart broadcasts and hands them to the
     * singleton.
     */
    public static class LocationManagerBroadcastReceiver extends BroadcastReceiver {

        private static final String logTag = "inmarket." + LocationManagerBroadcastReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            LogI logger = Log.forcedLog;

            logger.info("inmarket.M2M", "onReceive");

            // Stops only when the monitor is not initialized and logNotInitialized returns true;
            // otherwise the intent is handled.
            if (!M2MBeaconMonitor.isInitialized() && M2MServiceUtil.logNotInitialized(context, this.getClass(), "onReceive")) {
                logger.info("inmarket.M2M", "onReceive not initialized");

                return;
            }

            logger.info("inmarket.M2M", "onReceive initialized going to handleIntent");


            LocationManager locationManager = getInstance(context);
            locationManager.handleIntent2(intent);
        }
    }

    public interface LocationCallback {

        void onLocation(Location location);
    }

    /**
     * Result-style callback: a success status cancels notifications with the stored message, and a
     * failure logs text derived from the status code.
     */
    private static class GeofenceApiResultCallback implements ResultCallback {

        private LocationManager manager;
        private String message;

        @Override
        public void onResult(Result result) {

            Status status = (Status) result;

            handleStatus(status);
        }

        public void handleStatus(Status status) {

            if (status.isSuccess()) {
                UiUtil.cancelNotifications(manager.context, message);

                Log.consoleLog.debug(logTag, "Success on ResultCallback, " + message);
            } else {
                // This local shadows the message field, so the error log uses the status-code
                // text.
                String message = LocationUtil.getErrorMessage(manager.context, status.getStatusCode());
                Log.consoleLog.error(logTag, message);
            }
        }
    }

    /**
     * Fallback run after the high-accuracy timeout. bogus is true only when an accurate fix was
     * delivered in time, so otherwise the last known location is used.
     */
    private void useLastLocationAfterTimeout(AtomicBoolean bogus, int timeoutInSecs, Context context, LocationCallback callback) {


        if (!bogus.get()) {
            Log.consoleLog.verbose(logTag, "Using Last Location after " + timeoutInSecs + " secs");
            getLastLocation2(context, callback);
        }
    }

    public UserLocation getLastUserLocation() {
        return state.getLastUserLocation();
    }

    /**
     * Removes every fence registered with the geofence PendingIntent. The callback runs on every
     * path: no intent, removal success, removal failure or missing permission. Only success
     * notifies listeners and clears the in-memory list.
     */
    public void removeAllGeofences2(Runnable callback) {
        final String methodLog = "removeAllGeofences(" + callback + ") - ";
        Log.consoleLog.debug(logTag, methodLog + " entered");

        PendingIntent geofencePendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? getPendingIntent(context, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                : getPendingIntent(context, PendingIntent.FLAG_UPDATE_CURRENT);

        if (geofencePendingIntent == null) {

            Log.consoleLog.debug(logTag, methodLog + "no geofence pending intent exists");
            geofences.clear();
            if (callback != null) {
                callback.run();
            }

            return;
        }

        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);

        boolean hasLocationPermission = M2MBeaconMonitor.hasLocationPermission(context);

        if (hasLocationPermission) {
            geofencingClient.removeGeofences(getGeofencePendingIntent2(context))
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            LocationManagerCallbacks.notifyStateChanged(false, null, null);
                            UiUtil.cancelNotifications(context, "geofences removed");
                            Log.consoleLog.debug(logTag, "Success on ResultCallback, geofences removed");
                            geofences.clear();
                            if (callback != null) {
                                callback.run();
                            }

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {

                    if (callback != null) {
                        callback.run();
                    }
                    Log.consoleLog.debug(logTag, methodLog + "Failure to remove GeoFences, message=" + e.getLocalizedMessage());
                }
            });
        } else {

            Log.consoleLog.debug(logTag, methodLog + " NO Fine Access location.");
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Written as a device entry under the location-manager tag, alongside the console log lines in
     * handleIntent2.
     */
    public void logMessage(String message) {

        M2MServiceUtil.logDeviceEntry(context, "location-manager", message);
    }

    /**
     * Stored under currentInterval in the misc preferences; getSavedInterval reads it back with 0
     * as the default.
     */
    void saveInterval(Context context, int timeInterval) {

        M2MServiceUtil.getMiscPreferences(context)
                .edit()
                .putInt("currentInterval", timeInterval)
                .apply();
    }

    /**
     * Returns true when a locations refresh is due and no fetch is running. A refresh is due when
     * there is no prior successful request, after moving more than minDistanceForUpdate, or once
     * refreshIntervalSeconds have passed since the last success.
     */
    public boolean shouldRefreshLocation(UserLocation newLocation, boolean forced) {
        GeofenceConfig geofenceConfig = GeofenceConfig.load(context);

        final long now = System.currentTimeMillis();
        final String caller = "evaluateLocationRefreshRequirement(" + newLocation + ") - ";


        // 1 when a refresh is due, 0 otherwise
        int reason = 0;

        // The read lock keeps the last-success fields consistent while they are read; it is
        // released in finally, including on the early return below.
        state.getReadWriteLock().readLock().lock();

        try {

            if (state.getLastSuccessfulLocationsRequestedAt() == null) {
                Log.consoleLog.debug(logTag, caller + "there is no last successful locations request location, so returning true");
                reason = 1;
            } else {

                double distanceFromLast = LocationUtil.distanceBetweenCoordinates(newLocation, state.getLastSuccessfulLocationsRequestedAt());

                Log.consoleLog.debug(logTag, caller + "distance from previous location " + distanceFromLast);

                // Example: with minDistanceForUpdate 500, moving 650 m triggers a refresh, while
                // after 300 m the time check decides. With an interval of 900 s and the last
                // success at T, a refresh is due once now passes T + 900000 ms.
                if (geofenceConfig.minDistanceForUpdate > 0 && distanceFromLast > (double) (geofenceConfig.minDistanceForUpdate)) {

                    Log.consoleLog.debug(logTag, caller + "distance from last location " + distanceFromLast +
                            " is greater than minDistanceForLocationUpdate " + geofenceConfig.minDistanceForUpdate);

                    reason = 1;
                } else if (state.getLastSuccessfulLocationsRequestTime() + (long) (geofenceConfig.refreshIntervalSeconds * 1000) < now) {

                    Log.consoleLog.debug(logTag, caller + "locations refresh last at " + (state.getLastSuccessfulLocationsRequestTime() + (long) (geofenceConfig.refreshIntervalSeconds * 1000)) + " is greater than now, at " + now);
                    reason = 1;
                }
            }

            // Forced calls record the new location in the location logger; the else branch only
            // writes a log line.
            if (forced) {
                if (locationLogger != null && newLocation != null)
                    locationLogger.addLocation(newLocation);
            } else {
                Log.consoleLog.debug(logTag, caller + "GOGOGO.  Not Logging as this location already exists.");
            }


            // A fetch flagged here or a GetLocationsNetTask still queued blocks a new one. This
            // return happens before the speed check and without counting a failure.
            if (fetchRunning || ExecutorUtil.isNetworkTaskActive(GetLocationsNetTask.class)) {

                UiUtil.cancelNotifications(context, caller + "STOPPED.  Last location refresh is still running.");
                Log.consoleLog.debug(logTag, caller + "STOPPED.  Last location refresh is still running.");

                return false;
            }

            Log.consoleLog.debug(logTag, caller + "GOGOGO.  Last location refresh is NOT running.");

        } finally {

            state.getReadWriteLock().readLock().unlock();
        }

        // Runs after the read lock is released; a disallowed speed removes the geofences and
        // vetoes the refresh.
        if (!evaluateUserSpeed2()) {

            reason = 0;
        }

        // A non-triggering update increments the counter, which onLocationsFetchSuccess resets to
        // 0.
        if (reason == 0) {

            state.setLocationUpdatesFailingToTriggerFetch(state.getLocationUpdatesFailingToTriggerFetch() + 1);
        }

        return reason == 1;
    }

    /**
     * Sorts the last saved batch by distance to the given location under the read lock and returns
     * the nearest, or null when the batch is empty. The sort acts on the list object obtained from
     * state.
     */
    public synchronized StoreLocation getClosestStoreLocation(Context context, UserLocation newUserLocation) {

        String callerLogMessage = "getClosestTo(context, newUserLocation:" + newUserLocation + ") - ";

        state.getReadWriteLock().readLock().lock();

        try {

            List<StoreLocation> locations;

            // Synchronizing on the batch object coordinates reading the reference with other code
            // that locks the same list.
            synchronized (state.getLastNetworkRequestedBatch()) {
                locations = state.getLastNetworkRequestedBatch();
            }

            Log.consoleLog.debug(logTag, callerLogMessage + "we have " + locations.size() + " StoreLocations to eval");

            if (locations.size() <= 0) {
                Log.consoleLog.debug(logTag, callerLogMessage + "no locations available to evaluate");
                return null;
            }

            LocationUtil.sortByDistance(locations, newUserLocation);

            StoreLocation ret = locations.get(0);

            Log.consoleLog.debug(logTag, callerLogMessage + "returning StoreLocation:" + ret);

            return ret;

        } finally {
            state.getReadWriteLock().readLock().unlock();
        }
    }

    public int getSavedInterval(Context context) {

        return M2MServiceUtil.getMiscPreferences(context).getInt("currentInterval", 0);
    }

    public List getPendingLocations() {
        return pendingLocations;
    }

    /**
     * Starts fused location updates that end after timeoutInSecs. It also schedules a fallback
     * with delay timeoutInSecs + 1 that reads the last known location unless an accurate fix was
     * already delivered.
     */
    public void requestHighAccuracyLocation(Context context, int timeoutInSecs, long accuracyLimit, LocationCallback callback) {

        Log.consoleLog.verbose(logTag, "location update for side service");

        final String methodLog = "getLocationUpdate(appContext," + timeoutInSecs + "," + accuracyLimit + "," + callback + ") - ";

        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(this.context);
        Log.consoleLog.verbose(logTag, methodLog + "timeout in Secs: " + timeoutInSecs);
        // The expiration is timeoutInSecs converted to milliseconds, for example 20 becomes 20000.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(100);
        locationRequest.setFastestInterval(100L);
        locationRequest.setExpirationDuration(timeoutInSecs * 1000);

        final AtomicBoolean bogus = new AtomicBoolean(false);

        ExecutorUtil.scheduleNetworkTask(() -> {
            useLastLocationAfterTimeout(bogus, timeoutInSecs, context, callback);
        }, timeoutInSecs + 1, false);

        final long requestedTime = System.currentTimeMillis();

        // Only the latest high-accuracy request keeps updates; a previous callback is unregistered
        // first.
        if (fusedLocationCallback != null) {

            fusedLocationClient.removeLocationUpdates(fusedLocationCallback);
        }

        com.google.android.gms.location.LocationCallback updateCallback = new com.google.android.gms.location.LocationCallback() {

            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                Log.consoleLog.verbose(logTag, methodLog + "location update :" + "onLocationChanged:" + locationResult.toString());
                if (locationResult.getLastLocation() != null) {

                    Location location = locationResult.getLastLocation();

                    if (location == null) {
                        Log.forcedLog.error("inmarket.M2M", methodLog + "locationResult.getLastLocation() returns null");
                        return;
                    }

                    // The first fix doubles as the initial user location when none has been
                    // stored.
                    if (state.getLastUserLocation() == null) {
                        locationUpdatedHandler.onLocationChange2(new UserLocation(location));
                    }

                    // Accuracy is a radius in meters, so smaller is better. With a limit of 50, a
                    // fix of 30 is accepted, and one of 80 is ignored while updates continue.
                    if (location.getAccuracy() < accuracyLimit) {

                        Log.forcedLog.info("inmarket.M2M", methodLog + "onLocationChanged:" + "Accuracy is " + location.getAccuracy());
                        // An accurate fix is delivered only if it arrives within the timeout, and
                        // either way updates are then stopped. Setting bogus first keeps the
                        // fallback from also calling back.
                        if (System.currentTimeMillis() - requestedTime < timeoutInSecs * 1000L) {

                            Log.forcedLog.info("inmarket.M2M", methodLog + "callback.onLocation - got desired accuracy");
                            bogus.set(true);
                            callback.onLocation(location);
                        } else {
                            Log.forcedLog.info("inmarket.M2M", methodLog + "Fetch Location is taking longer than," + timeoutInSecs + " seconds");
                        }
                        if (LocationManager.fusedLocationCallback != null) {
                            fusedLocationClient
                                    .removeLocationUpdates(LocationManager.fusedLocationCallback)
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            Log.forcedLog.info("inmarket.M2M", methodLog + "Success RemovingLocationUpdates ");
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {

                                            Log.forcedLog.info("inmarket.M2M", methodLog + "Failure RemovingLocationUpdates" + e.getLocalizedMessage());
                                        }
                                    });
                            LocationManager.fusedLocationCallback = null;
                        }
                    } else {
                        bogus.set(false);
                        Log.forcedLog.info("inmarket.M2M", methodLog + "Accuracy is " + location.getAccuracy());
                    }

                }
            }
        };

        // Stored statically before registering so a later request or an accepted fix can remove
        // it; updates are delivered on the main looper.
        LocationManager.fusedLocationCallback = updateCallback;
        fusedLocationClient.requestLocationUpdates(locationRequest, updateCallback, Looper.getMainLooper());

    }

    /**
     * A fix for the beacon notifications: as requestHighAccuracyLocation, at the configured
     * desired accuracy.
     */
    public void requestLocation(Context context, int timeoutInSecs, LocationCallback callback) {
        requestHighAccuracyLocation(context, timeoutInSecs, GeofenceConfig.load(context).desiredAccuracy, callback);
    }

    /**
     * Returns a copy, so callers are unaffected when updateGeofences2 or removeAllGeofences2 later
     * clear the field.
     */
    List<Geofence> copyGeofences() {

        List<Geofence> list = new ArrayList(geofences);

        return list;
    }

    /**
     * Returns the boundary region saved by buildGeofenceList2, not a store from the batch.
     */
    public StoreLocation getLastStoreLocation() {

        return state.getLastBoundaryRegion();
    }

    /**
     * Delivers the fused provider's last known location, which may be null. On failure only an
     * error is logged and the callback is not called.
     */
    public void getLastLocation2(Context context, LocationCallback callback) {

        Log.consoleLog.info(logTag, "getLastLocation() called");

        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

        fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {

                Log.consoleLog.verbose(logTag, "location update :" + "Using Last Location");

                callback.onLocation(location);
            }

        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.consoleLog.error(logTag, "location failure :" + "Using Last Location");

            }
        });
    }

    /**
     * Dispatches the three actions. Start begins location updates, stop removes all geofences and
     * then stops updates, and restart hands startRegistration to the handler's runOnUpdate. Null
     * or unknown intents are logged and ignored.
     */
    public void handleIntent2(Intent intent) {

        // Narrows the stored context to the application context before any other use.
        context = context.getApplicationContext();

        String methodLog = " - " + intent;

        if (intent == null) {

            Log.consoleLog.debug(logTag, "handleIntent() - Received null intent" + methodLog);
            logMessage("Received null intent" + methodLog);

            return;
        }

        if (intent.getAction() == null || (
                !intent.getAction().equals(LocationManager.requestAction) &&
                        !intent.getAction().equals(LocationManager.stopServiceAction) &&
                        !intent.getAction().equals(LocationManager.restartServiceAction))
        ) {

            Log.consoleLog.debug(logTag, "handleIntent() - Bad intent" + methodLog);
            logMessage("Bad intent" + methodLog);

            return;
        }

        // Refreshes the handler against the current config so the action goes to the selected
        // handler type.
        LocationManager.getInstance(context).updateRegistrationHandler();

        if (intent.getAction() != null && intent.getAction().equals(LocationManager.requestAction)) {

            Log.consoleLog.debug(logTag, "handleIntent() - Interpreting as a start intent; registered for loc: " + registrationHandler.isRegistered() + methodLog);
            logMessage("Interpreting as a start intent; registered for loc: " + registrationHandler.isRegistered() + methodLog);

            registrationHandler.startUpdates();

        } else if (intent.getAction() != null && intent.getAction().equals(LocationManager.stopServiceAction)) {

            Log.consoleLog.debug(logTag, "handleIntent() - Interpreting as a stop intent; registered for loc: " + registrationHandler.isRegistered() + methodLog);
            logMessage("Interpreting as a stop intent; registered for loc: " + registrationHandler.isRegistered() + methodLog);

            removeAllGeofences2(null);
            registrationHandler.stopUpdates();

        } else if (intent.getAction() != null && intent.getAction().equals(LocationManager.restartServiceAction)) {

            Log.consoleLog.debug(logTag, "handleIntent() - Interpreting as a restart intent" + methodLog);
            logMessage("Interpreting as a restart intent" + methodLog);

            registrationHandler.runOnUpdate(() -> {
                startRegistration();
            });
        }
    }


    /**
     * Entry point for a locations refresh. The fetch flag is set before any asynchronous work, and
     * a reset is scheduled highAccuracyTimeoutSeconds + 30 later, so a lost callback cannot block
     * later fetches indefinitely.
     */
    public void initiateLocationsFetch2(Context appContext, UserLocation imLocation) {


        if (fetchRunning) {
            Log.consoleLog.warn(logTag, "initiateLocationsFetch() - " + "already running");
            return;
        }

        Log.consoleLog.verbose(logTag, "initiateLocationsFetch() - " + "kicking off a new location refresh");

        if (appContext == null) {

            Log.consoleLog.verbose(logTag, "initiateLocationsFetch() - " + "context is null, so returning");
            return;
        }

        Log.consoleLog.verbose(logTag, "initiateLocationsFetch() - context is " + appContext);

        context = appContext;

        final GeofenceConfig config = GeofenceConfig.load(appContext);

        fetchRunning = true;

        analytics.track("location_fetch_started");

        ExecutorUtil.scheduleNetworkTask(this::resetFetchFlag, config.highAccuracyTimeoutSeconds + 30, false);

        LocationCallback locationCallback = (Location location) -> {

            onLocationAvailable("initiateLocationsFetch() - ", imLocation, location);
        };

        // Extra accuracy is requested only when the feature is enabled, both settings are positive
        // and the given fix is worse than desired. For example, with desired 50 a fix of 120 asks
        // for a better fix, while a fix of 40 goes straight on.
        if (config.highAccuracyEnabled &&
                config.desiredAccuracy > 0 &&
                config.highAccuracyTimeoutSeconds > 0 &&
                imLocation.getAccuracy() > config.desiredAccuracy
        ) {

            Log.consoleLog.verbose(logTag, "initiateLocationsFetch() - " + imLocation.getAccuracy() +
                    " accuracy was less than desired " + config.desiredAccuracy + ", so fetching high accuracy fix ");

            requestHighAccuracyLocation(context, config.highAccuracyTimeoutSeconds, config.desiredAccuracy, (Location location) -> {

                invokeCallback(locationCallback, location);
            });

        } else {

            Log.consoleLog.verbose(logTag, "initiateLocationsFetch() - " + "accuracy was fine, so moving forward");

            // The given fix is converted and passed as the fresh location, with imLocation kept as
            // the fallback.
            locationCallback.onLocation(imLocation.toLocation());
        }
    }
}
