/*
 * Wraps AnalyticsModule.createAnalyticsManager as a javax.inject.Provider. It stores the module
 * plus Providers for Analytics and LocalData. Each get() takes one object from each and returns a
 * new AnalyticsManager through the static provideAnalyticsManager. That static method can also be
 * called directly by code that already holds an Analytics and a LocalData.
 */
package com.nortafen.m2m.internal.di.modules;

import com.nortafen.m2m.internal.analytics.Analytics;
import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.data.LocalData;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AnalyticsModule_AnalyticsManagerFactory
    implements Provider {

    private final AnalyticsModule module;
    private final Provider analyticsProvider;
    private final Provider dataProvider;

    public AnalyticsModule_AnalyticsManagerFactory( AnalyticsModule module,
        Provider analyticsProvider, Provider dataProvider ) {
        this.module = module;
        this.analyticsProvider = analyticsProvider;
        this.dataProvider = dataProvider;
    }

    public static AnalyticsManager provideAnalyticsManager( AnalyticsModule module,
        Analytics analytics, LocalData data ) {
        // The module's result goes through Preconditions.checkNotNullFromProvides before it is cast to AnalyticsManager.
        return (AnalyticsManager) Preconditions.checkNotNullFromProvides( module.createAnalyticsManager( analytics, data ) );
    }

    public static AnalyticsModule_AnalyticsManagerFactory create( AnalyticsModule module,
        Provider analyticsProvider, Provider dataProvider ) {
        return new AnalyticsModule_AnalyticsManagerFactory( module, analyticsProvider, dataProvider );
    }

    @Override public AnalyticsManager get() {
        // Only the returned AnalyticsManager is checked for null; the Analytics and LocalData go
        // to the module as the Providers return them, after the casts.
        return provideAnalyticsManager( module, (Analytics) analyticsProvider.get(), (LocalData) dataProvider.get() );
    }
}
