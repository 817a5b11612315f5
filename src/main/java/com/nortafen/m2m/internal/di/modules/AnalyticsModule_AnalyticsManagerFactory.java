package com.nortafen.m2m.internal.di.modules;

import com.nortafen.m2m.internal.analytics.Analytics;
import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.data.LocalData;

import kc.b_2;

import td.a_2;

public final class AnalyticsModule_AnalyticsManagerFactory
    implements a_2 {

    private final AnalyticsModule module;
    private final a_2 analyticsProvider;
    private final a_2 dataProvider;

    /**
     * The analytics source comes before the data source, and create() follows the same order.
     */
    public AnalyticsModule_AnalyticsManagerFactory( AnalyticsModule module,
        a_2 analyticsProvider, a_2 dataProvider ) {
        this.module = module;
        this.analyticsProvider = analyticsProvider;
        this.dataProvider = dataProvider;
    }

    public static AnalyticsManager provideAnalyticsManager( AnalyticsModule module,
        Analytics analytics, LocalData data ) {
        // The module's result goes through b_2.c before it is cast to AnalyticsManager.
        return (AnalyticsManager) b_2.c( module.createAnalyticsManager( analytics, data ) );
    }

    public static AnalyticsModule_AnalyticsManagerFactory create( AnalyticsModule module,
        a_2 analyticsProvider, a_2 dataProvider ) {
        return new AnalyticsModule_AnalyticsManagerFactory( module, analyticsProvider, dataProvider );
    }

    /**
     * Each call fetches Analytics and LocalData again and the module builds a new
     * AnalyticsManager.
     */
    @Override public AnalyticsManager get() {
        return provideAnalyticsManager( module, (Analytics) analyticsProvider.get(), (LocalData) dataProvider.get() );
    }
}
