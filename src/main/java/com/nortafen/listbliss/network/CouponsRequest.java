/*
 * Downloads all coupons from /coupon/get-all, caches the raw reply as Coupons.json, stamps the
 * update time under coupons in the mod_dtime preferences and broadcasts CouponsRequestCompleted. A
 * class-wide running flag, guarded by the class lock, lets only one instance work at a time. A
 * second doInBackground that finds the flag set returns null at once and broadcasts nothing.
 * Success and parse failures are broadcast from parseResponse on the background thread, so
 * onPostExecute reports only the errors that doInBackground built before any parsing.
 */
package com.nortafen.listbliss.network;

import android.content.Context;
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

public class CouponsRequest extends BaseRequest {

    /**
     * Shared by every instance and read through isRunning under the same class lock.
     */
    private static boolean running = false;

    public CouponsRequest(HashMap params) {
        super("/coupon/get-all", params, LBConstants.ENABLED_FLAG);
    }

    public static boolean isRunning(){
        synchronized (CouponsRequest.class) {
            return running;
        }
    }

    @Override
    protected void onError(JSONObject response) {
        Intent intent = new Intent("CouponsRequestCompleted");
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
        Intent intent = new Intent("CouponsRequestCompleted");
        intent.putExtra("result", "success");
        LocalBroadcastManager.getInstance(ListBliss.getLBApplication().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * parseResponse broadcasts its own result and returns null, so a result here is the error of a
     * request that got no response to parse.
     */
    @Override
    protected void onPostExecute(JSONObject result) {
        if (result != null) {
            onError(result);
        }
    }

    @Override
    protected JSONObject doInBackground(String ... args) {
        synchronized (CouponsRequest.class) {
            if (running) {
                return null;
            }
            running = true;
        }
        try {
            return super.doInBackground(args);
        }
        finally {
            // The flag is cleared in finally, so an exception or early return during the request
            // still frees it for the next request.
            synchronized (CouponsRequest.class) {
                running = false;
            }
        }
    }

    @Override
    public JSONObject parseResponse(String path){
        try {
            JSONObject response = new JSONObject(path);
            // A reply without a coupons object throws here. Nothing is cached, and a failure
            // carrying the JSON error's message is broadcast instead.
            JSONObject coupons = response.getJSONObject("coupons");
            if (coupons != null) {
                LBCacheManager.writeCache(path, "Coupons.json");

                SharedPreferences sp = ListBliss.getLBApplication().getSharedPreferences("mod_dtime", Context.MODE_PRIVATE);
                SharedPreferences.Editor e = sp.edit();
                e.putString("coupons", LBUtil.formatDateTime(new Date()));
                e.commit();
                LBUtil.logMessage(Log.INFO, "Updated Coupons Items");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onError(errorResponse(e));
            return null;
        }

        // success is broadcast here after parsing
        onSuccess();

        return null;
    }
}
