/*
 * Timer task that starts a sync through the application's network manager each time it runs.
 */
package com.nortafen.listbliss.network;

import com.nortafen.listbliss.app.ListBliss;

import java.util.TimerTask;

public class SyncTimertask extends TimerTask {

    @Override
    public boolean cancel() {
        return super.cancel();
    }

    @Override
    public void run() {
        ListBliss.getLBApplication().getNetworkManager().startSync();
    }

}
