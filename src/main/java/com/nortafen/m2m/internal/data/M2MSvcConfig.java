package com.nortafen.m2m.internal.data;

import android.content.Context;

import com.nortafen.m2m.M2MConfig;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.IoUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Placeholder class for data we will store in local storage,
 * such as the current publisher user ID, and the myriad of
 * boolean or other config flags.
 */
public class M2MSvcConfig implements Serializable, M2MConfig {
	/**
	 * Saved config files carry this value. Changing it makes existing files unreadable as this
	 * class, so loadInstance falls back to a fresh default instance.
	 */
	public static final long serialVersionUID = 20190110155200L;

	private static final transient String logTag = "examplesdk." + M2MSvcConfig.class.getSimpleName();
	/**
	 * The cache file is named after the class, so moving or renaming the class orphans the saved
	 * config and the next load starts from defaults.
	 */
	private static final transient String cacheFileName = M2MSvcConfig.class.getCanonicalName();
	/**
	 * This is static, so it is never written to the file. Only loadInstance sets it, and
	 * getInstance returns null until that has run.
	 */
	private static transient M2MSvcConfig instance = null;

	private String applicationUuid = null;
	private String publisherUserId = null;

	private String abTestsConfigJsonString;

	private boolean doRefreshDeviceToken = false; // Boolean for refreshing device token.
	private boolean beaconOptin = true;
	private boolean foreground = true;
	private boolean background = true;
	private boolean didEverStart = false;
	private int sessionTime = 15;
	private int decisionInterval = 5;
	private int iBeaconCooldown = 60;
	private int feralBeaconCooldown = 120;
	private boolean webviewDebugging = false;
	private int locationLogInterval = 1200;

	private List<String> proximityUuids = new LinkedList<>();
	private List<UserLocation> locationsList = new LinkedList<>();
	private String instanceId = null;
	private String instanceIdSignature = null;
	private int initInterval = 10 * 60; // default to 10 minutes
	private long server_time_offset = 0L;
	private int monitorSessionTime = 10;     // 10 seconds
	private int monitorSleepInterval = 1 * 60; // 1 minute
	private int monitorMaxSleepInterval = 3 * 60; // 3 minutes
	private int monitorPercentageDecay = 20; // 20%
	private int monitorExpireSeconds = 30; // 30 seconds
	private boolean scanSyncEnabled = false;
	private int refreshLocationTimeout = 4; // in seconds
	private int notificationDrawableId = android.R.drawable.star_on;
	private String notificationChannelId = null;

	// Flags to track SDK features
	// Enable/Disable geofencing
	private boolean geofencingEnabled = true;
	private int geofencingLocationFetchRetries = 1;
	private boolean enableLocalPushes = true;

	// Persisted stopped state; true until the SDK is started
	private boolean stopped = true;
	// Demo mode flag
	private boolean demoModeOn = false;
	// If the Wait For Ready function has been called.
	private boolean waitForReady = false;
	private boolean moatEnabled = false;
	private String adUrl = null;
	private boolean enableDebugLog = false;
	// Strategy used by the SDK
	private String strategyType = "original";

	// Random secret for notifications
	private String notificationSecret = UUID.randomUUID().toString();

	private boolean androidLScanningDisabled = true;
	private boolean scheduledScanJobsEnabled = false;

	// Regex that defines a URL used for request logging
	private String logRequestUrlRegex = "http[s]://(dt.adsafeprotected.com|px.moatads.com).*";

	// Defines the last SDK version that application last used
	private String lastUpdatedVersion = "415";

	private List<String> deviceLogTypes = new ArrayList<>();

	private String analyticsProviders = "none";

	// The in-store strategy's beacons and ranging time (seconds); nothing in this version sets them.
	private List<IBeacon> inStoreBeacons = null;
	private int inStoreRangingTime = 15;

	/**
	 * Only loadInstance creates instances. Deserialization does not run this constructor.
	 */
	private M2MSvcConfig() {
		// Enforce singleton through private constructor
		// Can be instantiated von loadInstance() method
	}

