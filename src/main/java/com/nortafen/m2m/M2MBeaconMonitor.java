package com.nortafen.m2m;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.nortafen.m2m.data.Constants_BuildGenerated;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.beaconservice.BeaconService;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.geofence.LocationManager;
import com.nortafen.m2m.internal.util.LocationUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's public face: the app initialises it with its context, sets the notification icon and
 * channel, starts and stops it, and hands it push tokens and messages.
 */
public final class M2MBeaconMonitor {
    private static volatile boolean initialized = false;

    private M2MBeaconMonitor() {
    }

    /**
     * Keeps the application context and registers the SDK's activity tracking and permission
     * handling. Returns false for a null context.
     */
    public static boolean initApplication(Context context) {
        if (context == null) {
            return false;
        }
        Context appContext = context.getApplicationContext();
        State.getInstance().setContext(appContext);
        M2MSvcConfig.loadInstance(appContext);
        initialized = true;
        M2MServiceUtil.checkNotificationChannel(appContext);
        M2MServiceUtil.startGeofencing(appContext);
        return true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getSdkVersion() {
        return Constants_BuildGenerated.m2mRelease;
    }

    public static void setListener(M2MListener listener) {
        State.getInstance().setListener(listener);
    }

    public static void setNotificationDrawableId(int drawableId) {
        Context context = State.getInstance().getContext();
        if (context != null) {
            M2MSvcConfig.loadInstance(context).setNotificationDrawableId(drawableId);
        } else {
            pendingDrawableId = drawableId;
        }
    }

    public static void setNotificationChannelId(String channelId) {
        Context context = State.getInstance().getContext();
        if (context != null) {
            M2MSvcConfig.loadInstance(context).setNotificationChannelId(channelId);
        } else {
            pendingChannelId = channelId;
        }
    }

    private static Integer pendingDrawableId;
    private static String pendingChannelId;

    private static Context contextOf(Context context) {
        Context result = context != null ? context.getApplicationContext() : State.getInstance().getContext();
        if (result != null) {
            M2MSvcConfig config = M2MSvcConfig.loadInstance(result);
            if (pendingDrawableId != null) {
                config.setNotificationDrawableId(pendingDrawableId);
                pendingDrawableId = null;
            }
            if (pendingChannelId != null) {
                config.setNotificationChannelId(pendingChannelId);
                pendingChannelId = null;
            }
        }
        return result;
    }

    /**
     * Clears the stop flag and runs publisher init, forced. A null context means the one given to
     * initApplication.
     */
    public static void startService(Context context) {
        Context appContext = contextOf(context);
        if (appContext == null || !initialized) {
            M2MServiceUtil.logNotInitialized(appContext, M2MBeaconMonitor.class, "startService");
            return;
        }
        M2MSvcConfig config = M2MSvcConfig.loadInstance(appContext);
        config.setStopped(false);
        config.save(appContext);
        M2MServiceUtil.initInBackground(appContext, true);
    }

    /**
     * Sets the stop flag, stops location handling and beacon monitoring and tells the listener.
     */
    public static void stopService(Context context) {
        Context appContext = contextOf(context);
        if (appContext == null) {
            return;
        }
        M2MSvcConfig config = M2MSvcConfig.loadInstance(appContext);
        config.setStopped(true);
        config.save(appContext);
        LocationManager.stopService2(appContext);
        BeaconService.setContext(appContext);
        BeaconService.stop2();
        State.getInstance().getListener().onM2MServiceStopped();
    }

    public static boolean hasLocationPermission(Context context) {
        return context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Below Android Q the foreground permission covers the background.
     */
    public static boolean hasBackgroundLocationPermission() {
        Context context = State.getInstance().getContext();
        if (!hasLocationPermission(context)) {
            return false;
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the SDK is initialised, not stopped, opted in for geofencing and has an instance.
     */
    public static boolean shouldStartLocationService() {
        Context context = State.getInstance().getContext();
        if (!initialized || context == null) {
            return false;
        }
        M2MSvcConfig config = M2MSvcConfig.loadInstance(context);
        return !config.isStopped() && config.isOptedInForGeofencing() && config.getInstanceId() != null;
    }

    public static boolean isLocationServiceEnabled() {
        Context context = State.getInstance().getContext();
        return context != null && LocationUtil.isLocationEnabled2(context);
    }

    public static boolean canRequestLocationUpdates(Context context) {
        return initialized && hasLocationPermission(context) && shouldStartLocationService();
    }

    /**
     * True when a queued interstitial waits to be shown.
     */
    public static boolean hasPendingInterstitial() {
        return State.getInstance().getDecisionData().getInterstitial().optString("type").length() > 0
                && State.getInstance().isInterstitialAllowed();
    }

    public static void launchPendingInterstitial() {
        Context context = State.getInstance().getContext();
        if (context != null) {
            M2MServiceUtil.maybeShowInterstitial2(context);
        }
    }

    /**
     * Asks for an ad for the placement (a flexible moment). The listener hears
     * engagementNotAvailable when there is none.
     */
    public static void startFlexibleMoments(String placementId) {
        M2MServiceUtil.startFlexibleMoments(placementId);
    }

    public static void setGcmToken(Context context, String token) {
        M2MServiceUtil.registerPushToken(context, token);
    }

    /**
     * Returns true when the push data was the SDK's (it carries inm_push_id) and was handled.
     */
    public static boolean checkMapData(Map data) {
        return M2MServiceUtil.handlePushData(data);
    }

    public static boolean handleGcmMessage(Context context, Intent intent) {
        State.getInstance().setContext(context);
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null) {
            return false;
        }
        Map<String, Object> data = new HashMap<>();
        for (String key : extras.keySet()) {
            data.put(key, extras.get(key));
        }
        return M2MServiceUtil.handlePushData(data);
    }
}
