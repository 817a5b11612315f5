/*
 * Posts a check-in at one place to /advertiser/checkin. The constructor sets the CHECKIN_AD type
 * and the inherited checkActionsOnFinish flag.
 */
package com.nortafen.m2m.internal.network;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInNetTask extends PostNetworkTask {
    public Location location;
    public String placeId;

    public CheckInNetTask() {
        checkActionsOnFinish = true;
        taskType = TaskType.CHECKIN_AD;
    }

    @Override
    public String getPath() {
        return "/advertiser/checkin";
    }

    @Override
    public JSONObject addRequestParams(JSONObject params) throws JSONException {
        // A null location adds no location keys. The zeros below are JSON integers, unlike the "0"
        // strings the decision task sends.
        Json.putLocation(params, location);
        params.put("place_id", placeId);
        params.put("pub_push", 0);
        params.put("pub_link", 0);
        return params;
    }

    @Override
    public String getHost() {
        return "api.example";
    }

}
