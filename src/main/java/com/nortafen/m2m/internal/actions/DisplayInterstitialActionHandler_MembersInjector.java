package com.nortafen.m2m.internal.actions;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;

import td.a_2;

public final class DisplayInterstitialActionHandler_MembersInjector  {

  private final a_2 analyticsProvider;

  public DisplayInterstitialActionHandler_MembersInjector(a_2 analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * Sets the package-private field directly, which is why that field is not private.
   */
  public static void injectAnalytics(DisplayInterstitialActionHandler instance, AnalyticsManager analytics) {
    instance.analytics = analytics;
  }
}
