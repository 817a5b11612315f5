package com.nortafen.m2m.internal.di.modules;

import com.nortafen.m2m.internal.analytics.Analytics;
import com.nortafen.m2m.internal.analytics.AnalyticsProvider;
import com.nortafen.m2m.internal.analytics.abTests.AbTestsManager;

import kc.b_2;

import td.a_2;

public final class AnalyticsModule_AnalyticsFactory
    implements a_2 {

    private final AnalyticsModule module;
    private final a_2 providerProvider;
    private final a_2 managerProvider;

    /**
     * Takes the module plus one source per dependency. The order is the provider first, then the
     * AB test manager.
     */
    public AnalyticsModule_AnalyticsFactory( AnalyticsModule module,
        a_2 providerProvider,
        a_2 managerProvider ) {
        this.module = module;
        this.providerProvider = providerProvider;
        this.managerProvider = managerProvider;
    }

    public static Analytics provideAnalytics( AnalyticsModule module, AnalyticsProvider provider,
        AbTestsManager manager ) {
        // The module's result goes through b_2.c before it is cast to Analytics.
        return (Analytics) b_2.c( module.createAnalytics( provider, manager ) );
    }

    public static AnalyticsModule_AnalyticsFactory create( AnalyticsModule module,
        a_2 providerProvider,
        a_2 managerProvider ) {
        return new AnalyticsModule_AnalyticsFactory( module, providerProvider, managerProvider );
    }

    /**
     * Each call fetches both dependencies again and builds a new Analytics, so no instance is kept
     * here.
     */
    @Override public Analytics get() {
        return provideAnalytics( module, (AnalyticsProvider) providerProvider.get(),
            (AbTestsManager) managerProvider.get() );
    }
}
