/*
 * Defines an A/B test that adds nothing to the AbTest base, so creating it only fixes the user's
 * group, registers it and publishes the group as a user parameter.
 */
package com.nortafen.m2m.internal.analytics.abTests.tests;

import com.nortafen.m2m.internal.analytics.Analytics;
import com.nortafen.m2m.internal.analytics.abTests.AbTest;
import com.nortafen.m2m.internal.analytics.abTests.AbTestConfig;
import com.nortafen.m2m.internal.analytics.abTests.AbTestsManager;

public class AbTestLocationNotifyNetTask extends AbTest {
    public AbTestLocationNotifyNetTask(AbTestsManager manager, AbTestConfig config, Analytics analytics) {
        super(manager, config, analytics);
    }
}
