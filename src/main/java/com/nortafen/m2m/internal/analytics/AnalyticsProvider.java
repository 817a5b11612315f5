/*
 * Buffers event names in memory and in LocalData under "ym_provider"/"events_buffer", capped at
 * the newest 2000. start flushes the buffer through sendEvent once per instance and registers
 * syncRunnable for connectivity changes. The lock guards the buffer, while sendEvent is
 * synchronized on the instance.
 */
package com.nortafen.m2m.internal.analytics;

import android.content.Context;

import com.nortafen.m2m.internal.data.LocalData;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.ConnectivityUtils;
import com.nortafen.m2m.internal.util.DebugUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AnalyticsProvider  {


    /**
     * Merged once with the persisted list by loadBuffer before its first use.
     */
    private ArrayList eventBuffer  = new ArrayList();
    private final Object lock = new Object();
    private boolean bufferLoaded = false;

    private Context context;
    private LocalData localData;
    private ConnectivityUtils connectivityUtils;

    private boolean yandexEnabled = false;
    private boolean initialized = false;
    private Runnable syncRunnable = () -> syncConnectivity();
    private DebugUtils debugUtils;
    private AnalyticsUserParameters pendingUserParameters;


    public AnalyticsProvider(Context context, LocalData localData, ConnectivityUtils connectivityUtils, DebugUtils debugUtils) {
        this.context = context;
        this.localData = localData;
        this.connectivityUtils = connectivityUtils;
        this.debugUtils = debugUtils;


    }


    private void bufferEvent(String eventName) {
        synchronized (lock) {
            loadBuffer();
            eventBuffer.add(eventName);

            // Keeps the newest entries: at size 2001, subList(1, 2001) drops the oldest name.
            // Copying it into a new list stops it from being a view of the old one.
            if(eventBuffer.size() > 2000) {
                List subList = eventBuffer.subList(eventBuffer.size() - 2000, eventBuffer.size());
                eventBuffer = new ArrayList(subList);
            }

            // Persisted after every add, so buffered names survive a restart.
            localData.putList("ym_provider", "events_buffer", eventBuffer);
        }
    }

    private void flushBuffer() {
        synchronized (lock) {
            loadBuffer();

            // Pending parameters are applied before any buffered events are replayed.
            if (pendingUserParameters != null) {
                setUserParameters(pendingUserParameters);
                pendingUserParameters = null;
            }

            for(Iterator i = eventBuffer.iterator(); i.hasNext(); ) {
                String item = (String)i.next();
                sendEvent(item);
            }

            eventBuffer.clear();
            localData.putList("ym_provider", "events_buffer", eventBuffer);
        }
    }

    private void start() {
        if(initialized) return;

        flushBuffer();
        initialized = true;

        // Removing before adding keeps a single registration of syncRunnable.
        connectivityUtils.removeListener(syncRunnable);
        connectivityUtils.addListener(syncRunnable);
    }

    private void loadBuffer() {
        // Runs once per instance; callers hold the lock.
        if (!bufferLoaded) {
            eventBuffer.addAll(
                    localData.getList("ym_provider", "events_buffer", new ArrayList())
            );
            bufferLoaded = true;
        }
    }

    private void syncConnectivity() {
        connectivityUtils.isConnected();
    }

    public synchronized void sendEvent(String eventName) {
        // The flag is cleared just before the check, so each name is logged and the method then
        // returns without calling start or buffering.
        yandexEnabled = false;
        Log.forcedLog.verbose("inmarket.M2MEvents", eventName);
        if (!yandexEnabled) {
            return;
        }

        start();
        bufferEvent(eventName);
    }

    public void setYandexEnabled(boolean yandexEnabled) {
        this.yandexEnabled = yandexEnabled;

        // Enabling starts the provider; disabling only clears the flag.
        if (yandexEnabled) {
            start();
        }
    }

    public void setUserParameters(AnalyticsUserParameters userParameters) {
        // Ignored while the flag is false; otherwise the parameters wait in pendingUserParameters
        // until the next flush.
        if(!yandexEnabled)return ;

        start();
        pendingUserParameters = userParameters;
    }
}
