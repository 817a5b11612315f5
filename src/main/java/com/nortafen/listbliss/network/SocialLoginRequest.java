/*
 * Sends a social login to the secure "/account/social-login" endpoint, stores the returned session
 * and player ids, and reports the outcome by local broadcast. onPostExecute routes a response
 * containing "exception" to onError; otherwise it copies "session_uuid" into the settings format
 * field and "player_uuid" into the player uuid, saves both records and calls onSuccess. Both
 * outcomes broadcast "SocialLoginRequestCompleted" with a "result" extra, and SyncRequest later
 * sends these ids back to the server.
 */
package com.nortafen.listbliss.network;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.daodatamodel.Player;
import com.nortafen.listbliss.daodatamodel.Settings;
import com.nortafen.listbliss.datamodel.DataManager;
import com.nortafen.listbliss.util.LBConstants;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialLoginRequest extends BaseRequest {

    public SocialLoginRequest(HashMap value) {
        super("/account/social-login", value, LBConstants.ENABLED_FLAG);
    }

    @Override
    protected void onError(JSONObject json) {
        Intent intent = new Intent("SocialLoginRequestCompleted");
        try {
            // If "exception" is missing or not an object, the JSONException leaves the intent
            // without a result extra, but the intent is still broadcast.
            JSONObject jsonBundle = json.getJSONObject("exception");
            intent.putExtra("result", "failure");
            if (jsonBundle.has("message")) {
                intent.putExtra("message", jsonBundle.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(ListBliss.getLBApplication().getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    protected void onSuccess() {
        Intent intent = new Intent("SocialLoginRequestCompleted");
        intent.putExtra("result", "success");
        LocalBroadcastManager.getInstance(ListBliss.getLBApplication().getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        DataManager dataManager = ListBliss.getLBApplication().getDataManager();
        ListBliss.getLBApplication().getNetworkManager();
        Settings settings = dataManager.getSettings();
        Player player = dataManager.getPlayer();
        try {
            if (json.has("exception")) {
                onError(json);
            } else {
                // A missing key leaves the stored value unchanged, yet both records are still
                // saved and success is still reported.
                if (json.has("session_uuid")) {
                    settings.setFormat(json.getString("session_uuid"));
                }
                if (json.has("player_uuid")) {
                    player.setUuid(json.getString("player_uuid"));
                }
                // The in-memory copies and the stored rows are both updated so later reads through
                // the data manager match the database.
                dataManager.setPlayer(player);
                dataManager.setSettings(settings);
                dataManager.getPlayerDao().update(player);
                dataManager.getSettingsDao().update(settings);
                onSuccess();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed field is routed through onError, so listeners still get a completion
            // broadcast.
            JSONObject error = errorResponse(e);
            onError(error);
        }
    }

}
