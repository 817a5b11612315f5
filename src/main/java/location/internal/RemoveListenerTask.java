package location.internal;

import com.google.android.gms.common.api.internal.l_2;
import com.google.android.gms.internal.location.o_2;

import api.ApiClient;
import api.ApiSpec;
import geo.UpdateListener;

/**
 * Unregisters an UpdateListener, wrapping it under its simple class name.
 */
final class RemoveListenerTask extends LocationTask {
    final UpdateListener listener;

    RemoveListenerTask(LocationApi locationClient, ApiClient listenerHolder, UpdateListener locationListener) {
        this.listener = locationListener;
        super(listenerHolder);
    }

    /**
     * The name passed is "UpdateListener"; the boolean passed is always true.
     */
    @Override
    protected final void m(ApiSpec.Client client) {
        ((o_2) client).r(l_2.b(this.listener, UpdateListener.class.getSimpleName()), true, LocationApi.access$3100(this));
    }
}
