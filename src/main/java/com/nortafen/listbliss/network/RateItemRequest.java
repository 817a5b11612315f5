/*
 * Posts an item rating to "/item/rate" with the given payload; onPostExecute is empty, so no
 * outcome is reported back.
 */
package com.nortafen.listbliss.network;

import com.nortafen.listbliss.util.LBConstants;

import java.util.HashMap;

import org.json.JSONObject;

public class RateItemRequest extends BaseRequest {
    public RateItemRequest(HashMap<String,Object> data) {
        super("/item/rate",data,LBConstants.ENABLED_FLAG);
    }

    @Override
    protected void onPostExecute(JSONObject result) {

    }
}
