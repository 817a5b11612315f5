package com.nortafen.m2m.internal.network;

import com.nortafen.m2m.internal.data.UserLocation;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationNotifyNetTask extends PostNetworkTask {

    public UserLocation location;
    public String locationId;
    public boolean isGeofenceLoc;

    @Override
    public String getPath() {
        return "/location/notify";
    }

    @Override
    public JSONObject addRequestParams(JSONObject params) throws JSONException {
        Json.putUserLocation(params, location);
        params.put("location_id", locationId);
        // The request id is taken at build time from RequestID, alongside location_id.
        params.put("location_request_id", RequestID.nextLocationRequestId());
        // The flag is sent only when true. When false the key is left out rather than sent as
        // false.
        if(isGeofenceLoc){
            params.put("isGeofenceLocLatLong", true);
        }
        return params;
    }

    @Override
    public String getHost() {
        return "api.example";
    }
}
