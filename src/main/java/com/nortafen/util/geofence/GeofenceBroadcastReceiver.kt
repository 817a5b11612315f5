/*
 * Receives geofencing broadcasts from Play services location. It drops null intents, intents that
 * carry no event and error events, logging the error's status string. It logs the request id of
 * the first triggering geofence. Only dwell transitions, with a context and a trigger list
 * present, are passed to GeofenceManager.handleTriggers.
 */
package com.nortafen.util.geofence

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent

/**
 * Listen for incoming Geofence broadcast.
 */
class GeofenceBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return

        // fromIntent yields null when the intent carries no geofencing data, and the broadcast is
        // ignored.
        val geofencingEvent = GeofencingEvent.fromIntent(intent) ?: return

        if (geofencingEvent.hasError()) {
            val errorMessage = GeofenceStatusCodes.getStatusCodeString(geofencingEvent.errorCode)
            Log.e("GEOFENCE_RECEIVER", errorMessage)
            return
        }

        val geofenceTransition = geofencingEvent.geofenceTransition
        val triggeringGeofences = geofencingEvent.triggeringGeofences
        triggeringGeofences?.let {
            // Only the first triggering geofence is logged, even when several fired together.
            val requestId = it[0].requestId
            Log.d("GEOFENCE_RECEIVER", "Received broadcast: $requestId")
        }

        // Enter and exit transitions end here with nothing beyond the log above.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {
            if (context != null && triggeringGeofences != null) {
                GeofenceManager.handleTriggers(
                    context,
                    triggeringGeofences
                )
            }
        }
    }

    companion object
}
