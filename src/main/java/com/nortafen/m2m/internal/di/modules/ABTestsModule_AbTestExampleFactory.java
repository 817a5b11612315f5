package com.nortafen.m2m.internal.di.modules;

import com.nortafen.m2m.internal.analytics.Analytics;
import com.nortafen.m2m.internal.analytics.abTests.AbTestsConfigManager;
import com.nortafen.m2m.internal.analytics.abTests.AbTestsManager;
import com.nortafen.m2m.internal.analytics.abTests.tests.AbTestExample;

import kc.b_2;

import td.a_2;

public final class ABTestsModule_AbTestExampleFactory
    implements a_2 {

    private ABTestsModule module;
    private a_2 managerProvider;
    private a_2 configManagerProvider;
    private a_2 analyticsProvider;

    /**
     * Builds the test through the module. The result goes through b_2.c before it is cast to
     * AbTestExample.
     */
    public static AbTestExample provideAbTestExample( ABTestsModule module, AbTestsManager manager,
        AbTestsConfigManager configManager, Analytics analytics ) {
        return (AbTestExample) b_2.c( module.createAbTestExample( manager, configManager, analytics ) );
    }

    /**
     * Calls get() on all three provider fields each time, then builds a new test through the
     * module.
     */
    @Override public AbTestExample get() {
        return provideAbTestExample( module, (AbTestsManager) managerProvider.get(),
            (AbTestsConfigManager) configManagerProvider.get(), (Analytics) analyticsProvider.get() );
    }
}
