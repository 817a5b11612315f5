/*
 * Holder for one AnalyticsManager that its members injector sets and callers read through the
 * getter; the field is null before injection.
 */
package com.nortafen.m2m.internal.di;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;

public class M2MServiceUtilDependencies {

    AnalyticsManager analyticsManager;

    public M2MServiceUtilDependencies() { }

    public AnalyticsManager getAnalyticsManager() { return analyticsManager; }
}
