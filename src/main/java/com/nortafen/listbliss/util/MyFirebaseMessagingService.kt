/*
 * Receives Firebase push messages and token updates and shares them between the M2M SDK and
 * Airship. Each incoming message goes to only one of the two, as decided by
 * M2MBeaconMonitor.checkMapData on its data map.
 */
package com.nortafen.listbliss.util

import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.nortafen.m2m.M2MBeaconMonitor
import com.urbanairship.push.fcm.AirshipFirebaseIntegration

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        Log.d("LISTBLISS", "Firebase Message." + message.data)
        // Messages the M2M SDK handles are not passed on
        if (M2MBeaconMonitor.checkMapData(message.data)) {
            Log.d("LISTBLISS", "M2M Push message handled")
        } else {
            AirshipFirebaseIntegration.processMessageSync(applicationContext, message)
        }
    }

    override fun onNewToken(token: String) {
        Log.d("LISTBLISS", "Firebase token: $token")
        // Unlike messages, each new token is given to both SDKs, M2M first and then Airship.
        M2MBeaconMonitor.setGcmToken(this, token)
        AirshipFirebaseIntegration.processNewToken(applicationContext, token)
    }
}
