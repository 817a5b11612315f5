/*
 * On a boot-completed broadcast, and only when both context and intent are non-null, passes the
 * context to GeofenceManager.startFromApplication; every other action is ignored.
 */
package com.nortafen.util.broadcastreceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.nortafen.util.geofence.GeofenceManager

class OnBootCompletedBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null && context != null) {
            if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
                // Register the geofences again once the device has booted.
                GeofenceManager.startFromApplication(context)
            }
        }
    }
}
