/*
 * Assigns an AnalyticsManager to an M2MServiceUtilDependencies holder. It sits in the same
 * package, which lets it write the package-private field directly.
 */
package com.nortafen.m2m.internal.di;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;

public final class M2MServiceUtilDependencies_MembersInjector {

    public static void injectAnalyticsManager(M2MServiceUtilDependencies instance, AnalyticsManager analyticsManager) {
        instance.analyticsManager = analyticsManager;
    }

}
