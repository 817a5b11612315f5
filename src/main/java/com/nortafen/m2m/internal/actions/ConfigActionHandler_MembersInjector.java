package com.nortafen.m2m.internal.actions;

import com.nortafen.m2m.internal.analytics.Analytics;

import td.a_2;

public final class ConfigActionHandler_MembersInjector  {

  private final a_2 analyticsProvider;

  public ConfigActionHandler_MembersInjector(a_2 analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * Sets the package-private field directly, which is why that field is not private.
   */
  public static void injectAnalytics(ConfigActionHandler instance, Analytics analytics) {
    instance.analytics = analytics;
  }
}
