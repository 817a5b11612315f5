/*
 * Receives fused location results, takes the most recent fix of each batch, logs it and passes it
 * as a UserLocation to LocationManager's LocationUpdatedHandler on a new thread. The handler is
 * read once at construction, so it must already be set on the LocationManager singleton by then.
 * Null fixes are logged and dropped; availability changes go only to the superclass.
 */
package com.nortafen.m2m.internal.geofence;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.nortafen.m2m.internal.data.UserLocation;
import com.nortafen.m2m.internal.log.Log;

public class M2MLocationCallBack extends LocationCallback {
    LocationUpdatedHandler locationUpdatedHandler;
    LocationManager locationManager;

    private Context context;
    private static final String TAG = "inmarket." + M2MLocationCallBack.class.getSimpleName();

    public M2MLocationCallBack(Context context) {
        this.context = context;
        locationManager = LocationManager.getInstance(context);
        // Later changes to locationManager.locationUpdatedHandler are not picked up by this
        // instance.
        locationUpdatedHandler = locationManager.locationUpdatedHandler;
    }

    private void notifyLocationUpdatedHandler(UserLocation userLocation) {
        Log.consoleLog.verbose(TAG, "calling locationUpdatedHandler onLocationChange " + locationUpdatedHandler);
        locationUpdatedHandler.onLocationChange2(userLocation);
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
        super.onLocationAvailability(locationAvailability);
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);
        // Only the last location of the result is handled; earlier fixes in the same batch are
        // ignored.
        handleLocation(locationResult.getLastLocation());
    }

    public void handleLocation(Location location) {
        if (location == null) {
            Log.consoleLog.debug(TAG, "Google lied.  We don't actually have a location result.");
            locationManager.logMessage("Location Update - Google lied.  We don't actually have a location result.");
            return;
        }
        String formattedLoc = location.getLatitude() + "," + location.getLongitude() + "; acc:" + location.getAccuracy();
        locationManager.logMessage("Location Update had LocationResult " + formattedLoc);
        Log.consoleLog.debug(TAG, "Location Update had LocationResult " + formattedLoc);
        UserLocation newLocation = new UserLocation(location);
        Log.consoleLog.verbose(TAG, "about to call locationUpdateHandler at location lat/lon " + location.getLatitude() + "," + location
                .getLongitude());

        // A thread per update keeps the provider's callback thread from blocking on the
        // synchronized onLocationChange2; threads queue on that lock, so their handling order is
        // not fixed.
        new Thread(() -> notifyLocationUpdatedHandler(newLocation)).start();
    }
}
