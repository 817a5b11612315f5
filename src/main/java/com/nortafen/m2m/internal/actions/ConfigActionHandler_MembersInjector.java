/*
 * Sets the analytics dependency of a ConfigActionHandler; its analytics field must stay
 * package-private for this static setter in the same package to reach it.
 */
package com.nortafen.m2m.internal.actions;

import com.nortafen.m2m.internal.analytics.Analytics;

import javax.inject.Provider;

public final class ConfigActionHandler_MembersInjector  {

  private final Provider analyticsProvider;

  public ConfigActionHandler_MembersInjector(Provider analyticsProvider) {
    this.analyticsProvider = analyticsProvider;
  }

  public static void injectAnalytics(ConfigActionHandler instance, Analytics analytics) {
    instance.analytics = analytics;
  }
}
