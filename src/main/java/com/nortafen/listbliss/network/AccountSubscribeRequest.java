/*
 * Posts subscription params to /account/subscribe and reports the outcome with a
 * SubscribeRequestCompleted local broadcast whose result extra is success or failure.
 * onPostExecute only checks for an "exception" key. Nothing from a successful reply is read or
 * stored, so receivers learn only that the call succeeded.
 */
package com.nortafen.listbliss.network;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.util.LBConstants;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSubscribeRequest extends BaseRequest {
    public AccountSubscribeRequest(HashMap params) {
        super("/account/subscribe", params, LBConstants.ENABLED_FLAG);
    }
    @Override
    protected void onError(JSONObject response) {
        Intent intent = new Intent("SubscribeRequestCompleted");
        try {
            JSONObject ex = response.getJSONObject("exception");
            intent.putExtra("result", "failure");
            // The message extra is optional: when the exception object has no message key,
            // receivers get a failure with no text.
            if (ex.has("message"))
                intent.putExtra("message", ex.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(ListBliss.getLBApplication().getApplicationContext()).sendBroadcast(intent);
    }
    @Override
    protected void onSuccess() {
        Intent intent = new Intent("SubscribeRequestCompleted");
        intent.putExtra("result", "success");
        LocalBroadcastManager.getInstance(ListBliss.getLBApplication().getApplicationContext()).sendBroadcast(intent);
    }
    @Override
    protected void onPostExecute(JSONObject response) {
        if (response.has("exception")) {
            onError(response);
            return;
        }
        onSuccess();
    }
}
