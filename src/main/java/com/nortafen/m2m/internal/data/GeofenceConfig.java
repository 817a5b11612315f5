/*
 * Holds the geofencing settings as one process-wide instance. It is read back from a serialized
 * file in the app's files folder on first load, or built from the field defaults when nothing
 * usable is stored. Publisher init fills the first group of fields, and refresh copies them into
 * the second group, which the location handling reads. save runs refresh before writing, so the
 * two groups agree in the file. The hash is taken over every public instance field by reflection,
 * so two configs compare equal when their settings hash alike.
 */
package com.nortafen.m2m.internal.data;

import android.content.Context;

import com.nortafen.m2m.internal.IoUtil;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The geofencing settings publisher init receives (distances in meters, speeds in meters per
 * second, times in seconds unless named otherwise), kept in a file in the app's files folder.
 */
public class GeofenceConfig implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by every loadInstance call in the process; once it is set, the file is not read
	 * again.
	 */
	private static GeofenceConfig instance;
	/**
	 * Transient, so it is not serialized; loadInstance sets it on each call. Without it, save
	 * writes nothing and isOptedInForGeofencing returns false.
	 */
	private transient Context context;

	// from publisher init
	public int normalSleep = 300;
	public int topOppsDistance = 91;
	public int desiredAccuracy = 30;
	public int desiredAccuracyTimeout = 10;
	public boolean locationRefreshAccuracyCheckEnabled = false;
	public int locationUpdatePriority = 102;
	public int minDistanceLocationUpdate = 1000;
	public int smallestDisplacementLocationUpdate = 0;
	public int geofenceExpiryInterval = 3600;
	public int dwellTime = 0;
	public int boundaryRegionRadius = 500;
	public boolean locationExitsEnabled = false;
	public int fastestUpdateInterval = 0;
	public boolean alarmsOverLocationUpdate = true;
	public float speedBoundsLower = 0.44704f;
	public float speedBoundsUpper = 4.4704f;
	public int speedBoundsFlags = 0;
	public int noMovementTolerance = 1;
	public int notifyExpiryInterval = 43200;

	// read by the location handling, derived from the above in refresh()
	public int defaultRadius = 300;
	/**
	 * defaultRadius, exitRadiusFeet and displacementOverride are not set by refresh, so they keep
	 * their field defaults or their stored values.
	 */
	public int exitRadiusFeet = 300;
	public int exitBoundaryRadius = 500;
	/**
	 * 3600 seconds times 1000; refresh recomputes it as geofenceExpiryInterval * 1000L, and the
	 * long literal keeps a large second count from overflowing int.
	 */
	public long boundaryExpirationMillis = 3600 * 1000L;
	public int minDwellTimeForValidEntry = 0;
	public int minDistanceForUpdate = 1000;
	public int refreshIntervalSeconds = 300;
	public float lowerSpeedThreshold = 0.44704f;
	public float upperSpeedThreshold = 4.4704f;
	public int speedPartitionMask = 0;
	public boolean highAccuracyEnabled = false;
	public int highAccuracyTimeoutSeconds = 10;
	public boolean useAlarmUpdates = true;
	public boolean useAlarmHandler = true;
	public int accuracy = 102;
	public int priority = 102;
	public int interval = 300;
	public int sleepInterval = 300;
	public int updateInterval = 300;
	public int fastestInterval = 0;
	public int defaultDisplacement = 0;
	public int displacementOverride = 0;

	private static File file(Context context) {
		// The class's canonical name is the file name, so every save overwrites the same file.
		return new File(context.getFilesDir(), GeofenceConfig.class.getCanonicalName());
	}

	public static synchronized GeofenceConfig loadInstance(Context context) {
		if (instance == null) {
			Object stored = IoUtil.readObjectFromFile(file(context));
			// Any result that is not a GeofenceConfig falls back to a fresh config with the field
			// defaults.
			instance = stored instanceof GeofenceConfig ? (GeofenceConfig) stored : new GeofenceConfig();
			// Re-derives the read-side fields so they follow the stored settings.
			instance.refresh();
		}
		// Replaced on every call, preferring the application context, so save and
		// isOptedInForGeofencing use the latest caller's context.
		instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		return instance;
	}

	public static GeofenceConfig load(Context context) {
		return loadInstance(context);
	}

	public static GeofenceConfig getInstance(Context context) {
		return loadInstance(context);
	}

	/**
	 * Derives the values the location handling reads from the ones publisher init set.
	 */
	public void refresh() {
		exitBoundaryRadius = boundaryRegionRadius;
		// Example: a geofenceExpiryInterval of 3600 gives 3,600,000 ms.
		boundaryExpirationMillis = geofenceExpiryInterval * 1000L;
		minDwellTimeForValidEntry = dwellTime;
		minDistanceForUpdate = minDistanceLocationUpdate;
		// normalSleep feeds refreshIntervalSeconds, interval, sleepInterval and updateInterval
		// alike, so a value of 300 puts 300 in all four.
		refreshIntervalSeconds = normalSleep;
		lowerSpeedThreshold = speedBoundsLower;
		upperSpeedThreshold = speedBoundsUpper;
		speedPartitionMask = speedBoundsFlags;
		highAccuracyEnabled = locationRefreshAccuracyCheckEnabled;
		highAccuracyTimeoutSeconds = desiredAccuracyTimeout;
		useAlarmUpdates = alarmsOverLocationUpdate;
		// Both alarm flags follow the one setting.
		useAlarmHandler = alarmsOverLocationUpdate;
		accuracy = desiredAccuracy;
		priority = locationUpdatePriority;
		interval = normalSleep;
		sleepInterval = normalSleep;
		updateInterval = normalSleep;
		fastestInterval = fastestUpdateInterval;
		defaultDisplacement = smallestDisplacementLocationUpdate;
	}

	public boolean isOptedInForGeofencing() {
		return context != null && M2MSvcConfig.loadInstance(context).isOptedInForGeofencing();
	}

	public synchronized void save() {
		// Refresh first, so the derived fields written to the file match the settings being saved.
		refresh();
		if (context != null) {
			IoUtil.writeObjectToFile(file(context), this);
		}
	}

	/**
	 * Over every setting, so a changed setting changes the hash (publisher init compares them).
	 */
	@Override
	public int hashCode() {
		List<Object> values = new ArrayList<>();
		for (Field field : GeofenceConfig.class.getDeclaredFields()) {
			int mod = field.getModifiers();
			// Only public instance fields count, so the static fields and the private context are
			// left out.
			if (Modifier.isPublic(mod) && !Modifier.isStatic(mod)) {
				try {
					values.add(field.get(this));
				} catch (IllegalAccessException ignored) {
				}
			}
		}
		// Objects.hash runs over the values in getDeclaredFields order, and boxed numbers and
		// booleans hash by value, so a changed setting almost always changes the result.
		return Objects.hash(values.toArray());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GeofenceConfig && o.hashCode() == hashCode();
	}
}
