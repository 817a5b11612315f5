/*
 * Loads the geofencing tuning values (intervals in seconds, distances in meters, a ping count and
 * a notification secret) from a private SharedPreferences file, using defaults for absent keys,
 * and writes them back on request. load builds an instance tied to a context and reads at once;
 * changed fields persist only after savePreferences. The secret is created randomly once and
 * stored, so every later load returns the same value, which Util's intent signing and verification
 * rely on.
 */
package com.nortafen.geofencing;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Config {
    public int sleepSeconds;
    public int desiredAccuracyTimeout;
    public int desiredAccuracy;
    public int stoppedDistThresh;
    public String notificationSecret;
    public int maxHighAccuracyPingCount;
    public int highAccThresh;
    public int highAccurSleepSeconds;
    public int topOppRange;
    private Context context;

    /**
     * Each call returns a new instance with fresh values; it keeps the given context for later
     * reads and writes.
     */
    public static synchronized Config load(Context context) {
        Config o = new Config();
        o.context = context;
        o.readPreferences();
        return o;
    }

    public synchronized void readPreferences() {
        SharedPreferences prefs = this.context.getSharedPreferences("inmarket.geofencing", Context.MODE_PRIVATE);
        this.sleepSeconds = prefs.getInt("sleepSeconds", 300);
        // Defaults given in feet are converted and truncated to whole meters: 300 ft × 0.3048 =
        // 91.44, stored as 91.
        this.stoppedDistThresh = prefs.getInt("stoppedDistThresh", (int) (Util.feetToMeters(300.0)));
        // 650 ft gives 198.12, truncated to 198 meters.
        this.highAccThresh = prefs.getInt("highAccThresh", (int) Util.feetToMeters((double) 650));
        this.highAccurSleepSeconds = prefs.getInt("highAccurSleepSeconds", 300);
        this.topOppRange = prefs.getInt("topOppRange", (int) Util.feetToMeters((double) 300));

        // 100 ft gives 30.48, so the default desired accuracy is 30 meters.
        this.desiredAccuracy = prefs.getInt("desiredAccuracy", (int)Util.feetToMeters((double) 100));
        this.desiredAccuracyTimeout = prefs.getInt("desiredAccuracyTimeout", 10);

        this.maxHighAccuracyPingCount = prefs.getInt("maxHighAccuracyPingCount", 15);

        // A new random secret is generated and stored on first use
        this.notificationSecret = prefs.getString(
                "notificationSecret", UUID.randomUUID().toString()
        );
        // The default on the line above is a new UUID on each read, so it must be saved the first
        // time; otherwise each load would yield a different secret.
        if (!prefs.contains("notificationSecret")) {
            savePreferences();
        }
    }

    public synchronized void savePreferences() {
        SharedPreferences prefs = this.context.getSharedPreferences("inmarket.geofencing", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("sleepSeconds", sleepSeconds);
        edit.putInt("stoppedDistThresh", stoppedDistThresh);
        edit.putInt("highAccThresh", highAccThresh);
        edit.putInt("topOppRange", topOppRange);
        edit.putInt("highAccurSleepSeconds", highAccurSleepSeconds);
        edit.putInt("desiredAccuracy", desiredAccuracy);
        edit.putInt("desiredAccuracyTimeout", desiredAccuracyTimeout);
        edit.putInt("maxHighAccuracyPingCount", maxHighAccuracyPingCount);
        edit.putString("notificationSecret", notificationSecret);
        // commit writes synchronously, so a load right after this call sees the new values.
        edit.commit();
    }


}
