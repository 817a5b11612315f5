/*
 * Fills the POST params for /advertiser/decision from three public flags and an impression id,
 * which callers set before the params are built. The constructor tags the task MOMENTS_AD.
 */
package com.nortafen.m2m.internal.network;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertiserDecisionNetTask extends PostNetworkTask {
    public boolean adPush;
    public boolean pubPush;
    public boolean pubLink;
    public String impressionId;

    public AdvertiserDecisionNetTask() {
        taskType = TaskType.MOMENTS_AD;
    }

    @Override
    public String getPath() {
        return "/advertiser/decision";
    }

    @Override
    public JSONObject addRequestParams(JSONObject params) throws JSONException {
        // Each flag is sent as the string "1" or "0", not as a JSON boolean, so adPush true gives
        // "ad_push":"1".
        params.put("ad_push", String.valueOf(adPush ? 1 : 0));
        params.put("pub_push", String.valueOf(pubPush ? 1 : 0));
        params.put("pub_link", String.valueOf(pubLink ? 1 : 0));
        params.put("impression_id", impressionId);
        return params;
    }

    @Override
    public String getHost() {
        return "api.example";
    }

}
