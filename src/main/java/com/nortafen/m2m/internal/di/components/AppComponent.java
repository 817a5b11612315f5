/*
 * Lists the objects the dependency component can fill in after something else has created them:
 * services, broadcast receivers, web views, action handlers and location classes. A caller gets
 * the component from ComponentManager and passes an object it has already built to the matching
 * method. That method sets the object's analytics or A/B test fields and returns nothing, so the
 * object changes in place. Each object must be injected before its code reads those fields.
 */
package com.nortafen.m2m.internal.di.components;

import com.nortafen.GeofenceBR;
import com.nortafen.m2m.internal.actions.ConfigActionHandler;
import com.nortafen.m2m.internal.actions.DecisionActionHandler;
import com.nortafen.m2m.internal.actions.DisplayInterstitialActionHandler;
import com.nortafen.m2m.internal.actions.LocalPushActionHandler;
import com.nortafen.m2m.internal.actions.PublisherPushActionHandler;
import com.nortafen.m2m.internal.actions.QueueInterstitialActionHandler;
import com.nortafen.m2m.internal.di.M2MBeaconMonitorDependencies;
import com.nortafen.m2m.internal.di.M2MServiceUtilDependencies;
import com.nortafen.m2m.internal.geofence.FusedApiLocationUpdateRegHandler;
import com.nortafen.m2m.internal.geofence.LocationManager;
import com.nortafen.m2m.internal.geofence.LocationUpdatedHandler;
import com.nortafen.m2m.internal.services.NotificationActionService;
import com.nortafen.m2m.internal.webview.M2MWebView;
import com.nortafen.m2m.internal.webview.M2MWebViewClient;

public interface AppComponent {

    // ***********************************************************************************************
    // INJECTS

    void injectNotificationActionService(NotificationActionService notificationActionService);
    void injectM2MWebView(M2MWebView m2MWebView);
    void injectM2MWebViewClient(M2MWebViewClient m2MWebViewClient);
    void injectPublisherPushActionHandler(PublisherPushActionHandler publisherPushActionHandler);
    /**
     * This method and injectGeofencingBroadcastReceiver both accept a GeofenceBR, and the
     * implementation sets the same two fields in each, so the two calls give the same result.
     */
    void injectGeofenceBR(GeofenceBR geofenceBR);
    void injectGeofencingBroadcastReceiver(GeofenceBR geofencingBroadcastReceiver);
    void injectLocationBroadcastReceiver(FusedApiLocationUpdateRegHandler.LocationBroadcastReceiver locationBroadcastReceiver);
    void injectM2MServiceUtilDependencies(M2MServiceUtilDependencies m2MServiceUtilDependencies);
    /**
     * Unlike the other targets, the config handler receives the Analytics object rather than an
     * AnalyticsManager.
     */
    void injectConfigActionHandler(ConfigActionHandler configActionHandler);
    void injectDecisionActionHandler(DecisionActionHandler decisionActionHandler);
    void injectDisplayInterstitialActionHandler(DisplayInterstitialActionHandler displayInterstitialActionHandler);
    void injectQueueInterstitialActionHandler(QueueInterstitialActionHandler queueInterstitialActionHandler);
    /**
     * The beacon holder is the only target that also receives an AbTestsConfigManager.
     */
    void injectM2MBeaconMonitorDependencies(M2MBeaconMonitorDependencies m2MBeaconMonitorDependencies);
    void injectLocalPushActionHandler(LocalPushActionHandler localPushActionHandler);
    void injectLocationUpdatedHandler(LocationUpdatedHandler locationUpdatedHandler);
    void injectLocationManager(LocationManager locationManager);
}
