/*
 * Sends named analytics events to the AppsFlyer SDK. Each public companion function passes a fixed
 * event name and an empty value map to publishEvent, which calls AppsFlyerLib's logEvent and logs
 * the outcome of the request.
 */
package com.nortafen.listbliss

import android.content.Context
import android.util.Log
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener

// For adding app flyer events
class AppsFlyerService {

    companion object {

        fun trackOptinBackground(context: Context) = publishEvent(context, "optin_background", HashMap())

        fun trackItemAdd(context: Context) = publishEvent(context, "item_add", HashMap())

        fun trackItemComplete(context: Context) = publishEvent(context, "item_complete", HashMap())

        fun trackOptinLocation(context: Context) = publishEvent(context, "optin_location", HashMap())

        fun trackLogin(context: Context) = publishEvent(context, "af_login", HashMap())

        fun trackOptinPush(context: Context) = publishEvent(context, "optin_push", HashMap())

        fun trackCompleteRegistration(context: Context) = publishEvent(context, "af_complete_registration", HashMap())

        /**
         * The listener only writes to Logcat under the APPS_FLYER tag, so a failure is neither
         * retried nor reported to the caller, and callers cannot tell whether an event was sent.
         */
        private fun publishEvent(context: Context, eventName: String, eventValues: Map<String, Any>) {
            AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues, object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    // With the empty maps that every tracker passes, both keys and values log as
                    // [].
                    Log.d("APPS_FLYER", "Event Published: $eventName - Keys: ${eventValues.keys} Values: ${eventValues.values}")
                }

                override fun onError(code: Int, message: String) {
                    Log.e("APPS_FLYER", "Event Failure: $eventName - $message")
                }
            })
        }
    }
}
