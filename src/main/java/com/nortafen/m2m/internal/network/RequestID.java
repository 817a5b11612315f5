/*
 * Hands out three independent request id sequences (general, location, event) from static counters
 * guarded by the class lock. The first call for a sequence seeds it from private shared
 * preferences, or uses 1 when State has no context or no value is stored, and returns that value
 * unchanged. Each later call adds one until the counter passes 999999, then it restarts at 1.
 */
package com.nortafen.m2m.internal.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.nortafen.m2m.internal.State;

public class RequestID {
    
    /**
     * -1 marks a counter not yet seeded from preferences.
     */
    private static int generalRequestId = -1;
    private static int locationRequestId = -1;
    private static int eventRequestId = -1;

    /**
     * Returns 1 if State has no context yet or the key was never written.
     */
    private static int loadStoredId(String key) {
        Context context = State.getInstance().getContext();
        if(context == null) {
            return 1;
        }
        SharedPreferences prefs = context.getSharedPreferences("inmarket.requestid",
                Context.MODE_PRIVATE);
        return prefs.getInt(key, 1);
    }

    /**
     * Example: after 999999 the call returns 1000000, and the next call returns 1.
     */
    public synchronized static int nextEventRequestId() {
        if(eventRequestId < 0) {
            eventRequestId = loadStoredId("event_request_id");
        } else if (eventRequestId > 999999) {
            eventRequestId = 1;
        } else {
           eventRequestId += 1;
        }
        return eventRequestId;
    }
    
    /**
     * Same rules as nextEventRequestId, with its own counter and stored key.
     */
    public synchronized static int nextLocationRequestId() {
        if(locationRequestId < 0) {
            locationRequestId = loadStoredId("location_request_id");
        } else if (locationRequestId > 999999) {
            locationRequestId = 1;
        } else {
            locationRequestId += 1;
        }
        return locationRequestId;
    }
    
    /**
     * Same rules as nextEventRequestId, stored under "request_id".
     */
    public synchronized static int nextGeneralRequestId() {
        if(generalRequestId < 0) {
            generalRequestId = loadStoredId("request_id");
        } else if (generalRequestId > 999999) {
            generalRequestId = 1;
        } else {
            generalRequestId += 1;
        }
        return generalRequestId;
    }

}
