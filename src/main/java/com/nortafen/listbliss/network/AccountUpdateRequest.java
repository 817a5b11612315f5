/*
 * Sends player details to /player/save and reports the outcome with an
 * AccountUpdateRequestCompleted local broadcast. Unlike account creation, nothing from the reply
 * is stored locally. onPostExecute only checks for an "exception" key and reports failure, with
 * any server message, through onError, or success through onSuccess.
 */
package com.nortafen.listbliss.network;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.datamodel.DataManager;
import com.nortafen.listbliss.util.LBConstants;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountUpdateRequest extends BaseRequest {
    public AccountUpdateRequest(HashMap params) {
        super("/player/save", params, LBConstants.ENABLED_FLAG);
    }
    @Override
    protected void onError(JSONObject response) {
        Intent intent = new Intent("AccountUpdateRequestCompleted");
        try {
            JSONObject ex = response.getJSONObject("exception");
            // failure is set only after getJSONObject succeeds, so if "exception" is not an object
            // the broadcast has no result extra and receivers should not assume the key exists.
            intent.putExtra("result", "failure");
            if (ex.has("message"))
                intent.putExtra("message", ex.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(ListBliss.getLBApplication().getApplicationContext()).sendBroadcast(intent);
    }
    @Override
    protected void onSuccess() {
        Intent intent = new Intent("AccountUpdateRequestCompleted");
        intent.putExtra("result", "success");
        LocalBroadcastManager.getInstance(ListBliss.getLBApplication().getApplicationContext()).sendBroadcast(intent);
    }
    @Override
    protected void onPostExecute(JSONObject response) {
        DataManager dm = ListBliss.getLBApplication().getDataManager();
        ListBliss.getLBApplication().getNetworkManager();
        dm.getSettings();
        dm.getPlayer();
        if (response.has("exception")) {
            onError(response);
            return;
        }
        onSuccess();
    }
}
