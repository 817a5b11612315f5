/*
 * Keeps one bounded, process-wide history of locations. getInstance creates the shared logger
 * lazily, addLocation appends and trims, and getLocations hands out a copy. All three methods
 * lock, so threads may add and read at the same time.
 */
package com.nortafen.m2m.internal.util;

import android.content.Context;

import com.nortafen.m2m.internal.data.UserLocation;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the last locations the SDK received (for debugging).
 */
public class LocationLogger {
    private static final int MAX_LOCATIONS = 100;
    private static LocationLogger instance;
    private final LinkedList<UserLocation> locations = new LinkedList<>();

    public static synchronized LocationLogger getInstance(Context context) {
        if (instance == null) {
            instance = new LocationLogger();
        }
        return instance;
    }

    public synchronized void addLocation(UserLocation location) {
        locations.addLast(location);
        // The history keeps at most 100 entries: adding the 101st drops the oldest first.
        if (locations.size() > MAX_LOCATIONS) {
            locations.removeFirst();
        }
    }

    public synchronized List<UserLocation> getLocations() {
        // Returns a copy, so a caller can iterate over it while other threads keep adding.
        return new ArrayList<>(locations);
    }
}
