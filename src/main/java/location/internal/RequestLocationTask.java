package location.internal;

import com.google.android.gms.common.api.internal.k_2;
import com.google.android.gms.internal.location.o_2;
import com.google.android.gms.location.LocationRequest;

import api.ApiClient;
import api.ApiSpec;

/**
 * Like AddLocationTask but calls o instead of n.
 */
final class RequestLocationTask extends LocationTask {
    final k_2 callback;
    final LocationRequest request;

    RequestLocationTask(LocationApi locationClient, ApiClient listenerHolder, k_2 callback, LocationRequest locationRequest) {
        this.callback = callback;
        this.request = locationRequest;
        super(listenerHolder);
    }

    /**
     * A fresh ListenerHolder wraps the callback on every call; the client must be an o_2.
     */
    @Override
    protected final void m(ApiSpec.Client client) {
        ((o_2) client).o(new ListenerHolder(this.callback), this.request, LocationApi.access$3100(this));
    }
}
