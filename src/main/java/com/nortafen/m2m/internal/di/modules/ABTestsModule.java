/*
 * Package-private factory methods that build the AbTest objects from their dependencies. LocalData
 * yields an AbTestsManager, and that manager yields an AbTestsConfigManager. The two test objects
 * each take the manager, a config looked up through the config manager, and Analytics. Each call
 * creates new instances, so whether objects are shared depends on the callers.
 */
package com.nortafen.m2m.internal.di.modules;

import com.nortafen.m2m.internal.analytics.Analytics;
import com.nortafen.m2m.internal.analytics.abTests.AbTestConfig;
import com.nortafen.m2m.internal.analytics.abTests.AbTestsConfigManager;
import com.nortafen.m2m.internal.analytics.abTests.AbTestsManager;
import com.nortafen.m2m.internal.analytics.abTests.tests.AbTestExample;
import com.nortafen.m2m.internal.analytics.abTests.tests.AbTestLocationNotifyNetTask;
import com.nortafen.m2m.internal.data.LocalData;

public class ABTestsModule {

    AbTestsManager createAbTestsManager(LocalData data) {return new AbTestsManager(data);}

    AbTestsConfigManager createAbTestsConfigManager( AbTestsManager manager ){
        return new AbTestsConfigManager( manager );
    }

    AbTestExample createAbTestExample(AbTestsManager manager, AbTestsConfigManager configManager, Analytics analytics ){
        // The key string appears both as the lookup key and inside the fallback AbTestConfig, so
        // renaming one without the other makes the two disagree.
        AbTestConfig config = configManager.getConfig( "example_ab_test", new AbTestConfig( "example_ab_test", 0.5F ) );
        return new AbTestExample( manager, config, analytics );
    }

    AbTestLocationNotifyNetTask createAbTestLocationNotifyNetTask(AbTestsManager manager, AbTestsConfigManager configManager, Analytics analytics ){
        AbTestConfig config = configManager.getConfig( "loc_notify_test", new AbTestConfig( "loc_notify_test", 0.2F ) );
        return new AbTestLocationNotifyNetTask( manager, config, analytics );
    }

}
