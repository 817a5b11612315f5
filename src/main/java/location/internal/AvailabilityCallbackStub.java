package location.internal;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationAvailability;

/**
 * Receives a Status and a LocationAvailability through transaction code 1.
 */
public abstract class AvailabilityCallbackStub extends BinderStub implements AvailabilityCallback {
    public AvailabilityCallbackStub() {
        super("com.google.android.gms.location.internal.ILocationAvailabilityStatusCallback");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel parcel, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        // Read order, status then availability, must match the order the sender wrote them.
        Status status = (Status) ParcelHelper.createParcelable(parcel, Status.CREATOR);
        LocationAvailability locationAvailability = (LocationAvailability) ParcelHelper.createParcelable(parcel, LocationAvailability.CREATOR);
        ParcelHelper.ensureConsumed(parcel);
        onAvailabilityChanged(status, locationAvailability);
        return true;
    }
}
