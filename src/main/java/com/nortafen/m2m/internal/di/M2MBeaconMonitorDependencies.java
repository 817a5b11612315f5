/*
 * Holder whose two package-private fields are set from outside the class, by its members injector,
 * and then read through the getters. Both fields stay null until that injection has run.
 */
package com.nortafen.m2m.internal.di;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.analytics.abTests.AbTestsConfigManager;

public class M2MBeaconMonitorDependencies {
    AnalyticsManager analyticsManager;

    AbTestsConfigManager abTestsConfigManager;

    public M2MBeaconMonitorDependencies() { }

    public AbTestsConfigManager getAbTestsConfigManager() { return abTestsConfigManager; }

    public AnalyticsManager getAnalyticsManager() { return analyticsManager; }
}
