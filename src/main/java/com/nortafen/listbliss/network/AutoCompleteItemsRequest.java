/*
 * Fetches the auto-complete item list from /item/auto-complete, caches the raw reply as
 * AutoCompleteItems.json and stamps the update time under auto_complete_items in the mod_dtime
 * preferences. All the work runs in parseResponse on the background thread. It returns null, so
 * nothing is broadcast.
 */
package com.nortafen.listbliss.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.util.LBCacheManager;
import com.nortafen.listbliss.util.LBConstants;
import com.nortafen.listbliss.util.LBUtil;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class AutoCompleteItemsRequest extends BaseRequest {
    public AutoCompleteItemsRequest(HashMap params) {
        super("/item/auto-complete", params, LBConstants.ENABLED_FLAG);
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        // Unused. We're overriding parseResponse().
    }

    @Override
    public JSONObject parseResponse(String path){
        LBUtil.logMessage(Log.INFO, "results " + path);
        // The path argument holds the response body, which is written unparsed, so later readers
        // of the cache get exactly what the server returned.
        LBCacheManager.writeCache(path, "AutoCompleteItems.json");

        SharedPreferences sp = ListBliss.getLBApplication().getSharedPreferences("mod_dtime", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString("auto_complete_items", LBUtil.formatDateTime(new Date()));
        e.commit();
        LBUtil.logMessage(Log.INFO, "Updated Auto Complete Items");

        return null;
    }
}