	public String getAbTestsConfigJsonString() {
		return abTestsConfigJsonString;
	}

	public void setAbTestsConfigJsonString(String abTestsConfigJsonString) {
		this.abTestsConfigJsonString = abTestsConfigJsonString;
	}

	public String getAdUrl() {
		return adUrl;
	}

	//set Advertising URL of the end-user
	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public String getAnalyticsProviders() {
		return analyticsProviders;
	}

	public void setAnalyticsProviders(String providers) {
		this.analyticsProviders = providers;
	}

	/*
	 * Disables scanning on Android L devices
	 *
	 * @param disableScanning : <i>true</i> to disable scanning on Android L device. <i>false</i> otherwise
	 */
	public void setAndroidLScanningDisabled(boolean disableScanning) {
		this.androidLScanningDisabled = disableScanning;
	}

	public String getApplicationUuid() {
		return this.applicationUuid;
	}

	public void setApplicationUuid(String s) {
		this.applicationUuid = s;
	}

	public M2MSvcConfig setBackground(boolean b) {
		background = b;
		return this;
	}

	public M2MSvcConfig setBeaconOptin(boolean b) {
		beaconOptin = b;
		return this;
	}

	public M2MSvcConfig setDecisionInterval(int i) {
		decisionInterval = i;
		return this;
	}

	/**
	 * Sets demo mode flag in config file.
	 * <p>
	 * Default value = false
	 *
	 * @param isDemoModeOn
	 */
	public void setDemoModeOn(boolean isDemoModeOn) {
		this.demoModeOn = isDemoModeOn;
	}

	/**
	 * Stores the caller's raw-typed list itself. Later changes to that list show up here and in
	 * the next save.
	 */
	public void setDeviceLogTypes(List types) {
		this.deviceLogTypes = types;
	}

	public void setDidEverStart(boolean b) {
		this.didEverStart = b;
	}

	public void setDoRefreshDeviceToken(boolean b) {
		this.doRefreshDeviceToken = b;
	}

	public void setEnableDebugLog(boolean enableDebugLog) {
		this.enableDebugLog = enableDebugLog;
	}

	/**
	 * Sets the beacon cooldown used when scanning on feral devices.
	 *
	 * @param cooldown : cooldown in seconds
	 */
	public void setFeralBeaconCooldown(int cooldown) {
		this.feralBeaconCooldown = cooldown;
	}

	public M2MSvcConfig setForeground(boolean b) {
		foreground = b;
		return this;
	}

	/**
	 * Sets the number of times location fetch will be retried when attempting
	 * to start a geofencing operation
	 *
	 * @param geofencingLocationFetchRetries
	 */
	public void setGeofencingLocationFetchRetries(int geofencingLocationFetchRetries) {
		this.geofencingLocationFetchRetries = geofencingLocationFetchRetries;
	}

	/**
	 * Sets the iBeacon cooldown.
	 *
	 * @param cooldown : cooldown in seconds
	 */
	public M2MSvcConfig setIBeaconCooldown(int cooldown) {
		this.iBeaconCooldown = cooldown;
		return this;
	}

	public void setInitInterval(int i) {
		initInterval = i;
	}

	public M2MSvcConfig setInstanceId(String id) {
		this.instanceId = id;
		return this;
	}

	public M2MSvcConfig setInstanceIdSignature(String sig) {
		this.instanceIdSignature = sig;
		return this;
	}

	public void setLocationLogInterval(int locationLogInterval) {
		this.locationLogInterval = locationLogInterval;
	}

	public void setLogRequestUrlRegex(String logRequestUrlRegex) {
		this.logRequestUrlRegex = logRequestUrlRegex;
	}

	public String getLogRequestUrlRegex() {
		return logRequestUrlRegex;
	}

	public void setMoatEnabled(boolean moatEnabled) {
		this.moatEnabled = moatEnabled;
	}

	public void setMonitorExpireSeconds(int expire) {
		monitorExpireSeconds = expire;
	}

