package com.nortafen.m2m.internal.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one device log entry (its type, text and flags) for the types the server asked for.
 */
public class DeviceLogEntryNetTask extends PostNetworkTask {
    public String type;
    public String data;
    public int flags;

    @Override
    public String getPath() {
        return "/device-log/entry";
    }

    @Override
    public JSONObject addRequestParams(JSONObject params) throws JSONException {
        params.put("type", type);
        params.put("data", data);
        params.put("flags", flags);
        return params;
    }

    @Override
    public String getHost() {
        return "api.example";
    }
}
