/*
 * Reports the result of a free-subscription call with SubscribeFreeRequestCompleted local
 * broadcasts, and tags each one with a source extra that names the same action. The class has no
 * constructor, so it uses BaseRequest's no-argument one and the caller must set path, params and
 * secure through the setters before executing. onPostExecute sends replies with an "exception" key
 * to onError and passes all others to broadcastSuccess.
 */
package com.nortafen.listbliss.network;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nortafen.listbliss.app.ListBliss;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSubscribeFreeRequest extends BaseRequest {
    // subclasses don't have to have constructors if they don't need any custom params!
    @Override
    protected void onError(JSONObject response) {
        Intent intent = new Intent("SubscribeFreeRequestCompleted");
        try {
            JSONObject ex = response.getJSONObject("exception");
            intent.putExtra("result", "failure");
            intent.putExtra("source", "SubscribeFreeRequestCompleted");
            if (ex.has("message"))
                intent.putExtra("message", ex.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(ListBliss.getLBApplication().getApplicationContext()).sendBroadcast(intent);
    }
    protected void broadcastSuccess(JSONObject response){
        Intent intent = new Intent("SubscribeFreeRequestCompleted");
        // The whole reply goes out as a JSON string under "results", so receivers parse whatever
        // fields they need.
        intent.putExtra("results", response.toString());
        intent.putExtra("result", "success");
        intent.putExtra("source", "SubscribeFreeRequestCompleted");
        LocalBroadcastManager.getInstance(ListBliss.getLBApplication().getApplicationContext()).sendBroadcast(intent);
    }
    @Override
    protected void onPostExecute(JSONObject response) {
        if (response.has("exception")) {
            onError(response);
            return;
        }
        broadcastSuccess(response);
    }
}
