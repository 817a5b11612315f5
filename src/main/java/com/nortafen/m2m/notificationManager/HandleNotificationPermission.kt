/*
 * Declares an empty class with an empty companion object and no behaviour.
 */
package com.nortafen.m2m.notificationManager

class HandleNotificationPermission {
    companion object
}
