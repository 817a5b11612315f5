/*
 * Sets the AnalyticsManager of a PublisherPushActionHandler through its package-private field,
 * which the handler fills only after the engagement check passes.
 */
package com.nortafen.m2m.internal.actions;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;

import javax.inject.Provider;

public final class PublisherPushActionHandler_MembersInjector  {

  private final Provider analyticsProvider;

  public PublisherPushActionHandler_MembersInjector(Provider analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  public static void injectAnalytics(PublisherPushActionHandler instance, AnalyticsManager analytics) {
    instance.analytics = analytics;
  }
}
