/*
 * Wraps ABTestsModule.createAbTestsManager as a javax.inject.Provider over a stored LocalData
 * Provider. Each get() fetches a LocalData and returns a new AbTestsManager built from it. The
 * static provideAbTestsManager does the same for a caller that already holds the LocalData.
 */
package com.nortafen.m2m.internal.di.modules;

import com.nortafen.m2m.internal.analytics.abTests.AbTestsManager;
import com.nortafen.m2m.internal.data.LocalData;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ABTestsModule_AbTestsManagerFactory
    implements Provider {

    private final ABTestsModule module;

    private final Provider dataProvider;

    public ABTestsModule_AbTestsManagerFactory( ABTestsModule module,
        Provider dataProvider ) {
        this.module = module;
        this.dataProvider = dataProvider;
    }

    public static AbTestsManager provideAbTestsManager( ABTestsModule module, LocalData data ) {
        // The result goes through Preconditions.checkNotNullFromProvides before the cast.
        return (AbTestsManager) Preconditions.checkNotNullFromProvides( module.createAbTestsManager( data ) );
    }

    public static ABTestsModule_AbTestsManagerFactory create( ABTestsModule module,
        Provider dataProvider ) {
        return new ABTestsModule_AbTestsManagerFactory( module, dataProvider );
    }

    @Override public AbTestsManager get() {
        // Nothing here checks the LocalData for null; only the module's result is checked.
        return provideAbTestsManager( module, (LocalData) dataProvider.get() );
    }
}
