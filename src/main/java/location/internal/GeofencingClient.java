/*
 * GoogleApi client for geofences. Each method wraps a RemoteCall executor in a TaskApiCall with
 * its own method key, runs it through doWrite and returns the resulting Task. addGeofences uses
 * AddGeofencesExecutor with key 2424; removeGeofences uses RemoveIntentExecutor with key 2425.
 */
package location.internal;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

/**
 * Geofence calls built on LocationServices.API with default options and settings.
 */
public final class GeofencingClient extends GoogleApi implements com.google.android.gms.location.GeofencingClient {
    public GeofencingClient(Context context) {
        super(context, LocationServices.API, Api.ApiOptions.NoOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    @Override
    public final Task removeGeofences(PendingIntent pendingIntent) {
        // No request object is needed here; the PendingIntent alone is handed to
        // RemoveIntentExecutor.
        return doWrite(TaskApiCall.builder().run(new RemoveIntentExecutor(pendingIntent)).setMethodKey(2425).build());
    }

    @Override
    public final Task addGeofences(GeofencingRequest geofencingRequest, PendingIntent pendingIntent) {
        return doWrite(TaskApiCall.builder().run(new AddGeofencesExecutor(geofencingRequest, pendingIntent)).setMethodKey(2424).build());
    }
}
