/*
 * Carries an SDK error code together with its message and renders both either as text or as a JSON
 * object with "code" and "message" keys.
 */
package com.nortafen.m2m.internal.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An SDK error: a code (negative for client-side failures) and its message.
 */
public class M2MError extends Exception {
    private final int errorCode;

    public M2MError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDetails() {
        // Example: code -1 with message "timeout" gives "-1: timeout", which toString wraps as
        // "M2MError(-1: timeout)".
        return errorCode + ": " + getMessage();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", errorCode);
            // A null message makes put remove the key, so the JSON then holds only "code".
            json.put("message", getMessage());
        } catch (JSONException ignored) {
        }
        return json;
    }

    @Override
    public String toString() {
        return "M2MError(" + getDetails() + ")";
    }
}
