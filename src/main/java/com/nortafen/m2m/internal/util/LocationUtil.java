/*
 * Static helpers for unit conversion, location permission state, provider state, distances and
 * geofencing error texts. Every distance goes through meters, which wraps
 * Location.distanceBetween. The store sort builds on distanceToStore.
 */
package com.nortafen.m2m.internal.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.GeofenceStatusCodes;
import com.nortafen.m2m.internal.data.StoreLocation;
import com.nortafen.m2m.internal.data.UserLocation;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Unit conversions and location permission checks.
 */
public final class LocationUtil {
    private LocationUtil() {
    }

    public static double feetToMeters(double feet) {
        // One international foot is exactly 0.3048 m, so 10 feet give 3.048 meters.
        return feet * 0.3048;
    }

    public static float mphToMetersPerSecond(double mph) {
        // One mile per hour is 0.44704 m/s, so 60 mph gives 26.8224, narrowed to a float.
        return (float) (mph * 0.44704);
    }

    public static double metersPerSecondToMph(double metersPerSecond) {
        // This reverses mphToMetersPerSecond: 26.8224 m/s gives 60 mph.
        return metersPerSecond / 0.44704;
    }

    public static boolean hasFineLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * "always", "when_in_use" or "denied".
     */
    public static String getLocationPermissionStatus(Context context) {
        // Either the fine or the coarse grant counts as foreground access.
        boolean foreground = hasFineLocationPermission(context)
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!foreground) {
            return "denied";
        }
        // The background location permission exists only from Android 10 (Q). On older versions a
        // foreground grant already covers background use, so the result is "always".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return "always";
        }
        return "when_in_use";
    }

    public static boolean isLocationEnabled2(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Gives true when either the GPS or the network provider is on. A missing LocationManager
        // gives false.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    private static double meters(double lat1, double lon1, double lat2, double lon2) {
        float[] result = new float[1];
        // distanceBetween writes the distance in meters into result[0] as a float. A longer array
        // would also receive the bearings.
        Location.distanceBetween(lat1, lon1, lat2, lon2, result);
        return result[0];
    }

    public static double distanceBetween(UserLocation a, UserLocation b) {
        return meters(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
    }

    /**
     * Meters between the two, or -1 when one is missing.
     */
    public static double distanceBetweenCoordinates(UserLocation a, UserLocation b) {
        // Callers must read a negative result as "unknown", not as a distance.
        return a == null || b == null ? -1 : distanceBetween(a, b);
    }

    public static double distanceToStore(UserLocation location, StoreLocation store) {
        return meters(location.getLatitude(), location.getLongitude(), store.getLatitude(), store.getLongitude());
    }

    /**
     * Sorts the stores nearest first.
     */
    public static void sortByDistance(List<StoreLocation> stores, UserLocation location) {
        // Sorts the given list in place, so the list must be mutable. Each comparison computes
        // both distances again.
        Collections.sort(stores, Comparator.comparingDouble(store -> distanceToStore(location, store)));
    }

    /**
     * The text of a geofencing status code.
     */
    public static String getErrorMessage(Context context, int errorCode) {
        // Three status codes get fixed texts. Any other code gets the library's own name for that
        // code.
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return "Geofence service is not available now";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return "Your app has registered too many geofences";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "You have provided too many PendingIntents to the addGeofences() call";
            default:
                return GeofenceStatusCodes.getStatusCodeString(errorCode);
        }
    }
}
