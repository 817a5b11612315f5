package location.internal;

import android.location.Location;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;

/**
 * Receives a Status and a Location through transaction code 1.
 */
public abstract class StatusCallbackStub extends BinderStub implements LocationStatusCallback {
    public StatusCallbackStub() {
        super("com.google.android.gms.location.internal.ILocationStatusCallback");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel parcel, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        // Read order, status then location, must match the writer; checked for full consumption
        // first.
        Status status = (Status) ParcelHelper.createParcelable(parcel, Status.CREATOR);
        Location location = (Location) ParcelHelper.createParcelable(parcel, Location.CREATOR);
        ParcelHelper.ensureConsumed(parcel);
        onLocationStatus(status, location);
        return true;
    }
}
