/*
 * Assigns the given AnalyticsManager to an M2MWebView's package-visible analytics field.
 */
package com.nortafen.m2m.internal.webview;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;

public final class M2MWebView_MembersInjector {
  public static void injectAnalytics(M2MWebView instance, AnalyticsManager analytics) {
    instance.analytics = analytics;
  }
}
