package com.nortafen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.data.UserLocation;
import com.nortafen.m2m.internal.di.ComponentManager;
import com.nortafen.m2m.internal.geofence.LocationManager;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.network.LocationNotifyExitNetTask;
import com.nortafen.m2m.internal.network.LocationNotifyNetTask;
import com.nortafen.m2m.internal.util.ExecutorUtil;

import javax.inject.Provider;

/**
 * Receives the geofence transitions Play services reports for the stores' fences: an entry
 * notifies the server (/location/notify), an exit notifies the exit; the answers' actions run.
 * Leaving the user-centred batch boundary runs what a fix that calls for a refresh runs: the
 * fences are removed and the stores around the new position fetched and fenced.
 */
public class GeofenceBR extends BroadcastReceiver {
    private static final String logTag = "inmarket." + GeofenceBR.class.getSimpleName();
    /** The request id LocationManager gives the batch boundary fence. */
    private static final String BOUNDARY = "m2m-locations-batch-boundary";

    AnalyticsManager analytics;
    Provider abTestProvider;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (analytics == null) {
            ComponentManager.instance.getOrCreateAppComponent(context).injectGeofenceBR(this);
        }
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null || event.hasError() || event.getTriggeringGeofences() == null) {
            Log.error(logTag, "onReceive() - no geofence event: " + (event == null ? intent : event.getErrorCode()));
            return;
        }
        State.getInstance().setContext(context);
        int transition = event.getGeofenceTransition();
        UserLocation location = event.getTriggeringLocation() != null ? new UserLocation(event.getTriggeringLocation()) : null;
        for (Geofence fence : event.getTriggeringGeofences()) {
            if (BOUNDARY.equals(fence.getRequestId())) {
                if (location != null) {
                    LocationManager manager = LocationManager.getInstance(context);
                    manager.removeAllGeofences2(() -> manager.initiateLocationsFetch2(context.getApplicationContext(), location));
                }
                continue;
            }
            LocationNotifyNetTask task = transition == Geofence.GEOFENCE_TRANSITION_EXIT
                    ? new LocationNotifyExitNetTask() : new LocationNotifyNetTask();
            task.locationId = fence.getRequestId();
            task.location = location;
            task.isGeofenceLoc = true;
            analytics.track(transition == Geofence.GEOFENCE_TRANSITION_EXIT ? "geofence_exit" : "geofence_entry");
            ExecutorUtil.executeNetworkTask(task);
        }
    }
}
