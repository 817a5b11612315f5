/*
 * Location task whose execution makes one zzdz.zzB call, carrying only
 * LocationApi.access$3100(this).
 */
package location.internal;

import android.os.DeadObjectException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.location.zzdz;

final class ClearLocationTask extends LocationTask {
    /**
     * The LocationApi argument is not stored; only the client reaches the base.
     */
    ClearLocationTask(LocationApi locationClient, GoogleApiClient holder) {
        super(holder);
    }

    /**
     * The client must be a zzdz, or the cast throws.
     */
    @Override
    protected final void doExecute(Api.AnyClient client) throws DeadObjectException {
        ((zzdz) client).zzB(LocationApi.access$3100(this));
    }
}
