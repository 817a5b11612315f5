package com.nortafen.m2m.internal.geofence;

/**
 * Registers the app for location updates (through Play services or alarms).
 */
public interface LocationUpdateRegistrationHandler {
    void startUpdates();

    void stopUpdates();

    boolean isRegistered();

    /**
     * Runs the runnable with the next location update.
     */
    void runOnUpdate(Runnable runnable);

    /**
     * Makes sure updates are registered.
     */
    default void handle() {
        if (!isRegistered()) {
            startUpdates();
        }
    }
}
