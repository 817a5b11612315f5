package location.internal;

import android.app.PendingIntent;
import android.os.Parcel;

public abstract class GeofenceCallbackStub extends BinderStub implements GeofenceCallback {
    public GeofenceCallbackStub() {
        super("com.google.android.gms.location.internal.IGeofencerCallbacks");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel parcel, Parcel reply, int flags) {
        // Every code reads the status int first, then its payload, and checks consumption before
        // calling back.
        if (code == 1) {
            int readInt = parcel.readInt();
            String[] createStringArray = parcel.createStringArray();
            ParcelHelper.ensureConsumed(parcel);
            onAddGeofencesResult(readInt, createStringArray);
        } else if (code == 2) {
            int readInt2 = parcel.readInt();
            String[] createStringArray2 = parcel.createStringArray();
            ParcelHelper.ensureConsumed(parcel);
            onRemoveByIdsResult(readInt2, createStringArray2);
        } else if (code != 3) {
            return false;
        } else {
            int readInt3 = parcel.readInt();
            PendingIntent pendingIntent = (PendingIntent) ParcelHelper.createParcelable(parcel, PendingIntent.CREATOR);
            ParcelHelper.ensureConsumed(parcel);
            onRemoveByIntentResult(readInt3, pendingIntent);
        }
        return true;
    }
}
