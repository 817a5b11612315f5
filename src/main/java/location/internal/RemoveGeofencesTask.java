/*
 * Location task that passes the stored PendingIntent and LocationApi.access$3100(this) to
 * zzdz.zzx.
 */
package location.internal;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.location.zzdz;

final class RemoveGeofencesTask extends LocationTask {
    final PendingIntent intent;

    /**
     * Only the GoogleApiClient reaches the base; the LocationApi argument is not stored, and the
     * intent is kept as given for doExecute.
     */
    RemoveGeofencesTask(LocationApi locationClient, GoogleApiClient listenerHolder, PendingIntent pendingIntent) {
        super(listenerHolder);
        this.intent = pendingIntent;
    }

    /**
     * The third argument is always null here; client must be a zzdz.
     */
    @Override
    protected final void doExecute(Api.AnyClient client) {
        ((zzdz) client).zzx(this.intent, LocationApi.access$3100(this), null);
    }
}
