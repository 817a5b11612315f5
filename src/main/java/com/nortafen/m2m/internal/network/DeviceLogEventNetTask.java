/*
 * Posts one device log event, with its ad type, event name and impression id, to
 * /device-log/event.
 */
package com.nortafen.m2m.internal.network;

import com.nortafen.m2m.internal.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceLogEventNetTask extends PostNetworkTask {
    private static final String logTag = "sdk." + DeviceLogEventNetTask.class.getSimpleName();

    public String adType;
    public String eventName;
    public String impressionId;

    @Override
    public String getPath() {
        return "/device-log/event";
    }

    @Override
    public JSONObject addRequestParams(JSONObject params) throws JSONException {
        params.put("ad_type", adType);
        params.put("event_name", eventName);
        params.put("impression_id", impressionId);

        // Logging of the built params depends on isLogEnabled, which returns false here, so only a
        // subclass that overrides it gets the params logged.
        if (isLogEnabled()) {
            Log.error(logTag, "DeviceLogEventNetTask Parms - " + params);
        }

        return params;
    }

    protected boolean isLogEnabled() {
        return false;
    }

    @Override
    public String getHost() {
        return "api.example";
    }
}
