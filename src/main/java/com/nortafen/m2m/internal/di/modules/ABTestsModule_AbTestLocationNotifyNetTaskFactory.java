/*
 * Wraps ABTestsModule.createAbTestLocationNotifyNetTask as a javax.inject.Provider. A factory
 * comes from create or the constructor. Its get() pulls an AbTestsManager, an AbTestsConfigManager
 * and an Analytics from the stored Providers and hands them, with the module, to the static
 * provide method. That method returns a new AbTestLocationNotifyNetTask each time. Callers that
 * already hold the three objects can call the static method directly and skip the Providers.
 */
package com.nortafen.m2m.internal.di.modules;

import com.nortafen.m2m.internal.analytics.Analytics;
import com.nortafen.m2m.internal.analytics.abTests.AbTestsConfigManager;
import com.nortafen.m2m.internal.analytics.abTests.AbTestsManager;
import com.nortafen.m2m.internal.analytics.abTests.tests.AbTestLocationNotifyNetTask;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds an AbTestLocationNotifyNetTask through ABTestsModule. The module and the three Provider fields
 * are fixed at construction and never reassigned.
 */
public final class ABTestsModule_AbTestLocationNotifyNetTaskFactory
    implements Provider {

    private final ABTestsModule module;
    private final Provider managerProvider;
    private final Provider configManagerProvider;
    private final Provider analyticsProvider;

    public ABTestsModule_AbTestLocationNotifyNetTaskFactory( ABTestsModule module,
        Provider managerProvider,
        Provider configManagerProvider,
        Provider analyticsProvider ) {
        this.module = module;
        this.managerProvider = managerProvider;
        this.configManagerProvider = configManagerProvider;
        this.analyticsProvider = analyticsProvider;
    }

    /**
     * Static path that needs no factory instance. The module's result goes through Preconditions.checkNotNullFromProvides before it
     * is cast.
     */
    public static AbTestLocationNotifyNetTask provideAbTestLocationNotifyNetTask( ABTestsModule module,
        AbTestsManager manager, AbTestsConfigManager configManager, Analytics analytics ) {
        return (AbTestLocationNotifyNetTask) Preconditions.checkNotNullFromProvides(
            module.createAbTestLocationNotifyNetTask( manager, configManager, analytics ) );
    }

    /**
     * Same as calling the constructor; it checks nothing, so a null module or Provider only
     * surfaces as an exception when get() runs.
     */
    public static ABTestsModule_AbTestLocationNotifyNetTaskFactory create( ABTestsModule module,
        Provider managerProvider,
        Provider configManagerProvider,
        Provider analyticsProvider ) {
        return new ABTestsModule_AbTestLocationNotifyNetTaskFactory( module, managerProvider, configManagerProvider,
            analyticsProvider );
    }

    /**
     * The casts are needed because the Providers are raw; a Provider yielding another type throws
     * ClassCastException here, before the module is called.
     */
    @Override public AbTestLocationNotifyNetTask get() {
        return provideAbTestLocationNotifyNetTask( module, (AbTestsManager) managerProvider.get(),
            (AbTestsConfigManager) configManagerProvider.get(), (Analytics) analyticsProvider.get() );
    }
}
