/*
 * Turns location-handling events into debug log lines under a single tag; the class holds no state
 * and cannot be instantiated.
 */
package com.nortafen.m2m.internal.geofence;

import com.nortafen.m2m.internal.data.StoreLocation;
import com.nortafen.m2m.internal.data.UserLocation;
import com.nortafen.m2m.internal.log.Log;

import java.util.List;

/**
 * Reports what the location handling did (fences registered, location updated, started or
 * stopped) to the SDK's log.
 */
public final class LocationManagerCallbacks {
    private static final String logTag = "inmarket." + LocationManagerCallbacks.class.getSimpleName();

    private LocationManagerCallbacks() {
    }

    public static void notifyFencesUpdated(UserLocation location, List<StoreLocation> fences) {
        // A null fences list is logged as a count of 0.
        Log.debug(logTag, "fences updated at " + location + ": " + (fences == null ? 0 : fences.size()));
    }

    public static void notifyLocationUpdated(UserLocation location) {
        Log.debug(logTag, "location updated: " + location);
    }

    public static void notifyStateChanged(boolean running, String reason, Object detail) {
        // The reason is appended after a comma only when it is non-null.
        Log.debug(logTag, "state changed, running: " + running + (reason != null ? ", " + reason : ""));
    }
}
