package com.nortafen.m2m.internal.di.modules;

import android.content.Context;

import com.nortafen.m2m.internal.analytics.yandex.YandexMetricaAnalyticsProvider;
import com.nortafen.m2m.internal.data.LocalData;
import com.nortafen.m2m.internal.util.ConnectivityUtils;
import com.nortafen.m2m.internal.util.DebugUtils;

import checks.NullChecks;

import providers.ValueProvider;

/**
 * Holds no cached instance, so every get() asks the module for a new provider; any sharing of one
 * instance has to come from the module or from whatever wraps this factory.
 */
public final class AnalyticsModule_YandexMetricaAnalyticsProviderFactory implements ValueProvider {
    private final AnalyticsModule module;
    private final ValueProvider<Context> contextProvider;
    private final ValueProvider<LocalData> localDataProvider;
    private final ValueProvider<ConnectivityUtils> connectivityProvider;
    private final ValueProvider<DebugUtils> debugUtilsProvider;

    public AnalyticsModule_YandexMetricaAnalyticsProviderFactory(AnalyticsModule module,
                                                                 ValueProvider<Context> contextProvider,
                                                                 ValueProvider<LocalData> localDataProvider,
                                                                 ValueProvider<ConnectivityUtils> connectivityProvider,
                                                                 ValueProvider<DebugUtils> debugUtilsProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.localDataProvider = localDataProvider;
        this.connectivityProvider = connectivityProvider;
        this.debugUtilsProvider = debugUtilsProvider;
    }

    public static AnalyticsModule_YandexMetricaAnalyticsProviderFactory create(
            AnalyticsModule module, ValueProvider<Context> contextProvider,
            ValueProvider<LocalData> localDataProvider,
            ValueProvider<ConnectivityUtils> connectivityProvider,
            ValueProvider<DebugUtils> debugUtilsProvider) {
        return new AnalyticsModule_YandexMetricaAnalyticsProviderFactory(
                module, contextProvider, localDataProvider, connectivityProvider, debugUtilsProvider);
    }

    /**
     * Static so that code which already holds the dependencies can build the provider without a
     * factory instance.
     */
    public static YandexMetricaAnalyticsProvider provideYandexMetricaAnalyticsProvider(
            AnalyticsModule instance, Context context, LocalData localData,
            ConnectivityUtils connectivityUtils, DebugUtils debugUtils) {
        return NullChecks.checkNotNull(instance.yandexMetricaAnalyticsProvider(context, localData, connectivityUtils, debugUtils)
        );
    }

    @Override
    public YandexMetricaAnalyticsProvider get() {
        // The four dependencies are resolved here on each call rather than in the constructor, so
        // their providers may still be unready when this factory is built.
        return provideYandexMetricaAnalyticsProvider(
                module, contextProvider.get(), localDataProvider.get(),
                connectivityProvider.get(), debugUtilsProvider.get());
    }
}
