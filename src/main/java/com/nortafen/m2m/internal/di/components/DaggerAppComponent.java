/*
 * Builds and implements AppComponent with Dagger's runtime helpers. The Builder requires an
 * AppModule, creates default analytics and A/B test modules, and constructs AppComponentImpl,
 * whose initialize step links caching providers made from the modules' factories. Each public
 * inject method passes its target to a private helper, which takes objects from those providers
 * and writes them in through the target's members-injector class. Every provider is wrapped in
 * DoubleCheck, so an object is created on its first get() and the same instance is reused for the
 * life of the component.
 */
package com.nortafen.m2m.internal.di.components;

import com.nortafen.GeofenceBR;
import com.nortafen.GeofenceBR_MembersInjector;
import com.nortafen.m2m.internal.actions.ConfigActionHandler;
import com.nortafen.m2m.internal.actions.ConfigActionHandler_MembersInjector;
import com.nortafen.m2m.internal.actions.DecisionActionHandler;
import com.nortafen.m2m.internal.actions.DecisionActionHandler_MembersInjector;
import com.nortafen.m2m.internal.actions.DisplayInterstitialActionHandler;
import com.nortafen.m2m.internal.actions.DisplayInterstitialActionHandler_MembersInjector;
import com.nortafen.m2m.internal.actions.LocalPushActionHandler;
import com.nortafen.m2m.internal.actions.LocalPushActionHandler_MembersInjector;
import com.nortafen.m2m.internal.actions.PublisherPushActionHandler;
import com.nortafen.m2m.internal.actions.PublisherPushActionHandler_MembersInjector;
import com.nortafen.m2m.internal.actions.QueueInterstitialActionHandler;
import com.nortafen.m2m.internal.actions.QueueInterstitialActionHandler_MembersInjector;
import com.nortafen.m2m.internal.analytics.Analytics;
import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.analytics.abTests.AbTestsConfigManager;
import com.nortafen.m2m.internal.di.M2MBeaconMonitorDependencies;
import com.nortafen.m2m.internal.di.M2MBeaconMonitorDependencies_MembersInjector;
import com.nortafen.m2m.internal.di.M2MServiceUtilDependencies;
import com.nortafen.m2m.internal.di.M2MServiceUtilDependencies_MembersInjector;
import com.nortafen.m2m.internal.di.modules.ABTestsModule;
import com.nortafen.m2m.internal.di.modules.ABTestsModule_AbTestLocationNotifyNetTaskFactory;
import com.nortafen.m2m.internal.di.modules.ABTestsModule_AbTestsConfigManagerFactory;
import com.nortafen.m2m.internal.di.modules.ABTestsModule_AbTestsManagerFactory;
import com.nortafen.m2m.internal.di.modules.AnalyticsModule;
import com.nortafen.m2m.internal.di.modules.AnalyticsModule_AnalyticsFactory;
import com.nortafen.m2m.internal.di.modules.AnalyticsModule_AnalyticsManagerFactory;
import com.nortafen.m2m.internal.di.modules.AnalyticsModule_AnalyticsProviderFactory;
import com.nortafen.m2m.internal.di.modules.AppModule;
import com.nortafen.m2m.internal.di.modules.AppModule_AppContextFactory;
import com.nortafen.m2m.internal.di.modules.AppModule_ConnectivityUtilsFactory;
import com.nortafen.m2m.internal.di.modules.AppModule_DebugUtilsFactory;
import com.nortafen.m2m.internal.di.modules.AppModule_LocalDataFactory;
import com.nortafen.m2m.internal.geofence.FusedApiLocationUpdateRegHandler;
import com.nortafen.m2m.internal.geofence.FusedApiLocationUpdateRegHandler_LocationBroadcastReceiver_MembersInjector;
import com.nortafen.m2m.internal.geofence.LocationManager;
import com.nortafen.m2m.internal.geofence.LocationManager_MembersInjector;
import com.nortafen.m2m.internal.geofence.LocationUpdatedHandler;
import com.nortafen.m2m.internal.geofence.LocationUpdatedHandler_MembersInjector;
import com.nortafen.m2m.internal.services.NotificationActionService;
import com.nortafen.m2m.internal.services.NotificationActionService_MembersInjector;
import com.nortafen.m2m.internal.webview.M2MWebView;
import com.nortafen.m2m.internal.webview.M2MWebViewClient;
import com.nortafen.m2m.internal.webview.M2MWebViewClient_MembersInjector;
import com.nortafen.m2m.internal.webview.M2MWebView_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * The private constructor means the class is never instantiated; it only carries builder() and its
 * nested types.
 */
