/*
 * Reacts to each device location update by persisting it in LocationManagerState, deriving speed
 * from the previous saved location, finding the closest store, and deciding whether
 * LocationManager should fetch store locations. With no previous location or no closest store, the
 * retry count is reloaded from service config and a fetch starts at once. Otherwise, once a
 * successful request has been recorded, shouldRefreshLocation decides, and a refresh first removes
 * all geofences and fetches in the removal callback. Both fetch paths run through
 * PermissionsChange.checkAndUpdatePermissionState. onLocationChange2 is synchronized, so the
 * per-update threads started by M2MLocationCallBack are handled one at a time.
 */
package com.nortafen.m2m.internal.geofence;

import android.content.Context;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.data.GeofenceConfig;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.data.StoreLocation;
import com.nortafen.m2m.internal.data.UserLocation;
import com.nortafen.m2m.internal.di.ComponentManager;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.preferences.PermissionsChange;
import com.nortafen.m2m.internal.util.LocationUtil;

import javax.inject.Inject;

import kotlin.Unit;

public class LocationUpdatedHandler {
    private static String TAG = "inmarket." + LocationUpdatedHandler.class.getSimpleName();

    private Context context;
    private LocationManager locationManager = null;
    private LocationManagerState state;
    private GeofenceConfig geofenceConfig;

    public LocationUpdatedHandler(Context context, LocationManager locationManager) {
        // Injection runs first so analyticsManager is set before any location update can reach
        // onLocationChange2.
        ComponentManager.instance.getOrCreateAppComponent(context).injectLocationUpdatedHandler(this);
        this.context = context;
        this.locationManager = locationManager;
        this.geofenceConfig = GeofenceConfig.getInstance(context);
        this.state = LocationManagerState.getInstance(context);

        // A saved interval of 0 counts as unset, so the configured updateInterval is written only
        // then and an existing saved value is kept.
        if (locationManager.getSavedInterval(context) == 0) {
            locationManager.saveInterval(context, geofenceConfig.updateInterval);
        }
    }

    @Inject
    AnalyticsManager analyticsManager;

    /**
     * Runs as the completion callback of removeAllGeofences2, so the fetch starts only after
     * geofence removal reports back; tag prefixes the log line.
     */
    private void removeGeofencesAndFetch(String tag, UserLocation newLocation) {
        Log.verbose(TAG, tag + "removed all geofences, before New LocationsFetch");
        locationManager.initiateLocationsFetch2(context, newLocation);
    }

    /**
     * Returns null typed as Unit so the method can serve as the callback passed to
     * checkAndUpdatePermissionState.
     */
    private Unit fetchLocations(UserLocation newLocation) {
        locationManager.initiateLocationsFetch2(context, newLocation);
        return null;
    }
    private Unit postRemoveGeofencesAndFetch(String tag, UserLocation newLocation) {
        locationManager.removeAllGeofences2(() -> removeGeofencesAndFetch(tag, newLocation));
        return null;
    }

