/*
 * Fetches an ad the server prepared for a push, posting the install credentials and the push id as
 * "inm_push_id". The constructor tags the task SERVER_PUSH_AD.
 */
package com.nortafen.m2m.internal.network;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchPreparedAd extends PostNetworkTask {
    public String instId;
    public String instSign;
    public String pushId;

    public FetchPreparedAd() {
        super();
        taskType = TaskType.SERVER_PUSH_AD;
    }

    @Override
    public String getPath() {
        return "/flexible-moment/fetch-prepared-ad";
    }

    @Override
    public JSONObject addRequestParams(JSONObject params) throws JSONException {
        params.put("inst_id", instId);
        params.put("inst_sign", instSign);
        // A fixed string that differs from the one DeviceInitNetTask sends under the same key.
        params.put("m2m_rels", "300");
        params.put("inm_push_id", pushId);
        return params;
    }

    @Override
    public String getHost() {
        return "api.example";
    }
}