public final class DaggerAppComponent {
  private DaggerAppComponent() {}

  /**
   * Each call returns a new, empty Builder, so separate builders share no modules.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects modules before building. Only AppModule has a setter, so build() always supplies the
   * other two itself.
   */
  public static final class Builder {
    private AppModule appModule;
    private AnalyticsModule analyticsModule;
    private ABTestsModule abTestsModule;

    /**
     * Preconditions.checkNotNull throws NullPointerException on a null module, so the error
     * appears at this call rather than later.
     */
    public Builder setAppModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Checks the required module, fills in defaults for the optional ones and returns a new
     * component on every call.
     */
    public AppComponent build() {
      // Throws IllegalStateException if setAppModule was never called, because the app context,
      // local data, connectivity and debug providers are all built from that module.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      // No setter fills this field, so the first build() always creates the module here; a second
      // build() on the same Builder reuses the instance that the first call stored.
      if (analyticsModule == null) {
        this.analyticsModule = new AnalyticsModule();
      }
      if (abTestsModule == null) {
        this.abTestsModule = new ABTestsModule();
      }
      // The three modules go to the component, which keeps only the providers made from them and
      // not the modules themselves.
      return new AppComponentImpl(appModule, analyticsModule, abTestsModule);
    }

    private Builder() {}
  }

  /**
   * Holds one caching provider per bound type and sends each interface method to a private helper
   * for the same target type.
   */
  private static final class AppComponentImpl implements AppComponent {
    private final AppComponentImpl self = this;
    /**
     * Providers are held as the raw Provider type, so every get() result is cast to the type the target
     * expects. A wrong cast only fails when that injection runs.
     */
    private Provider appContextProvider;
    /**
     * Supplied to the factories of the analytics provider, the A/B tests manager and the analytics
     * manager.
     */
    private Provider localDataProvider;
    /**
     * Together with debugUtilsProvider, an input only to analyticsProviderProvider.
     */
    private Provider connectivityUtilsProvider;
    private Provider debugUtilsProvider;
    /**
     * Holds what AnalyticsModule_AnalyticsProviderFactory supplies; analyticsProvider is built on
     * top of it.
     */
    private Provider analyticsProviderProvider;
    /**
     * Made from local data alone, and an input to Analytics, the config manager and the location
     * notify task.
     */
    private Provider abTestsManagerProvider;
    /**
     * Supplies the Analytics object and is also an input to the analytics manager and the location
     * notify task providers.
     */
    private Provider analyticsProvider;
    /**
     * Supplies the AnalyticsManager that all but one of the inject helpers read.
     */
    private Provider analyticsManagerProvider;
    private Provider abTestsConfigManagerProvider;
    private Provider abTestLocationNotifyNetTaskProvider;

    /**
     * Delegates to initialize, so every provider is set before build() returns the component.
     */
    private AppComponentImpl(AppModule appModule, AnalyticsModule analyticsModule, ABTestsModule abTestsModule) {

      initialize(appModule, analyticsModule, abTestsModule);
    }

