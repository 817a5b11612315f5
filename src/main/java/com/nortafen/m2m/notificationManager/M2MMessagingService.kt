/*
 * Receives Firebase Cloud Messaging callbacks. Each incoming message is logged and makes the
 * shared State restart its services. It is then handed to M2MBeaconMonitor.checkMapData, whose
 * Boolean result only chooses which log line is written. New tokens are registered with
 * M2MServiceUtil using the context stored in State rather than this service.
 */
package com.nortafen.m2m.notificationManager

import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.nortafen.m2m.M2MBeaconMonitor
import com.nortafen.m2m.internal.M2MServiceUtil
import com.nortafen.m2m.internal.State
import com.nortafen.m2m.internal.log.Log
import timber.log.Timber

class M2MMessagingService : FirebaseMessagingService() {
    /**
     * Overridden only to delegate to the superclass; it adds no handling.
     */
    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Timber.tag(TAG).d("From: " + remoteMessage.from)

        Log.forcedLog.info("inmarket.M2M", "Message data payload: " + remoteMessage.data
                + ", from: " + remoteMessage.from
        )

        val state = State.getInstance()
        // Services restart for every message, before the payload is checked, so even a payload the
        // check rejects triggers the restart.
        state.restartServices(this)

        // Parse the push
        val isInMarketPush = M2MBeaconMonitor.checkMapData(remoteMessage.data)

        // Log if InMarket was found or not.
        if (isInMarketPush) {
            Log.forcedLog.info(
                "inmarket.M2M",
                "InMarket Push Handled"
            )
        } else {
            Log.forcedLog.info(
                "inmarket.M2M",
                "Not an InMarket Push"
            )
        }
    }

    /**
     * Called when the messaging token is updated.
     */
    override fun onNewToken(token: String) {
        Log.forcedLog.info("inmarket.M2M", "Refreshed token: $token")

        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(token: String?) {
        if (token != null) {
            // If State holds no context yet, the token is neither registered nor logged here; only
            // the line in onNewToken records it.
            val context = State.getInstance().context
            if (context != null) {
                M2MServiceUtil.registerPushToken(context, token!!)
                Log.forcedLog.info("inmarket.M2M", "sendRegistrationToServer: $token")
            }
        }
    }

    companion object {
        private const val TAG = "MyFirebaseMsgService"
    }
}