    /**
     * Resets the persisted retry count to the configured geofencing fetch retries; called only on
     * the first-fetch path.
     */
    private void updateStateFromConfig() {
        M2MSvcConfig config = M2MSvcConfig.loadInstance(context.getApplicationContext());
        int failuresUntilRetry = config.getGeofencingLocationFetchRetries();
        state.setLocationRefreshRetryCount(failuresUntilRetry).saveState();
    }
    public synchronized void onLocationChange2(UserLocation geoLocation) {
        // Analytics run before the null check, so even a null update is tracked.
        analyticsManager.checkDailySync();
        analyticsManager.track("on_location_change");

        if (geoLocation == null) {
            Log.consoleLog.debug(TAG, "onLocationChange() - no inLocation at onLocationChange");
            return;
        }
        Log.consoleLog.debug(TAG, "onLocationChange() - onLocationChange lat/lon " + geoLocation
                .getLatitude() + "," + geoLocation.getLongitude());
        Log.forcedLog.info("inmarket.M2M", "onLocationChange() - " + "Actively Monitoring for Location Changes");

        if (context == null) {
            Log.forcedLog.info("inmarket.M2M","onLocationChange() - " + "Need to close the Location Updates or give it a new context");
        }

        // Config and state are reloaded from storage before the previous location is read, so the
        // comparison uses the latest persisted values.
        geofenceConfig.refresh();
        state.restoreState();
        UserLocation newLocation = new UserLocation(geoLocation);
        // may return null
        UserLocation lastLocation = state.getLastUserLocation();
        // The previous location must be read before this overwrite; afterwards getLastUserLocation
        // returns the current update.
        state.setLastUserLocation(geoLocation).saveState();

        LocationManagerCallbacks.notifyLocationUpdated(geoLocation);

        // Stays true when there is no previous location.
        boolean isTimeChanged = true;
        if (lastLocation != null) {

            isTimeChanged  = !newLocation.getTimestamp().equals(lastLocation.getTimestamp());
            double distBetween  = Math.abs(LocationUtil.distanceBetween(newLocation, lastLocation));
            // Timestamps are treated as milliseconds: 150 m between fixes 10000 ms apart gives 10
            // s and 15 m/s.
            double secondsBetween  = Math.abs((newLocation.getTimestamp() - lastLocation.getTimestamp())/1000.0);
            Double metersPerSecond  = distBetween / secondsBetween;

            // Equal timestamps divide by zero, giving NaN for 0 m or Infinity otherwise; both
            // become 0 so the saved speed is always finite.
            if (metersPerSecond.isNaN() || metersPerSecond.isInfinite()) {
                metersPerSecond = 0.0;
            }

            Log.verbose(TAG, "onLocationChange() - newLocation = " + newLocation);
            Log.verbose(TAG, "onLocationChange() - lastLocation = " + lastLocation);
            Log.verbose(TAG, "onLocationChange() - distance = " + distBetween);
            Log.verbose(TAG, "onLocationChange() - metersPerSec = " + metersPerSecond);
            Log.verbose(TAG, "onLocationChange() - milesPerHour = " + LocationUtil.metersPerSecondToMph(metersPerSecond));
            state.setLastUserSpeed(metersPerSecond).saveState();
        }

        StoreLocation closestLocation = LocationManager.getInstance(context).getClosestStoreLocation(context, geoLocation);
        double dist = 1E6;
        if (closestLocation != null){
            dist = LocationUtil.distanceToStore(geoLocation, closestLocation);
        }

        if (closestLocation != null) {
            Log.consoleLog.debug(TAG, "onLocationChange() - Closest Location is lat/lon " + closestLocation
                    .getLatitude() + "," + closestLocation.getLongitude() + "; dist=" + dist);
        }

        // First-fetch path: on the very first update lastLocation is null, so a fetch starts
        // regardless of distance or refresh rules.
        if (closestLocation == null || lastLocation == null){
            updateStateFromConfig();
            Log.consoleLog.debug(TAG, "onLocationChange() - Rest Kicking off first location fetch with lat/lon " + newLocation.getLatitude() + "," + newLocation.getLongitude());
            PermissionsChange.Companion.checkAndUpdatePermissionState(context, () -> fetchLocations(newLocation));
        } else if (state.getLastSuccessfulLocationsRequestedAt() != null ) {
            Log.consoleLog.debug(TAG, "onLocationChange() - Evaluating whether we should refresh locations at lat/lon " + newLocation.getLatitude() + "," + newLocation.getLongitude());

            boolean shouldRefresh = locationManager.shouldRefreshLocation(newLocation, isTimeChanged);

            if (shouldRefresh) {
                Log.consoleLog.debug(TAG, "onLocationChange() - " + "intending now to refresh locations");
                PermissionsChange.Companion.checkAndUpdatePermissionState(context, () -> postRemoveGeofencesAndFetch("onLocationChange() - ", newLocation));
            } else {
                // Each update that does not trigger a refresh adds one to this persisted counter.
                state
                        .setLocationUpdatesFailingToTriggerFetch(state
                                .getLocationUpdatesFailingToTriggerFetch() + 1).saveState();
                Log.consoleLog.debug(TAG, "onLocationChange() - " + "new location did not meet requirements for refresh");
                Log.consoleLog.debug(TAG, "onLocationChange() - active GeoFences size" + " =" + locationManager
                        .copyGeofences().size());
            }
        } else {
            Log.consoleLog.debug(TAG, "onLocationChange() - No action will be taken at lat/lon " + newLocation.getLatitude() + "," + newLocation.getLongitude());
        }
    }
}
