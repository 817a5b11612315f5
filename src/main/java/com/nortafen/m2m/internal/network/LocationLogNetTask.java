/*
 * Uploads a batch of logged fixes to /location/log as a "locations" array, each entry built by
 * Json.putUserLocation, together with a fresh location request id.
 */
package com.nortafen.m2m.internal.network;

import com.nortafen.m2m.internal.data.UserLocation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationLogNetTask extends PostNetworkTask {

    public ArrayList locations;
    private String requestId;

    @Override
    public String getPath() {
        return "/location/log";
    }

    @Override
    public JSONObject addRequestParams(JSONObject params) throws JSONException {
        JSONArray jsArray = new JSONArray();
        // locations must be set before the params are built: a null list throws
        // NullPointerException here, and an empty one sends an empty array. Every element must be
        // a UserLocation.
        for (Object location : locations) {
            jsArray.put(Json.putUserLocation(new JSONObject(), (UserLocation) location));
        }
        params.put("locations", jsArray);
        params.put("location_request_id", RequestID.nextLocationRequestId());
        return params;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getHost() {
        return "api.example";
    }


}
