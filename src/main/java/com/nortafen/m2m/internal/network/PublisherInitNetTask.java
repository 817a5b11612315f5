/*
 * Builds the publisher init request, which reports the app's identity, Bluetooth state, opt-in
 * flags, locale, device id and user properties, and applies the server's reply to the stored
 * service and geofence configuration. getHost and getPath give the endpoint and addRequestParams
 * fills the body. processData handles a reply and ends with M2MServiceUtil.postInit2;
 * dispatchError handles a failure and ends with postInitFailure2. processData saves M2MSvcConfig
 * and GeofenceConfig, and it restarts the location service only when the geofence settings hash
 * changed. getBatteryLevel is a standalone helper that reads the sticky battery broadcast.
 */
package com.nortafen.m2m.internal.network;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.nortafen.UserProperties;
import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.GeofenceConfig;
import com.nortafen.m2m.internal.data.M2MError;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.geofence.LocationManager;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.LocationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network task to discover service settings
 */
public class PublisherInitNetTask extends PostNetworkTask {

    /**
     * Kept so the request body and the reply handler can reach the package manager, content
     * resolver and preferences after construction.
     */
    public Context context;
    /**
     * App details filled by the constructor; they stay null if the package lookup throws
     * NameNotFoundException.
     */
    public String appName;
    public String appPackage;
    public String appBuild;
    public String appReleases;
    /**
     * Nothing in this class assigns these two flags, so they are sent as "0" unless set from
     * outside before the request body is built.
     */
    public boolean enableLocalPush;
    public boolean geofencingEnabled;

