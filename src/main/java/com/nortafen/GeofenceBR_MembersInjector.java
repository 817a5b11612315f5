/*
 * Static setters that write GeofenceBR's package-visible injected fields directly, which is why
 * those fields are not private and this class sits in their package.
 */
package com.nortafen;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;

import javax.inject.Provider;

/**
 * Sets the injected fields on a GeofenceBR instance.
 */
public final class GeofenceBR_MembersInjector {
  public static void injectAnalytics(GeofenceBR instance, AnalyticsManager analytics) {
    instance.analytics = analytics;
  }

  public static void injectAbTestProvider(GeofenceBR instance, Provider abTestProvider) {
    instance.abTestProvider = abTestProvider;
  }
}
