/*
 * Wraps ABTestsModule.createAbTestsConfigManager as a javax.inject.Provider over one stored
 * AbTestsManager Provider. Each get() takes a manager from that Provider and returns a new
 * AbTestsConfigManager built on it. Whether two calls share a manager depends on the Provider
 * passed in.
 */
package com.nortafen.m2m.internal.di.modules;

import com.nortafen.m2m.internal.analytics.abTests.AbTestsConfigManager;
import com.nortafen.m2m.internal.analytics.abTests.AbTestsManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ABTestsModule_AbTestsConfigManagerFactory
    implements Provider {

    private final ABTestsModule module;

    private final Provider managerProvider;

    public ABTestsModule_AbTestsConfigManagerFactory( ABTestsModule module,
        Provider managerProvider ) {
        this.module = module;
        this.managerProvider = managerProvider;
    }

    public static AbTestsConfigManager provideAbTestsConfigManager( ABTestsModule module,
        AbTestsManager manager ) {
        // The module's result goes through Preconditions.checkNotNullFromProvides before it is cast to AbTestsConfigManager.
        return (AbTestsConfigManager) Preconditions.checkNotNullFromProvides( module.createAbTestsConfigManager( manager ) );
    }

    public static ABTestsModule_AbTestsConfigManagerFactory create( ABTestsModule module,
        Provider managerProvider ) {
        return new ABTestsModule_AbTestsConfigManagerFactory( module, managerProvider );
    }

    /**
     * The cast is needed because managerProvider is raw; any other object type throws
     * ClassCastException here.
     */
    @Override public AbTestsConfigManager get() {
        return provideAbTestsConfigManager( module, (AbTestsManager) managerProvider.get() );
    }
}
