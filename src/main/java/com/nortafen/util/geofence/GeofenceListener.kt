package com.nortafen.util.geofence

/**
 * Told by GeofenceManager of each dwelled geofence: onTriggered when its cooldown has passed,
 * onRestricted while it lasts. The Application implements it (GeofenceManager.startFromApplication).
 */
interface GeofenceListener {
    fun onTriggered(geofence: GeofenceWrapper)

    fun onRestricted(geofence: GeofenceWrapper)
}
