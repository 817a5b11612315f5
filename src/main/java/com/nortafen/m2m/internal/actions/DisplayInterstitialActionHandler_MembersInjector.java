/*
 * Sets the AnalyticsManager of a DisplayInterstitialActionHandler through its package-private
 * field, which the handler fills only on the expired-engagement path.
 */
package com.nortafen.m2m.internal.actions;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;

import javax.inject.Provider;

public final class DisplayInterstitialActionHandler_MembersInjector  {

  private final Provider analyticsProvider;

  public DisplayInterstitialActionHandler_MembersInjector(Provider analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  public static void injectAnalytics(DisplayInterstitialActionHandler instance, AnalyticsManager analytics) {
    instance.analytics = analytics;
  }
}
