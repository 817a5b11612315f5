package location.internal;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.common.api.internal.s_2;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.Task;

import api.ApiBase;
import api.ApiSpec;
import geo.GeofenceApi;

/**
 * Geofence calls built on LocationApis.API with default options and settings.
 */
public final class GeofencingClient extends ApiBase implements GeofenceApi {
    public GeofencingClient(Context context) {
        super(context, LocationApis.API, ApiSpec.Options.NONE, ApiBase.Settings.DEFAULT);
    }

    @Override
    public final Task removeGeofences(PendingIntent pendingIntent) {
        // Each call builds its request around an executor that receives the client and a
        // TaskCompletionSource, plus its own number.
        return execute(s_2.a().b(new RemoveIntentExecutor(pendingIntent)).e(2425).a());
    }

    @Override
    public final Task addGeofences(GeofencingRequest geofencingRequest, PendingIntent pendingIntent) {
        return execute(s_2.a().b(new AddGeofencesExecutor(geofencingRequest, pendingIntent)).e(2424).a());
    }
}