    /**
     * Order matters here. Each factory is given the provider fields that exist at that moment, so
     * a provider must be assigned above every line that passes it on. For example,
     * analyticsProvider needs analyticsProviderProvider and abTestsManagerProvider.
     * abTestLocationNotifyNetTaskProvider needs the A/B tests manager, the config manager and
     * analytics. Moving a line above one of its inputs would pass null into that factory.
     */
    private void initialize(final AppModule appModule, final AnalyticsModule analyticsModule, final ABTestsModule abTestsModule) {
      // DoubleCheck makes the provider lazy and caching: the factory runs on the first get() under
      // a lock, and later calls return the stored object.
      this.appContextProvider = DoubleCheck.provider(AppModule_AppContextFactory.create(appModule));
      // These three, like the app context, come from AppModule alone with no provider inputs, so
      // they can go in any order among themselves but must all come before the analytics provider
      // line.
      this.localDataProvider = DoubleCheck.provider(AppModule_LocalDataFactory.create(appModule));
      this.connectivityUtilsProvider = DoubleCheck.provider(AppModule_ConnectivityUtilsFactory.create(appModule));
      this.debugUtilsProvider = DoubleCheck.provider(AppModule_DebugUtilsFactory.create(appModule));
      // Takes all four app-level providers as inputs.
      this.analyticsProviderProvider = DoubleCheck.provider(AnalyticsModule_AnalyticsProviderFactory.create(analyticsModule, appContextProvider, localDataProvider, connectivityUtilsProvider, debugUtilsProvider));
      this.abTestsManagerProvider = DoubleCheck.provider(ABTestsModule_AbTestsManagerFactory.create(abTestsModule, localDataProvider));
      this.analyticsProvider = DoubleCheck.provider(AnalyticsModule_AnalyticsFactory.create(analyticsModule, analyticsProviderProvider, abTestsManagerProvider));
      // The analytics manager is made from the analytics and local data providers, so both must
      // already be assigned.
      this.analyticsManagerProvider = DoubleCheck.provider(AnalyticsModule_AnalyticsManagerFactory.create(analyticsModule, analyticsProvider, localDataProvider));
      this.abTestsConfigManagerProvider = DoubleCheck.provider(ABTestsModule_AbTestsConfigManagerFactory.create(abTestsModule, abTestsManagerProvider));
      // Uses three earlier providers, including both A/B test ones, so it has to stay below all of
      // them.
      this.abTestLocationNotifyNetTaskProvider = DoubleCheck.provider(ABTestsModule_AbTestLocationNotifyNetTaskFactory.create(abTestsModule, abTestsManagerProvider, abTestsConfigManagerProvider, analyticsProvider));
    }

    /**
     * Each helper reads the providers when it is called; because they cache, two targets injected
     * one after the other receive the same AnalyticsManager instance.
     */
    private NotificationActionService injectMembersNotificationActionService(NotificationActionService instance) {
      NotificationActionService_MembersInjector.injectAnalyticsManager(instance, (AnalyticsManager) analyticsManagerProvider.get());
      return instance;
    }

    private M2MWebView injectMembersM2MWebView(M2MWebView instance) {
      // This injector's method is named injectAnalytics but receives the AnalyticsManager, as do
      // several handlers below.
      M2MWebView_MembersInjector.injectAnalytics(instance, (AnalyticsManager) analyticsManagerProvider.get());
      return instance;
    }

    private M2MWebViewClient injectMembersM2MWebViewClient(M2MWebViewClient instance) {
      M2MWebViewClient_MembersInjector.injectAnalyticsManager(instance, (AnalyticsManager) analyticsManagerProvider.get());
      return instance;
    }

    private PublisherPushActionHandler injectMembersPublisherPushActionHandler(PublisherPushActionHandler instance) {
      PublisherPushActionHandler_MembersInjector.injectAnalytics(instance, (AnalyticsManager) analyticsManagerProvider.get());
      return instance;
    }

