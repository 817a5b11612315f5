/*
 * Handles the reply to a login posted to "/account/login" and reports the outcome through a local
 * broadcast named "LoginRequestCompleted", whose "result" extra is "success" or "failure". On a
 * reply without an exception, onPostExecute stores the session uuid through Settings.setFormat and
 * gives the player the returned uuid. It then identifies and tracks the login in the analytics
 * service and sets that uuid as the description of every active list. An "exception" object in the
 * reply becomes a failure broadcast that carries its message when one is present.
 */
package com.nortafen.listbliss.network;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nortafen.listbliss.analytics.MixPanelEvent;
import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.daodatamodel.LBList;
import com.nortafen.listbliss.daodatamodel.Player;
import com.nortafen.listbliss.daodatamodel.Settings;
import com.nortafen.listbliss.datamodel.DataManager;
import com.nortafen.listbliss.util.LBConstants;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends BaseRequest {

    public LoginRequest(HashMap params){
        super("/account/login", params, LBConstants.ENABLED_FLAG);
    }

    /**
     * If the exception object cannot be read, the broadcast still goes out but without the result
     * or message extras, so receivers cannot count on either being set.
     */
    @Override
    protected void onError(JSONObject result) {
        Intent intent = new Intent("LoginRequestCompleted");
        try {
            JSONObject exception = result.getJSONObject("exception");
            intent.putExtra("result", "failure");
            if (exception.has("message")) {
                intent.putExtra("message", exception.getString("message"));
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        LocalBroadcastManager bc = LocalBroadcastManager.getInstance(ListBliss.getLBApplication().getApplicationContext());
        bc.sendBroadcast(intent);
    }

    @Override
    protected void onSuccess() {
        Intent intent = new Intent("LoginRequestCompleted");
        intent.putExtra("result", "success");
        LocalBroadcastManager bc = LocalBroadcastManager.getInstance(ListBliss.getLBApplication().getApplicationContext());
        bc.sendBroadcast(intent);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        DataManager dm = ListBliss.getLBApplication().getDataManager();
        NetworkManager nm = ListBliss.getLBApplication().getNetworkManager();
        try {
            // An error reply returns straight after onError, so no success broadcast is sent for
            // it.
            if (result.has("exception")) {
                onError(result);
                return;
            } else {
                if (result.has("session_uuid")) {
                    String session_uuid = result.getString("session_uuid");
                    Settings settings = dm.getSettings();
                    settings.setFormat(session_uuid);
                }
                if (result.has("player_uuid")) {
                    String uuid = result.getString("player_uuid");
                    Player player = dm.getPlayer();
                    player.setUuid(uuid);
                    player.setModDtime(new Date());
                    ListBliss.getLBApplication().getMixPanelService().identify(player.getUuid() );
                    // The auth type is "email" when the player has no Facebook id and "facebook"
                    // otherwise.
                    String authType =player.getFacebookId()==null?"email":"facebook";
                    ListBliss.getLBApplication().getMixPanelService().track( ListBliss.getLBApplication(),
                                                                         MixPanelEvent.Companion.login(authType));

                    //set all existing lists to belong to logged in player
                    List<LBList> allLists = dm.getAllActiveLists();
                    // Every active list, including ones created before login, gets the player uuid
                    // through setDescription.
                    for (LBList list : allLists) {
                        list.setDescription(uuid);
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            errorResponse(e);
        }

        onSuccess();

    }

}
