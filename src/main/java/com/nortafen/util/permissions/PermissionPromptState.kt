package com.nortafen.util.permissions

/**
 * A snapshot of the permissions the permission prompts ask for; isSet tells whether a snapshot was
 * stored before.
 */
data class PermissionPromptState(
	val locationState: Boolean,
	val notificationState: Boolean,
	val isSet: Boolean
)
