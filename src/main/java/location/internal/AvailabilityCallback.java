/*
 * Binder interface whose one method delivers a Status with a LocationAvailability;
 * AvailabilityCallbackStub decodes incoming calls into it.
 */
package location.internal;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationAvailability;

public interface AvailabilityCallback extends IInterface {
    void onAvailabilityChanged(Status status, LocationAvailability locationAvailability);
}
