package com.nortafen.m2m.internal.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the last decisions left: the queued interstitial, the last local push, the "fields" of
 * the answer and the complete answer that queued the interstitial (the page's payload).
 */
public class DecisionData {
    private JSONObject interstitial = new JSONObject();
    private JSONObject lastLocalPush = new JSONObject();
    private JSONObject fields;
    private String completeActionPayload;

    public synchronized JSONObject getInterstitial() {
        return interstitial;
    }

    public synchronized void setInterstitial(JSONObject interstitial) {
        this.interstitial = interstitial != null ? interstitial : new JSONObject();
    }

    public synchronized JSONObject getLastLocalPush() {
        return lastLocalPush;
    }

    public synchronized void setLastLocalPush(JSONObject lastLocalPush) {
        this.lastLocalPush = lastLocalPush != null ? lastLocalPush : new JSONObject();
    }

    public synchronized JSONObject getFields() {
        return fields;
    }

    public synchronized void setFields(JSONObject fields) throws JSONException {
        this.fields = fields == null ? null : new JSONObject(fields.toString());
    }

    /**
     * The payload must be a JSON object.
     */
    public synchronized void setCompleteActionPayload(String payload) throws JSONException {
        new JSONObject(payload);
        completeActionPayload = payload;
    }

    public synchronized String getPayload() {
        return completeActionPayload;
    }
}
