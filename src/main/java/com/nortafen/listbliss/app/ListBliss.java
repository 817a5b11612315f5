package com.nortafen.listbliss.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nortafen.listbliss.airship.AirshipManager;
import com.nortafen.listbliss.airship.ListCount;
import com.nortafen.listbliss.analytics.MixPanelService;
import com.nortafen.listbliss.datamodel.DataManager;
import com.nortafen.listbliss.network.NetworkManager;
import com.nortafen.listbliss.util.LBConstants;
import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.M2MListener;
import com.nortafen.m2m.internal.State;
import com.nortafen.util.analytics.AnalyticsListener;
import com.nortafen.util.geofence.GeofenceListener;
import com.nortafen.util.geofence.GeofenceManager;
import com.nortafen.util.geofence.GeofenceWrapper;
import com.nortafen.util.privacycenter.PrivacyCenterActivity;
import com.urbanairship.UAirship;

import java.util.Date;

import shopping.list.grocery.recipes.coupons.R;

/**
 * The application: creates the managers in the order their constructors need (Airship and app
 * status, then DataManager, which tolerates no NetworkManager yet, then NetworkManager, which reads
 * the settings), and starts what nothing else starts: the app init with the backend and the remote
 * configuration.
 */
public class ListBliss extends Application implements AnalyticsListener, GeofenceListener {

    /** Told by the SDK's flexible moments whether an engagement can be shown. */
    public interface FlexibleMomentsListener {
        void engagementNotAvailable();

        void engagementDismissed();
    }

    /** The placement of the list screen's flexible moment. */
    private static final String FLEXIBLE_MOMENTS_PLACEMENT = "list_screen";

    private static ListBliss instance;
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static boolean m2mServiceInitiated = false;

    private DataManager dataManager;
    private NetworkManager networkManager;
    private AirshipManager airshipManager;
    private AppStatusInfo appStatusInfo;
    private Activity currentActivity;
    private boolean activityVisible;
    private FlexibleMomentsListener flexibleMomentsListener;
    private boolean dismissedUnheard;

    public static ListBliss getLBApplication() {
        return instance;
    }

    public static ListBliss getInstance() {
        return instance;
    }

    public static FirebaseAnalytics getmFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    public static void setYellowBackground(Context context, View view) {
        view.setBackgroundColor(context.getResources().getColor(R.color.nannerYellow));
    }

    public static boolean hasM2MServiceInitiated() {
        return m2mServiceInitiated;
    }

