/*
 * Wraps ABTestsModule.createAbTestExample as a javax.inject.Provider. The module and three
 * dependency Providers are stored at construction. Each get() asks those Providers for an
 * AbTestsManager, an AbTestsConfigManager and an Analytics, and passes them to the static
 * provideAbTestExample, so every call yields a new AbTestExample. The Providers are raw, so one
 * returning the wrong type fails with a ClassCastException at its cast.
 */
package com.nortafen.m2m.internal.di.modules;

import com.nortafen.m2m.internal.analytics.Analytics;
import com.nortafen.m2m.internal.analytics.abTests.AbTestsConfigManager;
import com.nortafen.m2m.internal.analytics.abTests.AbTestsManager;
import com.nortafen.m2m.internal.analytics.abTests.tests.AbTestExample;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ABTestsModule_AbTestExampleFactory
    implements Provider {

    private ABTestsModule module;
    private Provider managerProvider;
    private Provider configManagerProvider;
    private Provider analyticsProvider;

    public ABTestsModule_AbTestExampleFactory( ABTestsModule module, Provider managerProvider,
        Provider configManagerProvider, Provider analyticsProvider ) {
        this.module = module;
        this.managerProvider = managerProvider;
        this.configManagerProvider = configManagerProvider;
        this.analyticsProvider = analyticsProvider;
    }

    /**
     * Builds the test through the module. The result goes through Preconditions.checkNotNullFromProvides before it is cast to
     * AbTestExample.
     */
    public static AbTestExample provideAbTestExample( ABTestsModule module, AbTestsManager manager,
        AbTestsConfigManager configManager, Analytics analytics ) {
        return (AbTestExample) Preconditions.checkNotNullFromProvides( module.createAbTestExample( manager, configManager, analytics ) );
    }

    /**
     * Java evaluates the arguments left to right, so managerProvider.get() runs before
     * configManagerProvider.get() and analyticsProvider.get().
     */
    @Override public AbTestExample get() {
        return provideAbTestExample( module, (AbTestsManager) managerProvider.get(),
            (AbTestsConfigManager) configManagerProvider.get(), (Analytics) analyticsProvider.get() );
    }
}
