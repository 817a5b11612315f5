/*
 * Sends analytics by two routes. The companion's logEvent overloads and rate-us helpers pass an
 * event name and a Bundle either to an AnalyticsListener or to FirebaseAnalytics. An instance
 * writes the permission user properties when it is created and on each refresh call. Event names
 * and parameter keys are kept as constants and small functions, so senders and listeners match on
 * the same strings.
 */
package com.nortafen.util

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import android.Manifest
import android.content.pm.PackageManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.nortafen.util.analytics.AnalyticsListener
import com.urbanairship.UAirship

/**
 * Sends the module's analytics: named events go to the AnalyticsListener (the Application), and
 * the app's own events to Firebase Analytics and the push service. An instance keeps the Firebase
 * user properties of the permission states current.
 */
class AnalyticsLogger(
    private val firebaseAnalytics: FirebaseAnalytics,
    airship: UAirship,
    private val context: Context,
    activity: Activity,
    analyticsListener: AnalyticsListener
) {
    init {
        // Runs at construction, so both user properties are set before any later refresh call.
        refresh()
    }

    /**
     * Call again after the user answers a permission prompt; each call overwrites both properties.
     */
    fun refresh() {
        // Firebase user properties are strings, so each boolean becomes "true" or "false".
        firebaseAnalytics.setUserProperty("notifications_enabled",
            NotificationManagerCompat.from(context).areNotificationsEnabled().toString())
        // Only the fine permission counts here, so an app that holds only coarse location reports
        // "false".
        firebaseAnalytics.setUserProperty("location_enabled",
            (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED).toString())
    }

    companion object {
        const val dialogEvent = "dialog_viewed"
        const val dialogCategoryKey = "dialog_category"
        /**
         * The numbered categories match dialog types: 100 is notification, 200 is location and 300
         * is camera.
         */
        const val dialogCategory100 = "notification"
        const val dialogCategory200 = "location"
        const val dialogCategory300 = "camera"
        const val dialogCategoryDelete = "delete_account"
        /**
         * Under dialogVariantKey, an event carries one of the three variant values below.
         */
        const val dialogVariantKey = "dialog_variant"
        const val dialogVariantFirst = "first"
        const val dialogVariantSecond = "second"
        const val dialogVariantThird = "third"
        const val privacyCenterOpenedEvent = "privacy_center_opened"
        const val deleteFailureEvent = "account_deletion_failed"
        const val deleteSuccessEvent = "account_deletion_succeeded"
        const val deleteSuccessDialogEvent = "account_deletion_dialog_viewed"
        const val deleteSuccessConfirmedEvent = "account_deletion_dialog_confirmed"
        const val deleteSuccessCancelledEvent = "account_deletion_dialog_cancelled"
        const val errorMessageKey = "error_message"
        const val errorCodeKey = "error_code"
        const val featureKey = "feature"
        const val featureAccountDeletion = "account_deletion"

        /**
         * These are functions rather than constants, but each returns the same fixed string on
         * every call.
         */
        fun acceptEventName() = "privacy_permission_accepted"
        fun declineEventName() = "privacy_permission_declined"
        fun resourceEventName() = "privacy_resource_opened"
        fun typeKey() = "type"
        fun actionKey() = "action"
        fun resourceKey() = "resource"
        fun locationType() = "location"
        fun notificationType() = "notification"
        fun cameraType() = "camera"
        fun grantAction() = "grant"
        fun disableAction() = "disable"
        fun openSettingsAction() = "open_settings"
        fun aboutValue() = "about"
        fun contactValue() = "contact"
        fun privacyPolicyValue() = "privacy_policy"
        fun supportValue() = "support"
        fun termsValue() = "terms"
        fun thirdPartyValue() = "third_party"

        /** A consent-flow step: the action is the event name. */
        fun logEvent(analyticsListener: AnalyticsListener, context: Context, action: String) {
            // The Bundle carries a single "screen" entry: the simple class name of the given
            // context. For example, a context of class SettingsActivity gives "SettingsActivity".
            analyticsListener.onEvent(action, Bundle().apply { putString("screen", context.javaClass.simpleName) })
        }

        /** An app event: to Firebase Analytics, noted with the push channel it belongs to. */
        @JvmStatic
        fun logEvent(name: String, params: Bundle, firebaseAnalytics: FirebaseAnalytics, airship: UAirship) {
            // The name and params go to Firebase unchanged. @JvmStatic lets Java callers reach
            // this overload as AnalyticsLogger.logEvent without going through Companion.
            firebaseAnalytics.logEvent(name, params)
            // This debug log line pairs the event name with the push channel id; it is not sent to
            // Firebase.
            Log.d("ANALYTICS", "$name on channel ${airship.channel.id}")
        }

        fun logRateUsShown(analyticsListener: AnalyticsListener) {
            // The shown and closed events carry an empty Bundle; only the star, rated and feedback
            // events attach a rating.
            analyticsListener.onEvent("rateus_shown", Bundle())
        }

        fun logRateUsClosed(analyticsListener: AnalyticsListener) {
            analyticsListener.onEvent("rateus_closed", Bundle())
        }

        fun logRateUsStarSelected(analyticsListener: AnalyticsListener, rating: Int) {
            // The rating is passed through as given, with no range check.
            analyticsListener.onEvent("rateus_star_selected", Bundle().apply { putInt("rating", rating) })
        }

        fun logRateUsRated(analyticsListener: AnalyticsListener, rating: Int) {
            analyticsListener.onEvent("rateus_rated", Bundle().apply { putInt("rating", rating) })
        }

        fun logRateUsFeedback(analyticsListener: AnalyticsListener, rating: Int, feedback: String) {
            // The feedback event carries the rating and the free text together, under "rating" and
            // "feedback".
            analyticsListener.onEvent("rateus_feedback", Bundle().apply {
                putInt("rating", rating)
                putString("feedback", feedback)
            })
        }
    }
}
