package location.internal;

import android.app.PendingIntent;

import com.google.android.gms.common.api.internal.q_2;
import com.google.android.gms.internal.location.o_2;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Adds the geofences in the request, delivered through the intent.
 */
final class AddGeofencesExecutor implements q_2 {
    private final GeofencingRequest request;
    private final PendingIntent intent;


    AddGeofencesExecutor(GeofencingRequest geofencingRequest, PendingIntent pendingIntent) {
        this.request = geofencingRequest;
        this.intent = pendingIntent;
    }


    /**
     * Client must be an o_2 and taskSource a TaskCompletionSource, or the casts throw.
     */
    @Override
    public final void accept(Object client, Object taskSource) {
        ((o_2) client).i(this.request, this.intent, (TaskCompletionSource) taskSource);
    }
}
