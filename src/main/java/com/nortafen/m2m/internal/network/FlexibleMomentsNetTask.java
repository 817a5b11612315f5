/*
 * Requests a flexible-moment ad for one placement, sending the device location, the placement id
 * and pub_push and pub_link as 0. The constructor sets FLEXIBLE_MOMENTS_AD and the inherited
 * checkActionsOnFinish flag.
 */
package com.nortafen.m2m.internal.network;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

public class FlexibleMomentsNetTask extends PostNetworkTask {
    public Location location;
    public String placementId;

    public FlexibleMomentsNetTask() {
        super();
        checkActionsOnFinish = true;
        taskType = TaskType.FLEXIBLE_MOMENTS_AD;
    }

    @Override
    public String getPath() {
        return "/flexible-moment/ad";
    }

    @Override
    public JSONObject addRequestParams(JSONObject params) throws JSONException {
        // A null location is skipped, leaving only placement_id and the two zero flags.
        Json.putLocation(params, location);
        params.put("placement_id", placementId);
        params.put("pub_push", 0);
        params.put("pub_link", 0);
        return params;
    }

    @Override
    public String getHost() {
        return "api.example";
    }

}
