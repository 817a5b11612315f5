/*
 * Collects named user parameters in insertion order and renders them as one JSON object for the
 * analytics providers; put returns this so calls can be chained.
 */
package com.nortafen.m2m.internal.analytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * User parameters handed to the analytics providers (the A/B test groups among them).
 */
public class AnalyticsUserParameters {
    /**
     * LinkedHashMap keeps insertion order, and a second put of the same name replaces the earlier
     * value in its original position.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public AnalyticsUserParameters put(String name, Object value) {
        values.put(name, value);
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> e : values.entrySet()) {
                // JSONObject.put throws on a non-finite number; the catch then returns only the
                // entries copied before it.
                json.put(e.getKey(), e.getValue());
            }
        } catch (JSONException ignored) {
        }
        return json;
    }
}
