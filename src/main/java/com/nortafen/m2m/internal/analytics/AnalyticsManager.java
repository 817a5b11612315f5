/*
 * Wraps Analytics and adds two guarded events whose state is kept in LocalData under the
 * "analytics" category. Other calls pass straight through to Analytics.
 */
package com.nortafen.m2m.internal.analytics;

import com.nortafen.m2m.internal.data.LocalData;

import java.util.Calendar;

public class AnalyticsManager {
    private Analytics analytics;
    private final String category = "analytics";
    private LocalData localData;

    public AnalyticsManager(Analytics analytics, LocalData localData) {
        this.analytics = analytics;
        this.localData = localData;
    }

    public AnalyticsUserParameters getUserParameters() {
        return analytics.getUserParameters();
    }

    public void track(String eventName) {
        analytics.track(eventName);
    }

    /**
     * Fires once per distinct day-of-year value. The default of -1 never equals a real day (1 to
     * 366), so the first call always fires. If the stored value is 45 and today is day 46, it
     * stores 46 and tracks; a second call that day sees 46 and does nothing.
     */
    public void checkDailySync() {
        String eventName = "daily_sync";
        String keyName = "daily_sync_time";
        long lastValue = localData.getLong(category, keyName, -1);

        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        if (day != lastValue) {
            localData.putLong(category, keyName, day);
            track(eventName);
        }
    }

    public void trackUniqueInstall() {
        String eventName = "unique_install";
        String keyName = "unique_event_fired";

        boolean isSet = localData.getBoolean(category, keyName, false);
        if (!isSet) {
            // The flag is written before tracking, so the event fires only once for the lifetime
            // of the stored data.
            localData.putBoolean(category, keyName, true);
            track(eventName);
        }
    }

    public void detectYandex(String eventType) {
        analytics.detectYandex(eventType);
    }

    public void setUserParameters(AnalyticsUserParameters userParameters) {
        analytics.setUserParameters(userParameters);
    }
}
