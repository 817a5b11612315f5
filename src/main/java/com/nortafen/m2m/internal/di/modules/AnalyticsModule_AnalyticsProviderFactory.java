package com.nortafen.m2m.internal.di.modules;

import android.content.Context;

import com.nortafen.m2m.internal.analytics.AnalyticsProvider;
import com.nortafen.m2m.internal.data.LocalData;
import com.nortafen.m2m.internal.util.ConnectivityUtils;
import com.nortafen.m2m.internal.util.DebugUtils;

import kc.b_2;

import td.a_2;

public final class AnalyticsModule_AnalyticsProviderFactory
    implements a_2 {

    private final AnalyticsModule module;

    private final a_2 contextProvider;

    private final a_2 dataProvider;

    private final a_2 connectivityUtilsProvider;

    private final a_2 debugUtilsProvider;

    /**
     * Four dependency sources, in the order context, data, connectivity, debug. This order must
     * match create() and provideAnalyticsProvider.
     */
    public AnalyticsModule_AnalyticsProviderFactory( AnalyticsModule module,
        a_2 contextProvider, a_2 dataProvider,
        a_2 connectivityUtilsProvider,
        a_2 debugUtilsProvider ) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.dataProvider = dataProvider;
        this.connectivityUtilsProvider = connectivityUtilsProvider;
        this.debugUtilsProvider = debugUtilsProvider;
    }

    public static AnalyticsProvider provideAnalyticsProvider( AnalyticsModule module,
        Context context, LocalData data, ConnectivityUtils connectivityUtils,
        DebugUtils debugUtils ) {
        // The module's result goes through b_2.c before it is cast to AnalyticsProvider.
        return (AnalyticsProvider) b_2.c(
            module.createAnalyticsProvider( context, data, connectivityUtils, debugUtils ) );
    }

    /**
     * Static counterpart to the constructor. Its arguments keep the same order.
     */
    public static AnalyticsModule_AnalyticsProviderFactory create( AnalyticsModule module,
        a_2 contextProvider, a_2 dataProvider,
        a_2 connectivityUtilsProvider,
        a_2 debugUtilsProvider ) {
        return new AnalyticsModule_AnalyticsProviderFactory( module, contextProvider, dataProvider,
            connectivityUtilsProvider, debugUtilsProvider );
    }

    /**
     * Each call fetches all four dependencies again and builds a new AnalyticsProvider, so nothing
     * is cached here.
     */
    @Override public AnalyticsProvider get() {
        return provideAnalyticsProvider( module, (Context) contextProvider.get(), (LocalData) dataProvider.get(),
            (ConnectivityUtils) connectivityUtilsProvider.get(), (DebugUtils) debugUtilsProvider.get() );
    }
}
