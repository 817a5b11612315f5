/*
 * Holds one stored geofence: an id that serves as the Play services request id, coordinates kept
 * as strings, a radius in feet, a frequency that selects the notification cooldown, and the time
 * of the last notification. Of the shown members only lastNotification can be written; the rest
 * are exposed through read-only getters.
 */
package com.nortafen.util.geofence

class GeofenceWrapper {
    private lateinit var _latitude: String
    private lateinit var _longitude: String
    private var _radius: Long = 0
    private var _frequency: Int = 0
    private var _expiration: Int = 0
    private var _transitionType: Int = 0
    private var _id: Long = 0

    // Last notification time in epoch milliseconds, null if never notified
    var lastNotification: Long? = null


    val requestId: Long get() = _id
    val latitude: String get() = _latitude
    val longitude: String get() = _longitude
    val radius: Long get() = _radius
    val frequency: Int get() = _frequency

    /**
     * Compares all eight fields, lastNotification included, so a wrapper whose timestamp was
     * updated by a trigger no longer equals its earlier state.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GeofenceWrapper) return false

        if (_id != other._id) return false
        if (_latitude != other._latitude) return false
        if (_longitude != other._longitude) return false
        if (_radius != other._radius) return false
        if (_frequency != other._frequency) return false
        if (_expiration != other._expiration) return false
        if (_transitionType != other._transitionType) return false
        if (lastNotification != other.lastNotification) return false

        return true
    }

    /**
     * Combines the same fields as equals, in order with multiplier 31, so objects that are equal
     * always hash alike.
     */
    override fun hashCode(): Int {
        var result = _id.hashCode()
        result = 31 * result + _latitude.hashCode()
        result = 31 * result + _longitude.hashCode()
        result = 31 * result + _radius.hashCode()
        result = 31 * result + _frequency
        result = 31 * result + _expiration
        result = 31 * result + _transitionType
        result = 31 * result + (lastNotification?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "GeofenceWrapper(id=$_id, lat=$_latitude, long=$_longitude, radius=$_radius, frequency=$_frequency, expiration=$_expiration, transitionType=$_transitionType, lastNotification=$lastNotification)"
    }
}
