/*
 * Tells /advertiser/client-ready that the client is ready for an impression, sending the user
 * location and the impression id under "m2m_impr_id". No constructor here sets a task type.
 */
package com.nortafen.m2m.internal.network;

import com.nortafen.m2m.internal.data.UserLocation;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientReadyNetTask extends PostNetworkTask {
    public UserLocation location;
    public String impressionId;

    @Override
    public String getPath() {
        return "/advertiser/client-ready";
    }

    @Override
    public JSONObject addRequestParams(JSONObject params) throws JSONException {
        Json.putUserLocation(params, location);
        params.put("m2m_impr_id", impressionId);
        return params;
    }

    @Override
    public String getHost() {
        return "api.example";
    }
}
