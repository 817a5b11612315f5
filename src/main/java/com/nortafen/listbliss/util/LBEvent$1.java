/*
 * Listener that logs to the "appsflyer" tag whether an event request succeeded or failed, with its
 * code and description.
 */
package com.nortafen.listbliss.util;

import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

class LBEvent$1 implements AppsFlyerRequestListener {
    public void onError(int i, String s) {
        Log.d("appsflyer", "Event failed to be sent:\nError code: " + i + "\nError description: " + s);
    }

    public void onSuccess() {
        Log.d("appsflyer", "Event sent successfully");
    }
}