    /**
     * Sets analytics directly but passes the whole task provider rather than a task object, so the
     * receiver can call get() when it needs one; the DoubleCheck wrapper makes every such get()
     * return the same task.
     */
    private GeofenceBR injectMembersGeofenceBR(GeofenceBR instance) {
      GeofenceBR_MembersInjector.injectAnalytics(instance, (AnalyticsManager) analyticsManagerProvider.get());
      GeofenceBR_MembersInjector.injectAbTestProvider(instance, abTestLocationNotifyNetTaskProvider);
      return instance;
    }

    /**
     * Performs the same two steps as injectMembersGeofenceBR, so the two interface methods lead to
     * identical injection.
     */
    private GeofenceBR injectMembersGeofencingBroadcastReceiver(GeofenceBR instance) {
      GeofenceBR_MembersInjector.injectAnalytics(instance, (AnalyticsManager) analyticsManagerProvider.get());
      GeofenceBR_MembersInjector.injectAbTestProvider(instance, abTestLocationNotifyNetTaskProvider);
      return instance;
    }

    private FusedApiLocationUpdateRegHandler.LocationBroadcastReceiver injectMembersLocationBroadcastReceiver(FusedApiLocationUpdateRegHandler.LocationBroadcastReceiver instance) {
      FusedApiLocationUpdateRegHandler_LocationBroadcastReceiver_MembersInjector.injectAnalytics(instance, (AnalyticsManager) analyticsManagerProvider.get());
      return instance;
    }

    private M2MServiceUtilDependencies injectMembersM2MServiceUtilDependencies(M2MServiceUtilDependencies instance) {
      M2MServiceUtilDependencies_MembersInjector.injectAnalyticsManager(instance, (AnalyticsManager) analyticsManagerProvider.get());
      return instance;
    }

    private ConfigActionHandler injectMembersConfigActionHandler(ConfigActionHandler instance) {
      // The only helper that reads analyticsProvider directly, which gives the config handler the
      // Analytics object instead of the manager.
      ConfigActionHandler_MembersInjector.injectAnalytics(instance, (Analytics) analyticsProvider.get());
      return instance;
    }

    private DecisionActionHandler injectMembersDecisionActionHandler(DecisionActionHandler instance) {
      DecisionActionHandler_MembersInjector.injectAnalytics(instance, (AnalyticsManager) analyticsManagerProvider.get());
      return instance;
    }

    private DisplayInterstitialActionHandler injectMembersDisplayInterstitialActionHandler(DisplayInterstitialActionHandler instance) {
      DisplayInterstitialActionHandler_MembersInjector.injectAnalytics(instance, (AnalyticsManager) analyticsManagerProvider.get());
      return instance;
    }

    private QueueInterstitialActionHandler injectMembersQueueInterstitialActionHandler(QueueInterstitialActionHandler instance) {
      QueueInterstitialActionHandler_MembersInjector.injectAnalyticsManager(instance, (AnalyticsManager) analyticsManagerProvider.get());
      return instance;
    }

    /**
     * Fills both fields the beacon holder exposes, so after this call both of its getters return
     * the component's shared instances.
     */
    private M2MBeaconMonitorDependencies injectMembersM2MBeaconMonitorDependencies(M2MBeaconMonitorDependencies instance) {
      M2MBeaconMonitorDependencies_MembersInjector.injectAnalyticsManager(instance, (AnalyticsManager) analyticsManagerProvider.get());
      // This is the only place a helper calls get() on the config manager provider; otherwise that
      // provider is only an input to the location notify task provider.
      M2MBeaconMonitorDependencies_MembersInjector.injectAbTestsConfigManager(instance, (AbTestsConfigManager) abTestsConfigManagerProvider.get());
      return instance;
    }

    private LocalPushActionHandler injectMembersLocalPushActionHandler(LocalPushActionHandler instance) {
      LocalPushActionHandler_MembersInjector.injectAnalytics(instance, (AnalyticsManager) analyticsManagerProvider.get());
      return instance;
    }

