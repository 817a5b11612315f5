/*
 * Location task that sends a PendingIntent, a LocationRequest and LocationApi.access$3100(this) to
 * zzdz.zzu. AddLocationTask and RequestLocationTask pass a ListenerHolder where this passes an
 * intent.
 */
package location.internal;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.location.zzdz;
import com.google.android.gms.location.LocationRequest;

final class RequestPendingIntentTask extends LocationTask {
    final PendingIntent pendingIntent;
    final LocationRequest request;

    /**
     * The LocationApi argument is not stored; the intent and request are kept as given.
     */
    RequestPendingIntentTask(LocationApi locationClient, GoogleApiClient listenerHolder, PendingIntent pendingIntent, LocationRequest locationRequest) {
        super(listenerHolder);
        this.pendingIntent = pendingIntent;
        this.request = locationRequest;
    }

    /**
     * The client must be a zzdz; the request and intent are passed unchanged.
     */
    @Override
    protected final void doExecute(Api.AnyClient client) {
        ((zzdz) client).zzu(this.pendingIntent, this.request, LocationApi.access$3100(this));
    }
}
