/*
 * Fetches the share template from "/list/share-template", caches the raw response and records when
 * it was fetched. parseResponse does the work: it returns the parsed object when that object holds
 * "exception", returns null after caching a good response, and returns an error object for
 * malformed JSON. onPostExecute treats null as success and anything else as failure, and each
 * outcome is announced through a "ShareEmailTemplateRequestCompleted" local broadcast.
 */
package com.nortafen.listbliss.network;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.util.LBCacheManager;
import com.nortafen.listbliss.util.LBConstants;
import com.nortafen.listbliss.util.LBUtil;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareEmailTemplateRequest extends BaseRequest {
    public ShareEmailTemplateRequest(HashMap<String, Object> data) {
        super("/list/share-template",data,LBConstants.ENABLED_FLAG);
    }

    @Override
    protected void onError(JSONObject result) {
        Intent broadcast = new Intent("ShareEmailTemplateRequestCompleted");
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

    @Override
    public JSONObject parseResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("exception")) {
                return json;
            }
            // The cache file holds the whole response text, not a parsed subset.
            LBCacheManager.saveToCache(response,"ShareEmailTemplate.json");
            // The fetch time is stored under "share_template" in the "mod_dtime" preferences,
            // where mode 0 means private; commit writes it synchronously before returning.
            SharedPreferences modDtime = ListBliss.getLBApplication().getSharedPreferences("mod_dtime", 0);
            SharedPreferences.Editor ed = modDtime.edit();
            ed.putString("share_template", LBUtil.formatDateTime(new Date()));
            ed.commit();
            String ss = "template: " + response;
            LBUtil.logMessage(Log.INFO, ss);
            // Null is the success signal that onPostExecute checks for.
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return errorResponse(e);
        }
    }

    /**
     * The success broadcast carries no data; the template itself exists only in the cache file.
     */
    protected void sendSuccess(JSONObject json) {
        Intent broadcast = new Intent("ShareEmailTemplateRequestCompleted");
        broadcast.putExtra("result","success");

        LocalBroadcastManager.getInstance(ListBliss.getLBApplication().getApplicationContext()).sendBroadcast(broadcast);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (result == null) {
            sendSuccess(null);
        } else {
            onError(result);
        }
    }
}
