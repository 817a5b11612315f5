/*
 * Assigns an AnalyticsManager straight into the package-visible analyticsManager field of a
 * LocationUpdatedHandler, with no null check.
 */
package com.nortafen.m2m.internal.geofence;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;

public final class LocationUpdatedHandler_MembersInjector {
  public static void injectAnalyticsManager(LocationUpdatedHandler instance,
      AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }
}
