/*
 * Sends account-creation params to /account/create, records the session and player identifiers
 * from the reply on the current Settings and Player, stores both, then reports the outcome with an
 * AccountCreateRequestCompleted local broadcast. onPostExecute drives the flow. A reply with an
 * "exception" key, or one whose identifiers cannot be read, goes to onError, which adds the server
 * message if there is one. Otherwise it saves both objects, calls onSuccess and only then starts a
 * sync, so the sync runs with the new identifiers already stored.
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

public class AccountCreateRequest extends BaseRequest {
    public AccountCreateRequest(HashMap params) {
        super("/account/create", params, LBConstants.ENABLED_FLAG);
    }
    @Override
    protected void onError(JSONObject response) {
        // "result" is set to failure only after the exception object is read, so if "exception" is
        // not an object the broadcast goes out with no result extra.
        Intent intent = new Intent("AccountCreateRequestCompleted");
        try {
            JSONObject ex = response.getJSONObject("exception");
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
        Intent intent = new Intent("AccountCreateRequestCompleted");
        intent.putExtra("result", "success");
        LocalBroadcastManager.getInstance(ListBliss.getLBApplication().getApplicationContext()).sendBroadcast(intent);
    }
    @Override
    protected void onPostExecute(JSONObject response) {
        DataManager dm = ListBliss.getLBApplication().getDataManager();
        NetworkManager nm = ListBliss.getLBApplication().getNetworkManager();
        Settings settings = dm.getSettings();
        Player player = dm.getPlayer();     // current player
        try {
            if (response.has("exception")) {
                onError(response);
                return;
            }
            // Each identifier is optional: a missing key keeps the value already held. The
            // session_uuid is stored through setFormat on Settings.
            if (response.has("session_uuid")) {
                settings.setFormat(response.getString("session_uuid"));
            }
            if (response.has("player_uuid")) {
                player.setUuid(response.getString("player_uuid"));
            }
            dm.setPlayer(player);
            dm.setSettings(settings);
            dm.getPlayerDao().insertOrReplace(player);
            dm.getSettingsDao().insertOrReplace(settings);
        } catch (JSONException e) {
            e.printStackTrace();
            onError(response);
            return;
        }
        // The sync starts only on this path, because every error path returns before reaching it.
        onSuccess();
        nm.startSync();
    }
}
