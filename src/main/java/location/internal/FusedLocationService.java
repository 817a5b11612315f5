/*
 * Binder interface listing the calls made to the fused location service: adding and removing
 * geofences, last-location queries, starting and stopping location updates, settings checks,
 * location injection and mock location control. Callback arguments are binder interfaces from this
 * package or the library, so results can arrive later through stubs such as StatusCallbackStub for
 * LocationStatusCallback and GeofenceCallbackStub for GeofenceCallback.
 */
package location.internal;

import android.app.PendingIntent;
import android.location.Location;
import android.os.IInterface;

import com.google.android.gms.common.api.internal.IStatusCallback;
import com.google.android.gms.internal.location.zzee;
import com.google.android.gms.internal.location.zzei;
import com.google.android.gms.internal.location.zzem;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.zzad;

public interface FusedLocationService extends IInterface {
    void addGeofences(GeofencingRequest geofencingRequest, PendingIntent pendingIntent, IStatusCallback statusCallback);

    void addGeofencesWithCallback(GeofencingRequest geofencingRequest, PendingIntent pendingIntent, GeofenceCallback geofenceCallback);

    void checkLocationSettings(zzad request, zzee receiver);

    /**
     * Returns the location directly, while getLastLocation and getLastLocationAsync answer through
     * a callback or a receiver.
     */
    Location getLastKnownLocation();

    void getLastLocation(LastLocationRequest lastLocationRequest, LocationStatusCallback locationStatusCallback);

    void getLastLocationAsync(LastLocationRequest lastLocationRequest, zzee receiver);

    LocationAvailability getLocationAvailability(String str);

    void injectLocation(Location location);

    void registerLocationCallback(zzei registration);

    void removeGeofencesByIntent(zzem removal, GeofenceCallback geofenceCallback);

    void removeGeofencesByIntentAsync(zzem removal, IStatusCallback statusCallback);

    void removeLocationUpdates(zzee receiver, IStatusCallback statusCallback);

    void requestLocationUpdates(zzee receiver, LocationRequest locationRequest, IStatusCallback statusCallback);

    void setFusedCallback(FusedLocationCallback fusedLocationCallback);

    void setMockLocation(Location location, IStatusCallback statusCallback);

    /**
     * setMockMode returns nothing and takes no callback; setMockModeAsync reports through an
     * IStatusCallback.
     */
    void setMockMode(boolean z);

    void setMockModeAsync(boolean z, IStatusCallback statusCallback);
}
