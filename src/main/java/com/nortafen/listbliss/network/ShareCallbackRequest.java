/*
 * Posts a share token to "/list/use-share-token" and reports through a
 * "ShareCallbackRequestCompleted" local broadcast. A response with "exception" goes to onError. A
 * response with a "list" object is passed on as a JSON string in the "results" extra. Any other
 * response becomes an error with a fixed message.
 */
package com.nortafen.listbliss.network;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.util.LBConstants;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareCallbackRequest extends BaseRequest {
    public ShareCallbackRequest(HashMap<String, Object> data) {
        super("/list/use-share-token",data,LBConstants.ENABLED_FLAG);
    }

    @Override
    protected void onError(JSONObject result) {
        Intent broadcast = new Intent("ShareCallbackRequestCompleted");
        // Only the message is copied; the product and raffle requests also pass the exception
        // type.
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
        Intent broadcast = new Intent("ShareCallbackRequestCompleted");
        broadcast.putExtra("result","success");
        // json must be non-null; onPostExecute calls this only with the object read from "list".
        broadcast.putExtra("results",json.toString());

        LocalBroadcastManager.getInstance(ListBliss.getLBApplication().getApplicationContext()).sendBroadcast(broadcast);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (result.has("exception")) {
            onError(result);
        } else if (result.has("list")) {
            try {
                JSONObject json = result.getJSONObject("list");
                sendSuccess(json);
            } catch (JSONException e) {
                e.printStackTrace();
                // A "list" value that is not an object is reported through onError instead.
                onError(errorResponse(e));
            }
        } else {
            // The fixed message is passed through parseResponse, and the resulting object is
            // handed to onError.
            String message = "Unable to retrieve your shared list.  Please contact support if this problem persists.";
            onError(parseResponse(message));
        }
    }


}
