/*
 * Pairs a connectivity broadcast receiver, whose onReceive does nothing here, with a static check
 * of the active network. isConnected works without any receiver being registered.
 */
package com.nortafen.m2m.internal.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receives connectivity changes; subclasses act on them.
 */
public class ConnectivityMonitor extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public static boolean isConnected(Context context) {
        // A missing ConnectivityManager or no active network both give false; only a network that
        // reports itself connected gives true.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
