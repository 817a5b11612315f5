package location.internal;

import android.app.PendingIntent;

import com.google.android.gms.internal.location.o_2;

import api.ApiClient;
import api.ApiSpec;

/**
 * Removes updates registered with the given PendingIntent.
 */
final class RemoveGeofencesTask extends LocationTask {
    final PendingIntent intent;

    RemoveGeofencesTask(LocationApi locationClient, ApiClient listenerHolder, PendingIntent pendingIntent) {
        this.intent = pendingIntent;
        super(listenerHolder);
    }

    /**
     * The third argument is always null here; client must be an o_2.
     */
    @Override
    protected final void m(ApiSpec.Client client) {
        ((o_2) client).s(this.intent, LocationApi.access$3100(this), null);
    }
}
