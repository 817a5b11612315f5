/*
 * Looks up a scanned code through /item/scan and broadcasts BarcodeRequestCompleted, always
 * echoing the code kept from the upc param. onPostExecute sends to onError any reply with an
 * "exception" key and any reply whose "item" cannot be read as an object; onError adds the message
 * and type when present. Other replies go to broadcastSuccess, which sends the item as a JSON
 * string.
 */
package com.nortafen.listbliss.network;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.util.LBConstants;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeRequest extends BaseRequest {
    /**
     * Remembered from the "upc" param so the broadcasts can echo the scanned code. It is
     * null if params has no "upc".
     */
    private String barcode = "";

    public BarcodeRequest(HashMap params) {
        super("/item/scan", params, LBConstants.ENABLED_FLAG);
        barcode = (String)params.get("upc");
    }
    @Override
    protected void onError(JSONObject response) {
        Intent intent = new Intent("BarcodeRequestCompleted");
        try {
            JSONObject ex = response.getJSONObject("exception");
            intent.putExtra("result", "failure");
            // The scanner hands the code back with a failure, so the list can add it as a scanned item.
            intent.putExtra("barcode", barcode);
            if (ex.has("message"))
                intent.putExtra("message", ex.getString("message"));
            // The type extra lets receivers tell kinds of failure apart. For errors built locally
            // by errorResponse it is the Java exception class name.
            if (ex.has("type"))
                intent.putExtra("type", ex.getString("type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(ListBliss.getLBApplication().getApplicationContext()).sendBroadcast(intent);
    }
    protected void broadcastSuccess(JSONObject response) {
        Intent intent = new Intent("BarcodeRequestCompleted");
        intent.putExtra("result", "success");
        // A reply without "item" still counts as success and is broadcast with the barcode but no
        // item extra, so receivers must check for the extra.
        if (response != null)
            intent.putExtra("item", response.toString());
        intent.putExtra("barcode", barcode);
        LocalBroadcastManager.getInstance(ListBliss.getLBApplication().getApplicationContext()).sendBroadcast(intent);
    }
    @Override
    protected void onPostExecute(JSONObject response) {
        try {
            if (response.has("exception")) {
                onError(response);
                return;
            }
            JSONObject item = null;
            if (response.has("item")) {
                item = response.getJSONObject("item");
            }
            broadcastSuccess(item);
        } catch (JSONException e) {
            e.printStackTrace();
            onError(response);
        }
    }
}
