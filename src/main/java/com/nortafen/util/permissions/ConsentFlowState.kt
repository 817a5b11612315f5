package com.nortafen.util.permissions

/**
 * A snapshot of the permissions the consent flow asks for; isSet tells whether a snapshot was
 * stored before.
 */
data class ConsentFlowState(
	val locationState: Boolean,
	val backgroundState: Boolean,
	val notificationState: Boolean,
	val isSet: Boolean
)
