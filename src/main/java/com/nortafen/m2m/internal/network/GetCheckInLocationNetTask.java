/*
 * Asks /location/check-in-available whether check-in is possible at the device's location, sending
 * that location with both pub flags at 0.
 */
package com.nortafen.m2m.internal.network;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCheckInLocationNetTask extends PostNetworkTask {
    public Location location;

    @Override
    public String getPath() {
        return "/location/check-in-available";
    }

    @Override
    public JSONObject addRequestParams(JSONObject params) throws JSONException {
        params.put("pub_push", 0);
        params.put("pub_link", 0);
        Json.putLocation(params, location);
        // The id is drawn anew from RequestID.nextLocationRequestId() each time the params are
        // built.
        params.put("location_request_id", RequestID.nextLocationRequestId());
        return params;
    }

    @Override
    public String getHost() {
        return "api.example";
    }
}
