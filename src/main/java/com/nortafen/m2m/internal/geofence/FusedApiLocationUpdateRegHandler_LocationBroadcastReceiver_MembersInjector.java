/*
 * Assigns a supplied AnalyticsManager to a LocationBroadcastReceiver's package-visible analytics
 * field, which onReceive checks before tracking.
 */
package com.nortafen.m2m.internal.geofence;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;

public final class FusedApiLocationUpdateRegHandler_LocationBroadcastReceiver_MembersInjector {
  public static void injectAnalytics(FusedApiLocationUpdateRegHandler.LocationBroadcastReceiver instance,
      AnalyticsManager analytics) {
    instance.analytics = analytics;
  }
}
