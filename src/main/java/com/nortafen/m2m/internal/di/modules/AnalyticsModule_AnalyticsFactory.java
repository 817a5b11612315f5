/*
 * Wraps AnalyticsModule.createAnalytics as a javax.inject.Provider. The module, an
 * AnalyticsProvider Provider and an AbTestsManager Provider are stored at construction. Each get()
 * fetches one of each and passes them through the static provideAnalytics, producing a new
 * Analytics per call. provideAnalytics can also be called directly with objects already in hand.
 */
package com.nortafen.m2m.internal.di.modules;

import com.nortafen.m2m.internal.analytics.Analytics;
import com.nortafen.m2m.internal.analytics.AnalyticsProvider;
import com.nortafen.m2m.internal.analytics.abTests.AbTestsManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AnalyticsModule_AnalyticsFactory
    implements Provider {

    private final AnalyticsModule module;
    private final Provider providerProvider;
    private final Provider managerProvider;

    public AnalyticsModule_AnalyticsFactory( AnalyticsModule module,
        Provider providerProvider,
        Provider managerProvider ) {
        this.module = module;
        this.providerProvider = providerProvider;
        this.managerProvider = managerProvider;
    }

    public static Analytics provideAnalytics( AnalyticsModule module, AnalyticsProvider provider,
        AbTestsManager manager ) {
        // The module's result goes through Preconditions.checkNotNullFromProvides before it is cast to Analytics.
        return (Analytics) Preconditions.checkNotNullFromProvides( module.createAnalytics( provider, manager ) );
    }

    public static AnalyticsModule_AnalyticsFactory create( AnalyticsModule module,
        Provider providerProvider,
        Provider managerProvider ) {
        return new AnalyticsModule_AnalyticsFactory( module, providerProvider, managerProvider );
    }

    @Override public Analytics get() {
        // The arguments are evaluated left to right, so providerProvider.get() runs first; a wrong
        // type from either raw Provider throws ClassCastException before the module runs.
        return provideAnalytics( module, (AnalyticsProvider) providerProvider.get(),
            (AbTestsManager) managerProvider.get() );
    }
}
