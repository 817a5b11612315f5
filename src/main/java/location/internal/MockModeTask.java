/*
 * Location task carrying one flag chosen at construction; when executed, the flag picks which of
 * two zzdz methods receives LocationApi.access$3100(this).
 */
package location.internal;

import android.os.DeadObjectException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.location.zzdz;

final class MockModeTask extends LocationTask {
    final boolean enabled;

    /**
     * The flag is final, so the other mode needs a new task.
     */
    MockModeTask(LocationApi locationClient, GoogleApiClient listenerHolder, boolean z) {
        super(listenerHolder);
        this.enabled = z;
    }

    @Override
    protected final void doExecute(Api.AnyClient client) throws DeadObjectException {
        // True calls zzy and false calls zzz; the client must be a zzdz.
        if (this.enabled) {
            ((zzdz) client).zzy(LocationApi.access$3100(this));
        } else {
            ((zzdz) client).zzz(LocationApi.access$3100(this));
        }
    }
}
