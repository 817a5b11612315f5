/*
 * Binder interface with two callbacks: a zzl result and a flush notice.
 */
package location.internal;

import android.os.IInterface;

import com.google.android.gms.internal.location.zzl;

public interface FusedLocationCallback extends IInterface {
    void onLocationResult(zzl result);

    void onFlush();
}
