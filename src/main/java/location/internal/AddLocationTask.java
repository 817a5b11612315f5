package location.internal;

import android.os.DeadObjectException;

import com.google.android.gms.common.api.internal.k_2;
import com.google.android.gms.internal.location.o_2;
import com.google.android.gms.location.LocationRequest;

import api.ApiClient;
import api.ApiSpec;

/**
 * Registers callback updates for the given request.
 */
final class AddLocationTask extends LocationTask {
    final k_2 callback;
    final LocationRequest request;

    AddLocationTask(LocationApi locationClient, ApiClient listenerHolder, k_2 callback, LocationRequest locationRequest) {
        this.callback = callback;
        this.request = locationRequest;
        super(listenerHolder);
    }

    /**
     * Each call wraps the callback in a new ListenerHolder; the client must be an o_2.
     */
    @Override
    protected final void m(ApiSpec.Client client) throws DeadObjectException {
        ((o_2) client).n(new ListenerHolder(this.callback), this.request, LocationApi.access$3100(this));
    }
}
