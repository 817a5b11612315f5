/*
 * Holds a geofencing request and a pending intent, and when run as a RemoteCall passes both to the
 * client's zzE together with the task completion source. GeofencingClient.addGeofences builds one
 * per call and runs it through doWrite.
 */
package location.internal;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.internal.location.zzdz;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.TaskCompletionSource;

final class AddGeofencesExecutor implements RemoteCall {
    private final GeofencingRequest request;
    private final PendingIntent intent;


    /**
     * Both values are stored as given, with no checks.
     */
    AddGeofencesExecutor(GeofencingRequest geofencingRequest, PendingIntent pendingIntent) {
        this.request = geofencingRequest;
        this.intent = pendingIntent;
    }


    /**
     * Client must be a zzdz and taskSource a TaskCompletionSource, or the casts throw.
     */
    @Override
    public final void accept(Object client, Object taskSource) throws RemoteException {
        ((zzdz) client).zzE(this.request, this.intent, (TaskCompletionSource) taskSource);
    }
}
