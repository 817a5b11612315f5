/*
 * A function object for a geofence removal result: it logs, and when reregister is set it adds the
 * stored fences again through the manager.
 */
package com.nortafen.util.geofence

import android.content.Context
import android.util.Log

internal class RemoveGeofencesCallback(private val context: Context, private val reregister: Boolean, private val manager: GeofenceManager) :
    (Void?) -> Unit {
    override fun invoke(p1: Void?) {
        Log.d("GEOFENCE_MGR", "Geofences removed.")
        if (reregister) {
            manager.registerGeofences(context)
        }
    }
}
