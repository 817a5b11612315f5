/*
 * Location task that, when executed, hands zzdz.zzs the stored callback holder, the
 * LocationRequest and LocationApi.access$3100(this). The callback is wrapped in this package's
 * ListenerHolder.
 */
package location.internal;

import android.os.DeadObjectException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.location.zzdz;
import com.google.android.gms.location.LocationRequest;

final class AddLocationTask extends LocationTask {
    /**
     * Written fully qualified because the simple name ListenerHolder in this package refers to the
     * local wrapper class that doExecute creates.
     */
    final com.google.android.gms.common.api.internal.ListenerHolder callback;
    final LocationRequest request;

    AddLocationTask(LocationApi locationClient, GoogleApiClient listenerHolder, com.google.android.gms.common.api.internal.ListenerHolder callback, LocationRequest locationRequest) {
        super(listenerHolder);
        this.callback = callback;
        this.request = locationRequest;
    }

    /**
     * Each call wraps the callback in a new ListenerHolder; the client must be a zzdz.
     */
    @Override
    protected final void doExecute(Api.AnyClient client) throws DeadObjectException {
        ((zzdz) client).zzs(new ListenerHolder(this.callback), this.request, LocationApi.access$3100(this));
    }
}
