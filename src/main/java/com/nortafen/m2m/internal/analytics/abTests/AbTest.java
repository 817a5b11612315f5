package com.nortafen.m2m.internal.analytics.abTests;

import com.nortafen.m2m.internal.analytics.Analytics;
import com.nortafen.m2m.internal.analytics.AnalyticsUserParameters;

/**
 * An A/B test: the user is put once in the "test" or "control" group (kept in LocalData), and the
 * group goes out with the analytics user parameters.
 */
public abstract class AbTest {
    protected final AbTestConfig config;
    private final String group;

    protected AbTest(AbTestsManager manager, AbTestConfig config, Analytics analytics) {
        this.config = config;
        this.group = manager.groupOf(config);
        manager.register(this);
        AnalyticsUserParameters parameters = analytics.getUserParameters();
        parameters.put(config.name, group);
        analytics.setUserParameters(parameters);
    }

    public String getName() {
        return config.name;
    }

    public boolean isInTestGroup() {
        return AbTestsManager.GROUP_TEST.equals(group);
    }

    /**
     * Called for each tracked analytics event.
     */
    public void onEvent(Analytics analytics, String eventName) {
    }
}
