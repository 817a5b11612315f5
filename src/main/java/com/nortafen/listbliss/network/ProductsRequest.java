/*
 * Posts product codes to "/product/fetch" and reports the outcome through a
 * "ProductRequestCompleted" local broadcast. onPostExecute sends a response that contains
 * "exception" to onError and any other response to sendSuccess, which carries the "products"
 * object as a JSON string when it is present.
 */
package com.nortafen.listbliss.network;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.util.LBConstants;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductsRequest extends BaseRequest {
    public ProductsRequest(HashMap<String,Object> data) {
        super("/product/fetch",data,LBConstants.ENABLED_FLAG);
    }

    @Override
    protected void onError(JSONObject result) {
        Intent broadcast = new Intent("ProductRequestCompleted");
        // If "exception" is missing or not an object, the throw comes before "result" is put, so
        // the broadcast is still sent but without a result extra.
        try {
            JSONObject ex = result.getJSONObject("exception");
            broadcast.putExtra("result", "failure");
            if(ex.has("message")) {
                broadcast.putExtra("message", ex.getString("message"));
            }
            if(ex.has("type")) {
                broadcast.putExtra("type", ex.getString("type"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LocalBroadcastManager.getInstance(ListBliss.getLBApplication().getApplicationContext()).sendBroadcast(broadcast);
    }

    /**
     * A null argument, meaning the response had no "products", still broadcasts success, just
     * without the item extra.
     */
    protected void sendSuccess(JSONObject json) {
        Intent broadcast = new Intent("ProductRequestCompleted");
        broadcast.putExtra("result","success");
        if (json != null) {
            broadcast.putExtra("item",json.toString());
        }

        LocalBroadcastManager.getInstance(ListBliss.getLBApplication().getApplicationContext()).sendBroadcast(broadcast);    }

    @Override
    protected void onPostExecute(JSONObject result) {
        try {
            if (result.has("exception")) {
                onError(result);
            } else {
                JSONObject json = null;
                if (result.has("products")) {
                    json = result.getJSONObject("products");
                }

                sendSuccess(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onError(result);
        }
    }
}
