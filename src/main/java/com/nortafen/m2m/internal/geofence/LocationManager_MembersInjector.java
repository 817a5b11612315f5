package com.nortafen.m2m.internal.geofence;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;

/**
 * Sets the injected analytics field on a LocationManager instance.
 */
public final class LocationManager_MembersInjector {
  public static void injectAnalytics(LocationManager instance, AnalyticsManager analytics) {
    instance.analytics = analytics;
  }
}