    public static void setHasM2MServiceInitiated(boolean initiated) {
        m2mServiceInitiated = initiated;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FirebaseApp.initializeApp(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        UAirship.takeOff(this);
        // a push of the SDK may start the process before home starts the SDK
        State.getInstance().init(this);
        airshipManager = new AirshipManager();
        appStatusInfo = new AppStatusInfo();
        dataManager = new DataManager();
        networkManager = new NetworkManager();
        registerActivityLifecycleCallbacks(new ListBlissLifeCycleCallbacks());
        AppsFlyerLib.getInstance().init(getString(R.string.APPS_FLYER_DEV_KEY), null, this);
        AppsFlyerLib.getInstance().start(this);
        networkManager.initInBackground(this);
        dataManager.fetchRemoteConfig();
        GeofenceManager.Companion.startFromApplication(this);
    }

    @Override
    public void onTriggered(GeofenceWrapper geofence) {
        Log.d("LISTBLISS", "geofence dwell " + geofence.getRequestId());
    }

    @Override
    public void onRestricted(GeofenceWrapper geofence) {
        Log.d("LISTBLISS", "geofence dwell within its cooldown " + geofence.getRequestId());
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public NetworkManager getNetworkManager() {
        return networkManager;
    }

    public AirshipManager getAirshipManager() {
        return airshipManager;
    }

    public MixPanelService getMixPanelService() {
        return MixPanelService.Companion.getOrCreateInstance(this);
    }

    /** The app's default preferences (the analytics' stored permission answers). */
    public SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public AppStatusInfo getAppStatusInfo() {
        return appStatusInfo;
    }

    /** The first install time of the package; now if the package can't be read. */
    public Date getInstallDate() {
        try {
            return new Date(getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            return new Date();
        }
    }

    /** The active lists and their active items. */
    public ListCount getListCount() {
        ListCount listCount = new ListCount();
        listCount.setFirstCount(dataManager.getAllActiveLists().size());
        listCount.setSecondCount(dataManager.countCheckedItems());
        return listCount;
    }

    public boolean isActivityVisible() {
        return activityVisible;
    }

    public void activityResumed(String pageName) {
        activityVisible = true;
    }

    public void activityPaused(String pageName) {
        activityVisible = false;
    }

    public void stopSync() {
        networkManager.cancelScheduledSync();
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    public void notifyQAWithMessage(String message) {
        if (LBConstants.isDebugBuild()) {
            Log.d("LISTBLISS_QA", message);
        }
    }

    /**
     * Drops the local lists, items and account, and starts again with a new player and settings;
     * the network manager and Mixpanel, which keep the settings and player they were given, are
     * handed the new ones.
     */
    public void deleteAccountData() {
        dataManager.resetDatabase();
        dataManager.loadOrCreatePlayer();
        dataManager.loadOrCreateSettings();
        networkManager.cancelScheduledSync();
        networkManager = new NetworkManager();
        getMixPanelService().setPlayer(dataManager.getPlayer());
    }

    public void logEvent(String name, Bundle params) {
        mFirebaseAnalytics.logEvent(name, params);
    }

    /** The module's and the ads' events: to Firebase and to Mixpanel. */
    @Override
    public void onEvent(String name, Bundle params) {
        logEvent(name, params);
        getMixPanelService().trackBundle(name, params);
    }

    /** Hands the server's answer to a delete request on to the privacy center, once. */
    private final BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(ListBliss.this).unregisterReceiver(this);
            String extra = "success".equals(intent.getStringExtra("result")) ? "privacyCenterDeleteSuccess" : "privacyCenterDeleteFailure";
            PrivacyCenterActivity.Companion.sendDeleteResult(ListBliss.this, extra, intent.getStringExtra("message"), intent.getStringExtra("code"));
        }
    };

    private void requestDelete(String validationType, String password) {
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteReceiver, new IntentFilter("DeleteRequestCompleted"));
        networkManager.deleteValidation(validationType, password);
    }

    /** The privacy center leaves a network (Facebook) account's deletion to the app. */
    @Override
    public void onRequestDeleteAccount(Activity activity, ViewGroup deleteAccountLayout) {
        requestDelete("network", null);
    }

    /** The privacy center's own deletion succeeded. */
    @Override
    public void onRequestDeleteAccount() {
        deleteAccountData();
    }

    @Override
    public void onRequestDeleteAccountValidated(String password) {
        requestDelete("password", password);
    }

    public FlexibleMomentsListener getFlexibleMomentsListener() {
        return flexibleMomentsListener;
    }

    /**
     * The screen hears the SDK's answer to its flexible moment: no engagement, or one dismissed.
     * The SDK answers on its network thread; the screen hears it on the main thread. An engagement
     * is dismissed while the screen under it is paused (and has removed itself): the screen hears
     * it when it listens again.
     */
    public void setFlexibleMomentsListener(FlexibleMomentsListener listener) {
        this.flexibleMomentsListener = listener;
        if (dismissedUnheard) {
            dismissedUnheard = false;
            listener.engagementDismissed();
        }
        Handler main = new Handler(Looper.getMainLooper());
        M2MBeaconMonitor.setListener(new M2MListener() {
            @Override
            public void engagementNotAvailable() {
                main.post(() -> { if (flexibleMomentsListener != null) flexibleMomentsListener.engagementNotAvailable(); });
            }

            @Override
            public void engagementDismissed() {
                main.post(() -> {
                    if (flexibleMomentsListener != null) flexibleMomentsListener.engagementDismissed();
                    else dismissedUnheard = true;
                });
            }
        });
        M2MBeaconMonitor.startFlexibleMoments(FLEXIBLE_MOMENTS_PLACEMENT);
    }

    public void removeFlexibleMomentsListener() {
        this.flexibleMomentsListener = null;
    }
}
