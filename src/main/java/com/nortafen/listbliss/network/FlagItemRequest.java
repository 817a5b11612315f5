/*
 * Posts params to /item/edit-product and ignores the reply, errors included, so callers get no
 * result.
 */
package com.nortafen.listbliss.network;

import com.nortafen.listbliss.util.LBConstants;

import java.util.HashMap;

import org.json.JSONObject;

public class FlagItemRequest extends BaseRequest {
    public FlagItemRequest(HashMap params) {
        super("/item/edit-product", params, LBConstants.ENABLED_FLAG);
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        // The response is ignored.
    }
}
