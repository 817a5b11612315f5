package location.internal;

import android.os.DeadObjectException;

import com.google.android.gms.internal.location.o_2;

import api.ApiClient;
import api.ApiSpec;

final class ClearLocationTask extends LocationTask {
    ClearLocationTask(LocationApi locationClient, ApiClient holder) {
        super(holder);
    }

    /**
     * The client must be an o_2, or the cast throws.
     */
    @Override
    protected final void m(ApiSpec.Client client) throws DeadObjectException {
        ((o_2) client).h(LocationApi.access$3100(this));
    }
}