    private LocationUpdatedHandler injectMembersLocationUpdatedHandler(LocationUpdatedHandler instance) {
      LocationUpdatedHandler_MembersInjector.injectAnalyticsManager(instance, (AnalyticsManager) analyticsManagerProvider.get());
      return instance;
    }

    private LocationManager injectMembersLocationManager(LocationManager instance) {
      LocationManager_MembersInjector.injectAnalytics(instance, (AnalyticsManager) analyticsManagerProvider.get());
      return instance;
    }

    /**
     * Every public inject method returns void and ignores the instance its helper returns, because
     * the target is changed in place.
     */
    @Override
    public void injectNotificationActionService(NotificationActionService notificationActionService) {
      injectMembersNotificationActionService(notificationActionService);
    }

    @Override
    public void injectM2MWebView(M2MWebView m2MWebView) {
      injectMembersM2MWebView(m2MWebView);
    }

    @Override
    public void injectM2MWebViewClient(M2MWebViewClient m2MWebViewClient) {
      injectMembersM2MWebViewClient(m2MWebViewClient);
    }

    @Override
    public void injectPublisherPushActionHandler(PublisherPushActionHandler publisherPushActionHandler) {
      injectMembersPublisherPushActionHandler(publisherPushActionHandler);
    }

    @Override
    public void injectGeofenceBR(GeofenceBR geofenceBR) {
      injectMembersGeofenceBR(geofenceBR);
    }

    /**
     * Sends the receiver to a separate helper that does exactly what injectGeofenceBR does.
     */
    @Override
    public void injectGeofencingBroadcastReceiver(GeofenceBR geofencingBroadcastReceiver) {
      injectMembersGeofencingBroadcastReceiver(geofencingBroadcastReceiver);
    }

    @Override
    public void injectLocationBroadcastReceiver(FusedApiLocationUpdateRegHandler.LocationBroadcastReceiver locationBroadcastReceiver) {
      injectMembersLocationBroadcastReceiver(locationBroadcastReceiver);
    }

    @Override
    public void injectM2MServiceUtilDependencies(M2MServiceUtilDependencies m2MServiceUtilDependencies) {
      injectMembersM2MServiceUtilDependencies(m2MServiceUtilDependencies);
    }

    @Override
    public void injectConfigActionHandler(ConfigActionHandler configActionHandler) {
      injectMembersConfigActionHandler(configActionHandler);
    }

    @Override
    public void injectDecisionActionHandler(DecisionActionHandler decisionActionHandler) {
      injectMembersDecisionActionHandler(decisionActionHandler);
    }

    @Override
    public void injectDisplayInterstitialActionHandler(DisplayInterstitialActionHandler displayInterstitialActionHandler) {
      injectMembersDisplayInterstitialActionHandler(displayInterstitialActionHandler);
    }

    @Override
    public void injectQueueInterstitialActionHandler(QueueInterstitialActionHandler queueInterstitialActionHandler) {
      injectMembersQueueInterstitialActionHandler(queueInterstitialActionHandler);
    }

    @Override
    public void injectM2MBeaconMonitorDependencies(M2MBeaconMonitorDependencies m2MBeaconMonitorDependencies) {
      // Both providers are read during this call, so the first beacon injection may be the point
      // where the config manager is created.
      injectMembersM2MBeaconMonitorDependencies(m2MBeaconMonitorDependencies);
    }

    @Override
    public void injectLocalPushActionHandler(LocalPushActionHandler localPushActionHandler) {
      injectMembersLocalPushActionHandler(localPushActionHandler);
    }

    @Override
    public void injectLocationUpdatedHandler(LocationUpdatedHandler locationUpdatedHandler) {
      injectMembersLocationUpdatedHandler(locationUpdatedHandler);
    }

    /**
     * Adding a target takes three matching pieces: a method on AppComponent, a helper here and an
     * override that forwards to that helper.
     */
    @Override
    public void injectLocationManager(LocationManager locationManager) {
      injectMembersLocationManager(locationManager);
    }
  }
}
