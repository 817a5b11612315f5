/*
 * Builds a YandexMetricaAnalyticsProvider on demand. It pulls a Context, LocalData,
 * ConnectivityUtils and DebugUtils from their own providers and hands them to the
 * AnalyticsModule's yandexMetricaAnalyticsProvider method. The static create method wires the
 * module and the providers into one instance. Each later get call resolves every dependency again
 * and delegates to the static provide method, which rejects a null result. Nothing is cached here,
 * so whether callers share one object depends on the providers passed in and on the module method.
 */
package com.nortafen.m2m.internal.di.modules;

import android.content.Context;

import com.nortafen.m2m.internal.analytics.yandex.YandexMetricaAnalyticsProvider;
import com.nortafen.m2m.internal.data.LocalData;
import com.nortafen.m2m.internal.util.ConnectivityUtils;
import com.nortafen.m2m.internal.util.DebugUtils;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AnalyticsModule_YandexMetricaAnalyticsProviderFactory implements Provider {
    private final AnalyticsModule module;
    private final Provider<Context> contextProvider;
    private final Provider<LocalData> localDataProvider;
    private final Provider<ConnectivityUtils> connectivityProvider;
    private final Provider<DebugUtils> debugUtilsProvider;

    /**
     * Only stores the providers without calling them, so no dependency is resolved until get runs.
     */
    public AnalyticsModule_YandexMetricaAnalyticsProviderFactory(AnalyticsModule module,
                                                                 Provider<Context> contextProvider,
                                                                 Provider<LocalData> localDataProvider,
                                                                 Provider<ConnectivityUtils> connectivityProvider,
                                                                 Provider<DebugUtils> debugUtilsProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.localDataProvider = localDataProvider;
        this.connectivityProvider = connectivityProvider;
        this.debugUtilsProvider = debugUtilsProvider;
    }

    public static AnalyticsModule_YandexMetricaAnalyticsProviderFactory create(
            AnalyticsModule module, Provider<Context> contextProvider,
            Provider<LocalData> localDataProvider,
            Provider<ConnectivityUtils> connectivityProvider,
            Provider<DebugUtils> debugUtilsProvider) {
        return new AnalyticsModule_YandexMetricaAnalyticsProviderFactory(
                module, contextProvider, localDataProvider, connectivityProvider, debugUtilsProvider);
    }

    /**
     * Can be called without a factory instance; Dagger's checkNotNullFromProvides throws
     * NullPointerException if the module method returns null, so null never reaches an injection
     * site.
     */
    public static YandexMetricaAnalyticsProvider provideYandexMetricaAnalyticsProvider(
            AnalyticsModule instance, Context context, LocalData localData,
            ConnectivityUtils connectivityUtils, DebugUtils debugUtils) {
        return Preconditions.checkNotNullFromProvides(instance.yandexMetricaAnalyticsProvider(context, localData, connectivityUtils, debugUtils)
        );
    }

    @Override
    public YandexMetricaAnalyticsProvider get() {
        // Each of the four providers is queried once per call, in parameter order, before the
        // module method runs.
        return provideYandexMetricaAnalyticsProvider(
                module, contextProvider.get(), localDataProvider.get(),
                connectivityProvider.get(), debugUtilsProvider.get());
    }
}
