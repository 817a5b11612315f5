/*
 * Binder interface for geofence results; each method gets an int together with either a string
 * array or a PendingIntent.
 */
package location.internal;

import android.app.PendingIntent;
import android.os.IInterface;

public interface GeofenceCallback extends IInterface {
    void onAddGeofencesResult(int i, String[] strArr);

    void onRemoveByIdsResult(int i, String[] strArr);

    void onRemoveByIntentResult(int i, PendingIntent pendingIntent);
}
