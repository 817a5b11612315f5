/*
 * Assigns the AnalyticsManager to a client's package-visible analyticsManager field, which the
 * client's tracking calls read.
 */
package com.nortafen.m2m.internal.webview;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;

public final class M2MWebViewClient_MembersInjector {
  public static void injectAnalyticsManager(
      M2MWebViewClient instance, AnalyticsManager analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }
}
