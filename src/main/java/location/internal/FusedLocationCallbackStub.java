/*
 * Decodes incoming fused provider callback transactions. Code 1 carries a zzl, read with its
 * CREATOR and passed to onLocationResult; code 2 carries nothing and calls onFlush.
 */
package location.internal;

import android.os.Parcel;

import com.google.android.gms.internal.location.zzb;
import com.google.android.gms.internal.location.zzc;
import com.google.android.gms.internal.location.zzl;

public abstract class FusedLocationCallbackStub extends zzb implements FusedLocationCallback {
    public FusedLocationCallbackStub() {
        super("com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }

    @Override
    protected final boolean zza(int code, Parcel parcel, Parcel reply, int flags) {
        // Any code other than 1 or 2 returns false.
        if (code != 1) {
            if (code != 2) {
                return false;
            }
            onFlush();
            return true;
        }
        zzl result = (zzl) zzc.zza(parcel, zzl.CREATOR);
        zzc.zzd(parcel);
        onLocationResult(result);
        return true;
    }
}
