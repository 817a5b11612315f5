package com.nortafen.util.permissions

/**
 * Which permissions were newly granted since the last stored consent snapshot.
 */
data class StateChanged(
	val locationChanged: Boolean,
	val backgroundLocationChanged: Boolean,
	val notificationsChanged: Boolean
)
