/*
 * Receiving end of the availability status callback. The zzb base gets the interface descriptor,
 * and zza turns a transaction with code 1 into a call to onAvailabilityChanged, which subclasses
 * implement.
 */
package location.internal;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.location.zzb;
import com.google.android.gms.internal.location.zzc;
import com.google.android.gms.location.LocationAvailability;

public abstract class AvailabilityCallbackStub extends zzb implements AvailabilityCallback {
    public AvailabilityCallbackStub() {
        super("com.google.android.gms.location.internal.ILocationAvailabilityStatusCallback");
    }

    @Override
    protected final boolean zza(int code, Parcel parcel, Parcel reply, int flags) {
        // Only code 1 is handled; any other code returns false.
        if (code != 1) {
            return false;
        }
        // Read order follows the parcel layout: the Status first, then the LocationAvailability.
        Status status = (Status) zzc.zza(parcel, Status.CREATOR);
        LocationAvailability locationAvailability = (LocationAvailability) zzc.zza(parcel, LocationAvailability.CREATOR);
        zzc.zzd(parcel);
        onAvailabilityChanged(status, locationAvailability);
        return true;
    }
}
