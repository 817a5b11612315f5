package location.internal;

import android.os.DeadObjectException;

import com.google.android.gms.common.api.internal.l_2;
import com.google.android.gms.internal.location.o_2;
import com.google.android.gms.location.LocationListener;

import api.ApiClient;
import api.ApiSpec;

/**
 * Registers a LocationListener under its simple class name.
 */
final class AddListenerTask extends LocationTask {
    final LocationListener listener;

    AddListenerTask(LocationApi locationClient, ApiClient listenerHolder, LocationListener locationListener) {
        this.listener = locationListener;
        super(listenerHolder);
    }

    /**
     * The listener is wrapped via l_2.b together with the name "LocationListener"; the boolean
     * passed is always true.
     */
    @Override
    protected final void m(ApiSpec.Client client) throws DeadObjectException {
        ((o_2) client).q(l_2.b(this.listener, LocationListener.class.getSimpleName()), true, LocationApi.access$3100(this));
    }
}