	public void setMonitorMaxSleepInterval(int maxSleepInterval) {
		monitorMaxSleepInterval = maxSleepInterval;
	}

	public void setMonitorPercentageDecay(int percentageDecay) {
		monitorPercentageDecay = percentageDecay;
	}

	/**
	 * Locks the class, the same monitor as the static synchronized loadInstance and getInstance,
	 * so a save cannot interleave with the first load. The whole object is written, lists
	 * included, so every element must be Serializable. The file sits in the app cache directory,
	 * which the system may clear; loadInstance then returns defaults.
	 */
	public M2MSvcConfig save(Context context) {
		synchronized (M2MSvcConfig.class) {
			Log.forcedLog.verbose("examplesdk.M2M", "Stop Flag is " + this.stopped);
			final File file = getCacheFile(context.getApplicationContext());
			IoUtil.writeObjectToFile(file, this);
			return this;
		}
	}

	public void setMonitorSessionTime(int sessionTime) {
		monitorSessionTime = sessionTime;
	}

	public void setMonitorSleepInterval(int sleepInterval) {
		monitorSleepInterval = sleepInterval;
	}

	public String getNotificationChannelId() {
		return notificationChannelId;
	}

	public void setNotificationChannelId(String notificationChannelId) {
		this.notificationChannelId = notificationChannelId;
	}

	public int getNotificationDrawableId() {
		return notificationDrawableId;
	}

	public void setNotificationDrawableId(int notificationDrawableId) {
		this.notificationDrawableId = notificationDrawableId;
	}

	public void setGeofencingEnabled(boolean enabled) {
		this.geofencingEnabled = enabled;
	}

	public void setEnableLocalPushes(boolean enableLocalPushes) {
		this.enableLocalPushes = enableLocalPushes;
	}

	public void setPublisherUserId(String s) {
		this.publisherUserId = s;
		// Also hand the value to PublisherUserIdPreference
		PublisherUserIdPreference.Companion.setPublisherUserId(s);
	}

	public void setRefreshLocationTimeout(int timeout) {
		this.refreshLocationTimeout = timeout;
	}

	public int getLocationTimeout() {
		return refreshLocationTimeout;
	}

	/**
	 * Unboxes the argument, so passing null throws NullPointerException.
	 */
	public void setScanSyncEnabled(Boolean enabled) {
		this.scanSyncEnabled = enabled;
	}

	public void setScheduledScanJobsEnabled(boolean scheduledScanJobsEnabled) {
		this.scheduledScanJobsEnabled = scheduledScanJobsEnabled;
	}

	public void setServerTimeOffset(long l) {
		this.server_time_offset = l;
	}

