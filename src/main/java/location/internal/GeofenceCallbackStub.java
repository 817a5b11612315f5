/*
 * Dispatches incoming geofence transactions to the GeofenceCallback methods. Codes 1 and 2 read an
 * int and a string array, code 3 reads an int and a PendingIntent, and any other code returns
 * false.
 */
package location.internal;

import android.app.PendingIntent;
import android.os.Parcel;

import com.google.android.gms.internal.location.zzb;
import com.google.android.gms.internal.location.zzc;

public abstract class GeofenceCallbackStub extends zzb implements GeofenceCallback {
    public GeofenceCallbackStub() {
        super("com.google.android.gms.location.internal.IGeofencerCallbacks");
    }

    @Override
    protected final boolean zza(int code, Parcel parcel, Parcel reply, int flags) {
        if (code == 1) {
            int readInt = parcel.readInt();
            String[] createStringArray = parcel.createStringArray();
            zzc.zzd(parcel);
            onAddGeofencesResult(readInt, createStringArray);
        } else if (code == 2) {
            int readInt2 = parcel.readInt();
            String[] createStringArray2 = parcel.createStringArray();
            zzc.zzd(parcel);
            onRemoveByIdsResult(readInt2, createStringArray2);
        } else if (code != 3) {
            return false;
        } else {
            int readInt3 = parcel.readInt();
            PendingIntent pendingIntent = (PendingIntent) zzc.zza(parcel, PendingIntent.CREATOR);
            zzc.zzd(parcel);
            onRemoveByIntentResult(readInt3, pendingIntent);
        }
        // Reached only after one of codes 1, 2 or 3 has been dispatched.
        return true;
    }
}
