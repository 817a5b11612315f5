/*
 * Posts a list share request to "/list/share" and reports through a "ShareRequestCompleted" local
 * broadcast. A response with "exception" goes to onError, which copies only its message. Any other
 * response is sent whole as a JSON string in the "results" extra.
 */
package com.nortafen.listbliss.network;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.util.LBConstants;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareListRequest extends BaseRequest{
    public ShareListRequest(HashMap<String, Object> data) {
        super("/list/share",data,LBConstants.ENABLED_FLAG);
    }

    @Override
    protected void onError(JSONObject result) {
        Intent broadcast = new Intent("ShareRequestCompleted");
        // If "exception" is not an object, the broadcast still goes out, but without a result
        // extra.
        try {
            JSONObject ex = result.getJSONObject("exception");
            broadcast.putExtra("result", "failure");
            if(ex.has("message")) {
                broadcast.putExtra("message", ex.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LocalBroadcastManager.getInstance(ListBliss.getLBApplication().getApplicationContext()).sendBroadcast(broadcast);
    }

    protected void sendSuccess(JSONObject json) {
        Intent broadcast = new Intent("ShareRequestCompleted");
        broadcast.putExtra("result","success");
        broadcast.putExtra("results",json.toString());

        LocalBroadcastManager.getInstance(ListBliss.getLBApplication().getApplicationContext()).sendBroadcast(broadcast);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (result.has("exception")) {
            onError(result);
        } else {
            // The full response, not a nested field, becomes the results extra.
            sendSuccess(result);
        }
    }
}
