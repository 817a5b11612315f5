package com.nortafen.listbliss.network;

import org.json.JSONObject;

/**
 * Upload request whose server response is ignored.
 */
public class LogUploadrequest extends BaseRequest {

    @Override
    protected void onPostExecute(JSONObject result) {
        // The upload response needs no handling.
    }

}
