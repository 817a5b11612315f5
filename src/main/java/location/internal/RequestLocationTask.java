package location.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.location.zzdz;
import com.google.android.gms.location.LocationRequest;

/**
 * Like AddLocationTask but calls zzt instead of zzs.
 */
final class RequestLocationTask extends LocationTask {
    final com.google.android.gms.common.api.internal.ListenerHolder callback;
    final LocationRequest request;

    RequestLocationTask(LocationApi locationClient, GoogleApiClient listenerHolder, com.google.android.gms.common.api.internal.ListenerHolder callback, LocationRequest locationRequest) {
        super(listenerHolder);
        this.callback = callback;
        this.request = locationRequest;
    }

    /**
     * A fresh ListenerHolder wraps the callback on every call; the client must be a zzdz.
     */
    @Override
    protected final void doExecute(Api.AnyClient client) {
        ((zzdz) client).zzt(new ListenerHolder(this.callback), this.request, LocationApi.access$3100(this));
    }
}
