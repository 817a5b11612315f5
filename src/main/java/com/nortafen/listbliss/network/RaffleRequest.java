/*
 * Reports a raffle data request through a "RaffleDataRequestCompleted" local broadcast.
 * onPostExecute sends a response containing "exception" to onError and any other response to
 * sendSuccess; the success broadcast carries only the result flag.
 */
package com.nortafen.listbliss.network;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nortafen.listbliss.app.ListBliss;

import org.json.JSONException;
import org.json.JSONObject;

public class RaffleRequest extends BaseRequest {
    @Override
    protected void onError(JSONObject result) {
        Intent broadcast = new Intent("RaffleDataRequestCompleted");
        // The failure extra is set only after the exception object is read, so a response without
        // one produces a broadcast with no result.
        try {
            JSONObject ex = result.getJSONObject("exception");
            broadcast.putExtra("result", "failure");
            if(ex.has("message")) {
                broadcast.putExtra("message", ex.getString("message"));
            }
            if(ex.has("type")) {
                broadcast.putExtra("type", ex.getString("type"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LocalBroadcastManager.getInstance(ListBliss.getLBApplication().getApplicationContext()).sendBroadcast(broadcast);
    }

    @Override
    protected JSONObject processResponse(JSONObject json) {
        return super.processResponse(json);
    }

    /**
     * The argument is not put on the intent, so listeners receive only result=success.
     */
    protected void sendSuccess(JSONObject json) {
        Intent broadcast = new Intent("RaffleDataRequestCompleted");
        broadcast.putExtra("result","success");

        LocalBroadcastManager.getInstance(ListBliss.getLBApplication().getApplicationContext()).sendBroadcast(broadcast);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        try {
            if (result.has("exception")) {
                onError(result);
            } else {
                JSONObject json = null;
                // A "result" value that is not an object throws here and falls through to onError.
                if (result.has("result")) {
                    json = result.getJSONObject("result");
                }

                sendSuccess(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onError(result);
        }
    }
}
