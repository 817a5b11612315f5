/*
 * Posts params to /player/heartbeat and only logs the raw reply at debug level. parseResponse
 * returns null and onPostExecute does nothing, so callers receive no outcome.
 */
package com.nortafen.listbliss.network;

import android.util.Log;

import com.nortafen.listbliss.util.LBConstants;
import com.nortafen.listbliss.util.LBUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class HeartBeatRequest extends BaseRequest {
    public HeartBeatRequest(HashMap params) {
        super("/player/heartbeat", params, LBConstants.ENABLED_FLAG);
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        // Unused. We're overriding parseResponse().
    }

    @Override
    public JSONObject parseResponse(String path){
        LBUtil.logMessage(Log.DEBUG, "results " + path);
        return null;
    }
}
