package location.internal;

import android.app.PendingIntent;

import com.google.android.gms.internal.location.o_2;
import com.google.android.gms.location.LocationRequest;

import api.ApiClient;
import api.ApiSpec;

/**
 * Requests location updates delivered to a PendingIntent.
 */
final class RequestPendingIntentTask extends LocationTask {
    final PendingIntent pendingIntent;
    final LocationRequest request;

    RequestPendingIntentTask(LocationApi locationClient, ApiClient listenerHolder, PendingIntent pendingIntent, LocationRequest locationRequest) {
        this.pendingIntent = pendingIntent;
        this.request = locationRequest;
        super(listenerHolder);
    }

    /**
     * The client must be an o_2; the request and intent are passed unchanged.
     */
    @Override
    protected final void m(ApiSpec.Client client) {
        ((o_2) client).p(this.pendingIntent, this.request, LocationApi.access$3100(this));
    }
}
