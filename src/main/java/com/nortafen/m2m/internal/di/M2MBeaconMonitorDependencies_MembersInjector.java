/*
 * Writes the two package-private fields of an M2MBeaconMonitorDependencies instance. The component
 * calls both methods when it injects that holder, so the holder's getters then return exactly what
 * was passed here. Neither method checks its arguments for null.
 */
package com.nortafen.m2m.internal.di;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.analytics.abTests.AbTestsConfigManager;

public final class M2MBeaconMonitorDependencies_MembersInjector {
    public static void injectAnalyticsManager(M2MBeaconMonitorDependencies instance, AnalyticsManager analyticsManager) {
        instance.analyticsManager = analyticsManager;
    }

    public static void injectAbTestsConfigManager(M2MBeaconMonitorDependencies instance, AbTestsConfigManager abTestsConfigManager) {
        instance.abTestsConfigManager = abTestsConfigManager;
    }
}
