/*
 * Location task that, when executed, passes zzdz.zzv a listener key built from the stored
 * LocationListener, a true flag and LocationApi.access$3100(this).
 */
package location.internal;

import android.os.DeadObjectException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.ListenerHolders;
import com.google.android.gms.internal.location.zzdz;
import com.google.android.gms.location.LocationListener;

final class AddListenerTask extends LocationTask {
    final LocationListener listener;

    /**
     * Only the GoogleApiClient goes to the LocationTask base; the LocationApi argument is not
     * stored, and the listener is kept for doExecute.
     */
    AddListenerTask(LocationApi locationClient, GoogleApiClient listenerHolder, LocationListener locationListener) {
        super(listenerHolder);
        this.listener = locationListener;
    }

    /**
     * The listener is wrapped via ListenerHolders.createListenerKey together with the name "LocationListener"; the boolean
     * passed is always true.
     */
    @Override
    protected final void doExecute(Api.AnyClient client) throws DeadObjectException {
        ((zzdz) client).zzv(ListenerHolders.createListenerKey(this.listener, LocationListener.class.getSimpleName()), true, LocationApi.access$3100(this));
    }
}
