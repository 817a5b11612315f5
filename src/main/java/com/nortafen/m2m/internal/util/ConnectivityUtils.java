package com.nortafen.m2m.internal.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashSet;

/**
 * This class is responsible for checking the connectivity status of the device and monitoring changes in connectivity.
 * It uses the ConnectivityManager system service to perform the connectivity check and notifies registered listeners when
 * the connectivity status changes.
 */
public class ConnectivityUtils {
    private ConnectivityManager connectivityManager;


    /**
     * Constructor for ConnectivityUtils. Initializes the connectivity manager and registers a BroadcastReceiver to
     * receive connectivity changes.
     *
     * @param context The context of the application or activity.
     */
    public ConnectivityUtils(Context context) {
        // Null when the service is unavailable; isConnected then reports false.
        connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // listeners is already set here, because field initializers run before the
                // constructor body even though it is declared below. Listeners run on the main
                // thread, since the receiver is registered without a Handler.
                for (Runnable listener : new HashSet<Runnable>(listeners)) {
                    listener.run();
                }
            }
        };
        IntentFilter filter =
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(broadcastReceiver, filter);

    }

    /**
     * Backed by a set. Adding the same listener twice still runs it once per change, and removing
     * an unknown listener does nothing.
     */
    private HashSet<Runnable> listeners = new HashSet<Runnable>();

    /**
     * Registers a listener that will be notified when the connectivity status changes.
     *
     * @param listener The listener to be notified of connectivity changes.
     */
    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    /**
     * Removes a listener that was previously registered for connectivity changes.
     *
     * @param listener The listener to be removed.
     */
    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    /**
     * Checks whether the device currently has a connected active network.
     *
     * @return True if the active network is connected, false otherwise.
     */
    public boolean isConnected() {
        boolean connected=false;
        if(connectivityManager!=null){
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
             connected = (activeNetworkInfo != null) &&
                    activeNetworkInfo.isConnected();

        }
        return connected;

    }

}
