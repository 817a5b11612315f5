package com.nortafen.m2m.internal.network;

import android.content.Context;

/**
 * Sends exactly the parameters of LocationNotifyNetTask, only to the exit path.
 */
public class LocationNotifyExitNetTask extends LocationNotifyNetTask {

    public LocationNotifyExitNetTask() {
    }

    /** An exit asked by the older geofencing engine's receiver (m2m.geofence). */
    public LocationNotifyExitNetTask(Request request) {
        super(request);
    }

    /** What the older engine's receiver sets for an exit: no store id. */
    public static class Request extends LocationNotifyNetTask.Request {
        public Request(Context context, String cpid, String cptoken) {
            super(context, cpid, cptoken, null);
        }
    }

    @Override
    public String getPath() {
        return "/location/notify-exit";
    }

}