	public long getServerTimeOffset() {
		return server_time_offset;
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	/**
	 * Sets the wait-for-ready flag.
	 * <p>
	 * Default value = false
	 *
	 * @param waitForReady
	 */
	public void setWaitForReady(boolean waitForReady) {
		this.waitForReady = waitForReady;
	}

	public void setWebviewDebugging(boolean webviewDebugging) {
		this.webviewDebugging = webviewDebugging;
	}

	@Override
	public boolean isDemoModeOn() {
		return demoModeOn;
	}

	public List getDeviceLogTypes() {
		return this.deviceLogTypes;
	}

	public String getNotificationSecret() {
		return this.notificationSecret;
	}

	public M2MSvcConfig setSessionTime(int time) {
		this.sessionTime = time;
		return this;
	}

	public int getLocationLogInterval() {
		return this.locationLogInterval;
	}

	/**
	 * Returns the live list. Changes made through it stay in memory and are written by the next
	 * save.
	 */
	public List getProximityUuids() {
		return proximityUuids;
	}

	public String getPublisherUserId() {
		return this.publisherUserId;
	}

	public int getGeofencingLocationFetchRetries() {
		return this.geofencingLocationFetchRetries;
	}

	@Override
	public boolean isOptedInForGeofencing() {
		return this.geofencingEnabled;
	}

	@Override
	public boolean isOptedInForPush() {
		return this.enableLocalPushes;
	}

	public boolean isDoRefreshDeviceToken() {
		return this.doRefreshDeviceToken;
	}

	public boolean isEnableDebugLog() {
		return this.enableDebugLog;
	}

	public boolean isStopped() {
		return this.stopped;
	}

	/**
	 * Queries the wait-for-ready flag.
	 * <p>
	 * Default value = false
	 *
	 * @return boolean : the wait-for-ready flag
	 */
	@Override
	public boolean isWaitForReady() {
		return this.waitForReady;
	}

	public boolean isWebviewDebugging() {
		return this.webviewDebugging;
	}

	public String getInstanceId() {
		return this.instanceId;
	}

	public String getInstanceIdSignature() {
		return this.instanceIdSignature;
	}

	public int getInitInterval() {
		return this.initInterval;
	}

	// ---- the older beacon consumer's strategy

	public String getStrategyType() {
		return strategyType;
	}

	public int getInStoreRangingTime() {
		return inStoreRangingTime;
	}

	public List<IBeacon> getInStoreBeacons() {
		return inStoreBeacons;
	}

	private static File getCacheFile(Context context) {
		final Context appContext = context.getApplicationContext();
		File cacheDir = appContext.getCacheDir();
		File f = new File(cacheDir, cacheFileName);
		return f;
	}

	public static synchronized M2MSvcConfig getInstance() {
		return instance;
	}

	/**
	 * Reads the file only on the first call in a process. Later calls return the same object
	 * whatever context is passed. A missing file, or one that does not yield an M2MSvcConfig,
	 * gives a default instance, which is not saved here.
	 */
	public static synchronized M2MSvcConfig loadInstance(Context context) {
		if (instance == null) {
			final File file = getCacheFile(context.getApplicationContext());
			if (file.exists()) {
				Object obj = IoUtil.readObjectFromFile(file);
				if (obj instanceof M2MSvcConfig) {
					instance = (M2MSvcConfig) obj;
				}

				if (instance != null) {
					if (instance.lastUpdatedVersion == null) {
						// Such an instance is treated as already started: stopped becomes false
						// instead of its default true.
						Log.forcedLog.verbose("examplesdk.M2M", "does not have lastUpdatedVersion");
						// Saved by an older version without lastUpdatedVersion
						instance.stopped = false;
						// The stamp lives only in memory until save runs, so this branch repeats
						// on every load until then.
						instance.lastUpdatedVersion = "415";
					} else {
						Log.forcedLog.verbose("examplesdk.M2M", "lastUpdatedVersion :" + instance.lastUpdatedVersion);
					}
				} else {
					Log.forcedLog.verbose("examplesdk.M2M", "Incompatible  M2MSvcConfig Class");
				}
			}

			// Reached when no file exists or it held no usable config. Defaults apply, including
			// stopped = true and a new notification secret.
			if (instance == null) {
				instance = new M2MSvcConfig();
			}
		}
		return instance;
	}

	// ---- beacon monitoring, as publisher init sets it

	public boolean isBeaconOptIn() {
		return beaconOptin;
	}

	public int getSessionTime() {
		return sessionTime;
	}

	public int getIBeaconCooldown() {
		return iBeaconCooldown;
	}

	public int getFeralBeaconCooldown() {
		return feralBeaconCooldown;
	}

	public int getMonitorSessionTime() {
		return monitorSessionTime;
	}

	public int getMonitorSleepInterval() {
		return monitorSleepInterval;
	}

	public int getMonitorMaxSleepInterval() {
		return monitorMaxSleepInterval;
	}

	public int getMonitorPercentageDecay() {
		return monitorPercentageDecay;
	}

	public boolean isScanSyncEnabled() {
		return scanSyncEnabled;
	}

	public boolean isScheduledScanJobsEnabled() {
		return scheduledScanJobsEnabled;
	}

	public boolean isAndroidLScanningDisabled() {
		return androidLScanningDisabled;
	}

	public void onStart(Context context) {
	}

	public void onStop(Context context) {
	}
}
