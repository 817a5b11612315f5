/*
 * RemoteCall that GeofencingClient.removeGeofences builds with a single PendingIntent. When
 * accepted, it gives zzdz.zzF a zzem made from that intent, along with the TaskCompletionSource.
 */
package location.internal;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.internal.location.zzdz;
import com.google.android.gms.internal.location.zzem;
import com.google.android.gms.tasks.TaskCompletionSource;

final class RemoveIntentExecutor implements RemoteCall {
    private final PendingIntent intent;

    RemoveIntentExecutor(PendingIntent pendingIntent) {
        this.intent = pendingIntent;
    }

    /**
     * The intent is wrapped by zzem.zzb; taskSource must be a TaskCompletionSource.
     */
    @Override
    public final void accept(Object client, Object taskSource) throws RemoteException {
        ((zzdz) client).zzF(zzem.zzb(this.intent), (TaskCompletionSource) taskSource);
    }
}
