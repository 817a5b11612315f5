package location.internal;

import android.os.DeadObjectException;

import com.google.android.gms.internal.location.o_2;

import api.ApiClient;
import api.ApiSpec;

/**
 * Turns mock mode on or off through separate client calls.
 */
final class MockModeTask extends LocationTask {
    final boolean enabled;

    MockModeTask(LocationApi locationClient, ApiClient listenerHolder, boolean z) {
        this.enabled = z;
        super(listenerHolder);
    }

    @Override
    protected final void m(ApiSpec.Client client) throws DeadObjectException {
        // True calls t and false calls u; the client must be an o_2.
        if (this.enabled) {
            ((o_2) client).t(LocationApi.access$3100(this));
        } else {
            ((o_2) client).u(LocationApi.access$3100(this));
        }
    }
}
