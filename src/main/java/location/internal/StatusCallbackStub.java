/*
 * Receiving side of LocationStatusCallback. zza accepts only code 1, reads a Status and then a
 * Location with their CREATORs, calls zzd on the parcel and passes both to onLocationStatus, which
 * subclasses implement.
 */
package location.internal;

import android.location.Location;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.location.zzb;
import com.google.android.gms.internal.location.zzc;

public abstract class StatusCallbackStub extends zzb implements LocationStatusCallback {
    public StatusCallbackStub() {
        super("com.google.android.gms.location.internal.ILocationStatusCallback");
    }

    @Override
    protected final boolean zza(int code, Parcel parcel, Parcel reply, int flags) {
        // Any code other than 1 returns false.
        if (code != 1) {
            return false;
        }
        Status status = (Status) zzc.zza(parcel, Status.CREATOR);
        Location location = (Location) zzc.zza(parcel, Location.CREATOR);
        zzc.zzd(parcel);
        onLocationStatus(status, location);
        return true;
    }
}
