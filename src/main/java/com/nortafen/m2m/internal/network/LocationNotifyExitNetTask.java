package com.nortafen.m2m.internal.network;

/**
 * Sends exactly the parameters of LocationNotifyNetTask, only to the exit path.
 */
public class LocationNotifyExitNetTask extends LocationNotifyNetTask {

    @Override
    public String getPath() {
        return "/location/notify-exit";
    }

}