    /**
     * Reads the app's own package info once, at construction, so the request body can reuse it.
     */
    public PublisherInitNetTask(Context context) {
        this.context = context;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appName = (String) packageInfo.applicationInfo.loadLabel(this.context.getPackageManager());
            appPackage = packageInfo.packageName;
            appBuild = packageInfo.versionName;
            // versionCode is sent as a decimal string, e.g. 42 becomes "42".
            appReleases = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException ignored) {}
    }

    @Override
    public String getPath() {
        return "/publisher/init";
    }

    @Override
    public JSONObject addRequestParams(JSONObject o) throws JSONException {
        o.put("platform", "android");

        int permissionCheck = ContextCompat.checkSelfPermission(this.context.getApplicationContext(), "android.permission.BLUETOOTH");
        String hasLocationPermission = String.valueOf(permissionCheck == PackageManager.PERMISSION_GRANTED);
        o.put("bluetooth_permission", hasLocationPermission);

        // bluetooth_enabled is added only when the permission is granted and the device has an
        // adapter; otherwise the key is absent rather than false.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            if (defaultAdapter != null) {
                String enabled;
                try {
                    enabled = String.valueOf(defaultAdapter.isEnabled());
                } catch (SecurityException ex) {
                    enabled = "false";
                }
                o.put("bluetooth_enabled", enabled);
            }
        }

        o.put("enable_local_push", enableLocalPush ? "1" : "0");
        o.put("geofencing_enabled", geofencingEnabled ? "1" : "0");
        // org.json's put with a null value removes the key, so app fields left null by a failed
        // package lookup are simply omitted.
        o.put("app_name", appName);
        o.put("app_pkg", appPackage);
        o.put("app_build", appBuild);
        o.put("app_rels", appReleases);
        // Sent as a BCP 47 tag such as "en-US".
        o.put("locale", Locale.getDefault().toLanguageTag());
        o.put("android_id", Settings.Secure.getString(this.context.getContentResolver(),
                Settings.Secure.ANDROID_ID));
        // Added only when some user properties are set, as the value returned by toJson().
        if (UserProperties.INSTANCE.isNotEmpty()) {
            o.put("user_properties", UserProperties.INSTANCE.toJson());
        }

        return o;
    }

    @Override
    public String getHost() {
        return "m2m-api.sdkvendor.example";
    }

    @Override
    public void dispatchError(M2MError error) {
        // The base error handling runs first; then the stored config is loaded with the State
        // context, onStart is called on it, and the failure is posted.
        super.dispatchError(error);

        M2MSvcConfig.loadInstance(State.getInstance().getContext()).onStart(State.getInstance().getContext());
        M2MServiceUtil.postInitFailure2(this.context);
    }

    @Override
    public void processData(JSONObject json) throws JSONException {
        // Prefixes for the built-in log types that are placed ahead of the server's list.
        final String LOCATIONLOGTYPE = "location-manager";
        final String GEOFENCELOGTYPE = "geo-region-";
        final String GENERALLOGTYPE = "log";

        Log.networkLogger.debug("sdkvendor.M2M-Network", "parseJson() - Parsing json for Publisher Init: " + json.toString());

        // Stores the init time in whole seconds, e.g. 5250 ms becomes 5.
        State.saveInitTimestamp(this.context, System.currentTimeMillis() / 1000);

        M2MSvcConfig config = M2MSvcConfig.loadInstance(this.context.getApplicationContext());
        GeofenceConfig geoConfig = GeofenceConfig.loadInstance(this.context.getApplicationContext());
        // Remember the geofence settings before they are updated, to detect a change
        int previousGeoConfigHash = geoConfig.hashCode();

        // The server UUID is stored only when present and different ignoring case, so a repeated
        // reply does not rewrite State.
        if(json.has("server_uuid")) {
            String key = "server_uuid";
            String serverUuid = json.optString(key, null);
            if(serverUuid != null) {
                Log.m2mLogger.info("sdkvendor.M2M", key + ":-" + serverUuid);
                if(!serverUuid.equalsIgnoreCase(State.getInstance().getServerUuid())) {
                    State.getInstance().setServerUuid(serverUuid);
                }
            }
        }

        // Flags arrive as integers and only 1 means true, e.g. foreground 2 becomes false; a
        // missing key uses the listed default.
        if (json.has("config")) {
            JSONObject configJSON = json.getJSONObject("config");

            // Misc Settings
            config.setBeaconOptin(configJSON.optInt("beacon_optin", 1) == 1);
            config.setForeground(configJSON.optInt("foreground", 1) == 1);
            config.setBackground(configJSON.optInt("background", 1) == 1);
            config.setDoRefreshDeviceToken(configJSON.optInt("refresh_device_token", 0) == 1);
            config.setSessionTime(configJSON.optInt("session_time", 15));
            config.setDecisionInterval(configJSON.optInt("decision_interval", 5));
            config.setIBeaconCooldown(configJSON.optInt("ibeacon_cooldown", 120));
            config.setFeralBeaconCooldown(configJSON.optInt("feral_beacon_cooldown", 120));
            config.setMonitorSessionTime(configJSON.optInt("monitor_session_time", 10));
            config.setMonitorSleepInterval(configJSON.optInt("monitor_sleep_interval", 60));
            config.setMonitorMaxSleepInterval(configJSON.optInt("monitor_max_sleep_interval", 180));
            config.setMonitorPercentageDecay(configJSON.optInt("monitor_decay_percentage", 20));
            config.setMonitorExpireSeconds(configJSON.optInt("monitor_expire_seconds", 30));
            config.setInitInterval(configJSON.optInt("init_interval", 600));
            config.setDemoModeOn(configJSON.optInt("demo_mode", 0) == 1);
            config.setWebviewDebugging(configJSON.optInt("webview_debugging", 0) == 1);
            config.setEnableLocalPushes(configJSON.optInt("local_push_optin", 1) == 1);
            config.setGeofencingEnabled(configJSON.optInt("geofence_optin", 1) == 1);
            config.setGeofencingLocationFetchRetries(configJSON.optInt("geofence_loc_refresh_retries", 1));
            // With no default given, org.json's optInt returns 0 when the key is missing or not a
            // number.
            config.setRefreshLocationTimeout(configJSON.optInt("beacon_location_refresh_timeout"));
            config.setWaitForReady(configJSON.optInt("wait_for_ready", 0) == 1);
            config.setMoatEnabled(configJSON.optInt("enable_moat", 0) == 1);
            config.setScanSyncEnabled(configJSON.optInt("scan_sync_enabled", 1) == 1);
            config.setScheduledScanJobsEnabled(configJSON.optInt("scheduled_scan_jobs_enabled", 0) == 1);
            config.setAndroidLScanningDisabled(configJSON.optInt("android_l_scanning_disabled", 1) == 1);
            config.setLocationLogInterval(configJSON.optInt("location_log_interval", 1200));
            config.setLogRequestUrlRegex(configJSON.optString("log_request_url_regex", "http[s]://(dt.adsafeprotected.com|px.moatads.com).*"));
            // The four built-in types come first, then the server's comma-separated list, with
            // duplicates kept; when the key is missing, "".split(",") yields one empty string,
            // which is appended as well.
            String[] deviceLogTypes = configJSON.optString("device_log_types", "").split(",");
            List<String> deviceLogTypesList = new ArrayList<>();
            deviceLogTypesList.add(LOCATIONLOGTYPE);
            deviceLogTypesList.add(GEOFENCELOGTYPE+"entry");
            deviceLogTypesList.add(GEOFENCELOGTYPE+"exit");
            deviceLogTypesList.add(GENERALLOGTYPE);
            Collections.addAll(deviceLogTypesList, deviceLogTypes);
            config.setDeviceLogTypes(deviceLogTypesList);
            config.setAnalyticsProviders(configJSON.optString("analytics", "none"));

            // AB Tests
            if (configJSON.has("abTests")) {
                // Stored as raw JSON text; getJSONArray throws JSONException if abTests isn't an
                // array, which ends processData before either config is saved.
                JSONArray abTests = configJSON.getJSONArray("abTests");
                config.setAbTestsConfigJsonString(abTests.toString());
            }

            // Geofencing Configs
            geoConfig.normalSleep = configJSON.optInt("geofence_normal_sleep", 300);
            // Distances come from the server in feet and are converted to meters, then truncated
            // to whole meters by the int cast.
            geoConfig.topOppsDistance = (int)LocationUtil.feetToMeters(configJSON.optDouble("geofence_topopps_dist", 300));
            geoConfig.desiredAccuracy = (int)LocationUtil.feetToMeters(configJSON.optInt("geofence_desired_accuracy", 100));
            // Fractional seconds are truncated, e.g. 10.9 becomes 10.
            geoConfig.desiredAccuracyTimeout = (int) configJSON.optDouble("geofence_desired_accuracy_timeout", 10);
            geoConfig.locationRefreshAccuracyCheckEnabled = configJSON.optInt("location_refresh_accuracy_check_enabled", 0) == 1;
            geoConfig.locationUpdatePriority = configJSON.optInt("location_update_priority", 102);
            geoConfig.minDistanceLocationUpdate = configJSON.optInt("min_distance_location_update", 1000);
            geoConfig.smallestDisplacementLocationUpdate = configJSON.optInt("smallest_displacement_location_update", 0);
            geoConfig.geofenceExpiryInterval = configJSON.optInt("geofence_expiry_interval", 3600);
            geoConfig.dwellTime = configJSON.optInt("dwell_time", 0);
            geoConfig.boundaryRegionRadius = configJSON.optInt("boundary_region_radius", 500);
            geoConfig.locationExitsEnabled = configJSON.optInt("location_exits_enabled", 0) == 1;
            geoConfig.fastestUpdateInterval = configJSON.optInt("fastest_update_interval", 0);
            geoConfig.alarmsOverLocationUpdate = configJSON.optInt("alarms_over_location_update", 1) == 1;
            // Speed bounds arrive in miles per hour and are stored after conversion by
            // LocationUtil.
            geoConfig.speedBoundsLower = LocationUtil.mphToMetersPerSecond(configJSON.optInt("geofence_speed_bounds_lower", 1));
            geoConfig.speedBoundsUpper = LocationUtil.mphToMetersPerSecond(configJSON.optInt("geofence_speed_bounds_upper", 10));
            geoConfig.speedBoundsFlags = configJSON.optInt("geofence_speed_bounds_flags", 0);
            geoConfig.noMovementTolerance = configJSON.optInt("geofence_no_movement_tolerance", 1);
            geoConfig.notifyExpiryInterval = configJSON.optInt("geofence_notify_expiry_interval", 43200);

            // geoConfig is saved only inside this branch; without a config section it stays as
            // loaded, so its hash does not change.
            geoConfig.save();
        }

        // Instance
        if (json.has("instance")) {
            JSONObject instance = json.getJSONObject("instance");
            Log.verbose("sdkvendor.M2M-Network", "parseJson() - PublisherInit: Got instance object: " + instance.toString());
            // org.json's optString returns an empty string for a missing id or signature.
            config.setInstanceId(instance.optString("id"));
            config.setInstanceIdSignature(instance.optString("signature"));
        }

        // Proximity UUIDs
        if (json.has("proximity_uuids")) {
            // The list from the config is cleared and refilled with upper-cased entries, e.g.
            // "abcd-1" becomes "ABCD-1"; an empty array leaves it empty.
            JSONArray jsonUUIDs = json.getJSONArray("proximity_uuids");
            List<String> uuids = config.getProximityUuids();
            uuids.clear();
            for (int i = 0; i < jsonUUIDs.length(); i += 1) {
                uuids.add(jsonUUIDs.getString(i).toUpperCase());
            }
        }

        // Runs only after every section has parsed; a JSONException above skips this save, the
        // restart check and postInit2.
        config.save(this.context);
        config.onStop(this.context);

        Log.m2mLogger.info("sdkvendor.M2M", "Successful PublisherInit");

        // Restarts location updates only when the geofence hash differs from the one taken before
        // parsing and the beacon monitor has been initialized.
        if (previousGeoConfigHash != geoConfig.hashCode() && M2MBeaconMonitor.isInitialized()) {
            LocationManager.restartService(this.context);
        }
        // Posted last, after both configs are saved and any restart has been requested.
        M2MServiceUtil.postInit2(this.context);
    }

    /**
     * Returns the charge as a percent, or -1 when the broadcast or either extra is missing; e.g.
     * level 45 of scale 100 gives 45.0, and level 3 of scale 4 gives 75.0.
     */
    public static float getBatteryLevel(Context context) {
        // Registering a null receiver only fetches the last sticky ACTION_BATTERY_CHANGED intent;
        // nothing stays registered.
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = -1;
        int scale = -1;
        if(batteryIntent != null) {
            level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }
        if(level == -1 || scale == -1) {
            return -1;
        }
        return (float)level / (float)scale * 100.0f;
    }
}
