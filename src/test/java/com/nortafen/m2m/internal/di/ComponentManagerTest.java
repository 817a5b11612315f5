/*
 * Builds the SDK's app component through ComponentManager.instance and checks that it is made
 * once. Its injection must hand separate dependency holders the very same analytics and A/B test
 * managers.
 */
package com.nortafen.m2m.internal.di;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.nortafen.m2m.internal.di.components.AppComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's dependency graph builds once and injects shared analytics and A/B tests. */
@RunWith(RobolectricTestRunner.class)
public class ComponentManagerTest {

    @Test
    public void graphBuildsAndInjectsSingletons() {
        AppComponent component = ComponentManager.instance.getOrCreateAppComponent(RuntimeEnvironment.getApplication());
        // Once the component exists it comes back without any application, so passing null here
        // must still return the same instance.
        assertSame(component, ComponentManager.instance.getOrCreateAppComponent(null));

        M2MBeaconMonitorDependencies first = new M2MBeaconMonitorDependencies();
        M2MBeaconMonitorDependencies second = new M2MBeaconMonitorDependencies();
        component.injectM2MBeaconMonitorDependencies(first);
        component.injectM2MBeaconMonitorDependencies(second);
        assertNotNull(first.getAnalyticsManager());
        assertNotNull(first.getAbTestsConfigManager());
        // The same object in both holders shows these managers belong to the component, not to
        // each injection.
        assertSame(first.getAnalyticsManager(), second.getAnalyticsManager());
        assertSame(first.getAbTestsConfigManager(), second.getAbTestsConfigManager());
    }
}
