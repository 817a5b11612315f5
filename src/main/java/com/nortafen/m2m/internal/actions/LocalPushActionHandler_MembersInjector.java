/*
 * Sets the AnalyticsManager of a LocalPushActionHandler through its package-private field; the
 * handler requests injection whenever that field is still null.
 */
package com.nortafen.m2m.internal.actions;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;

import javax.inject.Provider;

public final class LocalPushActionHandler_MembersInjector  {

  private final Provider analyticsProvider;

  public LocalPushActionHandler_MembersInjector(Provider analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  public static void injectAnalytics(LocalPushActionHandler instance, AnalyticsManager analytics) {
    instance.analytics = analytics;
  }
}
