/*
 * Assigns an AnalyticsManager straight to a QueueInterstitialActionHandler's package-visible field
 * through a static method; the constructor only stores a provider.
 */
package com.nortafen.m2m.internal.actions;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;

import javax.inject.Provider;

public final class QueueInterstitialActionHandler_MembersInjector {

    private final Provider analyticsManagerProvider;

    public QueueInterstitialActionHandler_MembersInjector(Provider analyticsManagerProvider){
        this.analyticsManagerProvider = analyticsManagerProvider;
    }

    public static void injectAnalyticsManager(QueueInterstitialActionHandler instance, AnalyticsManager analyticsManager){
        instance.analyticsManager = analyticsManager;
    }
}
