package com.nortafen.m2m.internal.analytics.abTests;

import com.nortafen.m2m.internal.analytics.Analytics;
import com.nortafen.m2m.internal.data.LocalData;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Assigns and remembers each A/B test's group and hands analytics events to the tests.
 */
public class AbTestsManager {
    static final String GROUP_TEST = "test";
    static final String GROUP_CONTROL = "control";

    private final LocalData data;
    private final List<AbTest> tests = new CopyOnWriteArrayList<>();
    private final Random random = new Random();

    public AbTestsManager(LocalData data) {
        this.data = data;
    }

    LocalData getData() {
        return data;
    }

    /**
     * The stored group, or a new one drawn with the config's ratio and stored.
     */
    synchronized String groupOf(AbTestConfig config) {
        String group = data.getString("ab_tests", config.name, null);
        if (group == null) {
            group = random.nextFloat() < config.ratio ? GROUP_TEST : GROUP_CONTROL;
            data.putString("ab_tests", config.name, group);
        }
        return group;
    }

    void register(AbTest test) {
        tests.add(test);
    }

    public void onEvent(Analytics analytics, String eventName) {
        for (AbTest test : tests) {
            test.onEvent(analytics, eventName);
        }
    }
}
