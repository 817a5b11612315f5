/*
 * Wraps AnalyticsModule.createAnalyticsProvider as a javax.inject.Provider over four stored
 * Providers for a Context, LocalData, ConnectivityUtils and DebugUtils. Each get() fetches all
 * four in that order, and the static provideAnalyticsProvider builds a new AnalyticsProvider from
 * them. The instances a result receives depend on what those Providers return. With the AppModule
 * factories as inputs, LocalData, ConnectivityUtils and DebugUtils are new on each call, while the
 * Context is the module's stored one.
 */
package com.nortafen.m2m.internal.di.modules;

import android.content.Context;

import com.nortafen.m2m.internal.analytics.AnalyticsProvider;
import com.nortafen.m2m.internal.data.LocalData;
import com.nortafen.m2m.internal.util.ConnectivityUtils;
import com.nortafen.m2m.internal.util.DebugUtils;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AnalyticsModule_AnalyticsProviderFactory
    implements Provider {

    private final AnalyticsModule module;

    private final Provider contextProvider;

    private final Provider dataProvider;

    private final Provider connectivityUtilsProvider;

    private final Provider debugUtilsProvider;

    /**
     * The parameter order is Context, LocalData, ConnectivityUtils, DebugUtils; all four are raw
     * Providers, so swapping two compiles and only fails as a ClassCastException when get() runs.
     */
    public AnalyticsModule_AnalyticsProviderFactory( AnalyticsModule module,
        Provider contextProvider, Provider dataProvider,
        Provider connectivityUtilsProvider,
        Provider debugUtilsProvider ) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.dataProvider = dataProvider;
        this.connectivityUtilsProvider = connectivityUtilsProvider;
        this.debugUtilsProvider = debugUtilsProvider;
    }

    public static AnalyticsProvider provideAnalyticsProvider( AnalyticsModule module,
        Context context, LocalData data, ConnectivityUtils connectivityUtils,
        DebugUtils debugUtils ) {
        // The module's result goes through Preconditions.checkNotNullFromProvides before it is cast to AnalyticsProvider.
        return (AnalyticsProvider) Preconditions.checkNotNullFromProvides(
            module.createAnalyticsProvider( context, data, connectivityUtils, debugUtils ) );
    }

    public static AnalyticsModule_AnalyticsProviderFactory create( AnalyticsModule module,
        Provider contextProvider, Provider dataProvider,
        Provider connectivityUtilsProvider,
        Provider debugUtilsProvider ) {
        return new AnalyticsModule_AnalyticsProviderFactory( module, contextProvider, dataProvider,
            connectivityUtilsProvider, debugUtilsProvider );
    }

    @Override public AnalyticsProvider get() {
        return provideAnalyticsProvider( module, (Context) contextProvider.get(), (LocalData) dataProvider.get(),
            (ConnectivityUtils) connectivityUtilsProvider.get(), (DebugUtils) debugUtilsProvider.get() );
    }
}
