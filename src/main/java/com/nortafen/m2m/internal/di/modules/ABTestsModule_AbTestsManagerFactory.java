package com.nortafen.m2m.internal.di.modules;

import com.nortafen.m2m.internal.analytics.abTests.AbTestsManager;
import com.nortafen.m2m.internal.data.LocalData;

import kc.b_2;

import td.a_2;

/**
 * Builds an AbTestsManager from a LocalData source. The module and dataProvider are final.
 */
public final class ABTestsModule_AbTestsManagerFactory
    implements a_2 {

    private final ABTestsModule module;

    private final a_2 dataProvider;

    public ABTestsModule_AbTestsManagerFactory( ABTestsModule module,
        a_2 dataProvider ) {
        this.module = module;
        this.dataProvider = dataProvider;
    }

    public static AbTestsManager provideAbTestsManager( ABTestsModule module, LocalData data ) {
        // The result goes through b_2.c before the cast.
        return (AbTestsManager) b_2.c( module.createAbTestsManager( data ) );
    }

    public static ABTestsModule_AbTestsManagerFactory create( ABTestsModule module,
        a_2 dataProvider ) {
        return new ABTestsModule_AbTestsManagerFactory( module, dataProvider );
    }

    /**
     * Each call fetches LocalData again and builds a new manager.
     */
    @Override public AbTestsManager get() {
        return provideAbTestsManager( module, (LocalData) dataProvider.get() );
    }
}
