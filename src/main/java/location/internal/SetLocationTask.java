package location.internal;

import android.location.Location;
import android.os.DeadObjectException;

import com.google.android.gms.internal.location.o_2;

import api.ApiClient;
import api.ApiSpec;

/**
 * Sends one Location to the client's g call.
 */
final class SetLocationTask extends LocationTask {
    final Location location;


    SetLocationTask(LocationApi locationClient, ApiClient listenerHolder, Location location) {
        this.location = location;
        super(listenerHolder);
    }

    /**
     * The client must be an o_2; the location is passed as given.
     */
    @Override
    protected final void m(ApiSpec.Client client) throws DeadObjectException {
        ((o_2) client).g(this.location, LocationApi.access$3100(this));
    }
}
