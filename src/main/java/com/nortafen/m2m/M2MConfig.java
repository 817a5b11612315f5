package com.nortafen.m2m;

/**
 * The SDK settings a publisher can read back (implemented by M2MSvcConfig).
 */
public interface M2MConfig {
    boolean isDemoModeOn();

    boolean isOptedInForGeofencing();

    boolean isOptedInForPush();

    boolean isWaitForReady();
}
