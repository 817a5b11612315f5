/*
 * Assigns the given analytics manager straight into a NotificationActionService's package-visible
 * field, so its tracking calls have a target.
 */
package com.nortafen.m2m.internal.services;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;

public final class NotificationActionService_MembersInjector {
  public static void injectAnalyticsManager(
      NotificationActionService instance, AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }
}
