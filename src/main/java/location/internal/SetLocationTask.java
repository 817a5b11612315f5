package location.internal;

import android.location.Location;
import android.os.DeadObjectException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.location.zzdz;

/**
 * Sends one Location to the client's zzA call.
 */
final class SetLocationTask extends LocationTask {
    final Location location;


    SetLocationTask(LocationApi locationClient, GoogleApiClient listenerHolder, Location location) {
        super(listenerHolder);
        this.location = location;
    }

    /**
     * The client must be a zzdz; the location is passed as given.
     */
    @Override
    protected final void doExecute(Api.AnyClient client) throws DeadObjectException {
        ((zzdz) client).zzA(this.location, LocationApi.access$3100(this));
    }
}
