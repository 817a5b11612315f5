package com.nortafen.m2m.internal.di.modules;

import com.nortafen.m2m.internal.analytics.Analytics;
import com.nortafen.m2m.internal.analytics.abTests.AbTestsConfigManager;
import com.nortafen.m2m.internal.analytics.abTests.AbTestsManager;
import com.nortafen.m2m.internal.analytics.abTests.tests.AbTestLocationNotifyNetTask;

import kc.b_2;

import td.a_2;

/**
 * Builds an AbTestLocationNotifyNetTask through ABTestsModule. The module and the three a_2 fields
 * are fixed at construction and never reassigned.
 */
public final class ABTestsModule_AbTestLocationNotifyNetTaskFactory
    implements a_2 {

    private final ABTestsModule module;
    private final a_2 managerProvider;
    private final a_2 configManagerProvider;
    private final a_2 analyticsProvider;

    public ABTestsModule_AbTestLocationNotifyNetTaskFactory( ABTestsModule module,
        a_2 managerProvider,
        a_2 configManagerProvider,
        a_2 analyticsProvider ) {
        this.module = module;
        this.managerProvider = managerProvider;
        this.configManagerProvider = configManagerProvider;
        this.analyticsProvider = analyticsProvider;
    }

    /**
     * Static path that needs no factory instance. The module's result goes through b_2.c before it
     * is cast.
     */
    public static AbTestLocationNotifyNetTask provideAbTestLocationNotifyNetTask( ABTestsModule module,
        AbTestsManager manager, AbTestsConfigManager configManager, Analytics analytics ) {
        return (AbTestLocationNotifyNetTask) b_2.c(
            module.createAbTestLocationNotifyNetTask( manager, configManager, analytics ) );
    }

    /**
     * Static counterpart to the constructor, with the same argument order.
     */
    public static ABTestsModule_AbTestLocationNotifyNetTaskFactory create( ABTestsModule module,
        a_2 managerProvider,
        a_2 configManagerProvider,
        a_2 analyticsProvider ) {
        return new ABTestsModule_AbTestLocationNotifyNetTaskFactory( module, managerProvider, configManagerProvider,
            analyticsProvider );
    }

    /**
     * No instance is cached here. Each call fetches all three dependencies again and the module
     * builds a new task.
     */
    @Override public AbTestLocationNotifyNetTask get() {
        return provideAbTestLocationNotifyNetTask( module, (AbTestsManager) managerProvider.get(),
            (AbTestsConfigManager) configManagerProvider.get(), (Analytics) analyticsProvider.get() );
    }
}
