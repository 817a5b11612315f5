/*
 * Registers the device with /device/init, posting the install id, signature, environment, push
 * token and bundle id that callers set on the public fields.
 */
package com.nortafen.m2m.internal.network;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInitNetTask extends PostNetworkTask {
    public String instId;
    public String instSign;
    public String env;
    public String pushToken;
    public String bundleId;

    @Override
    public String getPath() {
        return "/device/init";
    }

    @Override
    public JSONObject addRequestParams(JSONObject params) throws JSONException {
        params.put("inst_id", instId);
        params.put("inst_sign", instSign);
        // A fixed string, not taken from any field, goes out with every init.
        params.put("m2m_rels", "415");
        params.put("env", env);
        params.put("push_token", pushToken);
        params.put("bundle_id", bundleId);
        return params;
    }

    @Override
    public String getHost() {
        return "api.example";
    }

}
