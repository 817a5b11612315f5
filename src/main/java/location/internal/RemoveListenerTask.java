package location.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.ListenerHolders;
import com.google.android.gms.internal.location.zzdz;
import com.google.android.gms.location.LocationCallback;

/**
 * Unregisters a LocationCallback, wrapping it under its simple class name.
 */
final class RemoveListenerTask extends LocationTask {
    final LocationCallback listener;

    RemoveListenerTask(LocationApi locationClient, GoogleApiClient listenerHolder, LocationCallback locationListener) {
        super(listenerHolder);
        this.listener = locationListener;
    }

    /**
     * The name passed is "LocationCallback"; the boolean passed is always true.
     */
    @Override
    protected final void doExecute(Api.AnyClient client) {
        ((zzdz) client).zzw(ListenerHolders.createListenerKey(this.listener, LocationCallback.class.getSimpleName()), true, LocationApi.access$3100(this));
    }
}
