/*
 * Forwards event names to an AnalyticsProvider and then notifies the AbTestsManager. It also holds
 * the user parameters and pushes any new set to the provider.
 */
package com.nortafen.m2m.internal.analytics;

import com.nortafen.m2m.internal.analytics.abTests.AbTestsManager;

public class Analytics {
    private AnalyticsProvider provider;
    private AnalyticsUserParameters userParameters;
    private AbTestsManager abTestsManager;

    public Analytics(AnalyticsProvider provider, AbTestsManager abTestsManager) {
        this.provider = provider;
        this.abTestsManager = abTestsManager;
    }

    /**
     * Sends to the provider first, then passes this instance to the AbTestsManager along with the
     * name.
     */
    public void track(String eventName) {

        sendEvent(eventName);
        abTestsManager.onEvent(this, eventName);
    }

    /**
     * Creates an empty parameter set on the first read and caches it, so later reads return the
     * same object until setUserParameters replaces it.
     */
    public AnalyticsUserParameters getUserParameters() {
        AnalyticsUserParameters curUserParameters = userParameters != null ?
                userParameters : new AnalyticsUserParameters();
        userParameters = curUserParameters;

        return userParameters;
    }

    public void sendEvent(String eventName) {
        provider.sendEvent(eventName);
    }

    /**
     * Sets the provider flag on a case-insensitive substring match; null or non-matching types
     * leave the flag as it is and never turn it off.
     */
    public void detectYandex(String eventType) {
        if (eventType != null && eventType.toLowerCase().contains("yandex")) {
            provider.setYandexEnabled(true);
        }
    }

    public void setUserParameters(AnalyticsUserParameters userParameters) {
        this.userParameters = userParameters;
        provider.setUserParameters(userParameters);
    }
}
