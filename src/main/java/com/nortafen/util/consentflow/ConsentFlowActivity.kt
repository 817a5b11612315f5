/*
 * Hosts a permission consent flow as a chain of fragment steps: landing, notification, location,
 * background ("always") location, then finish. Each show method either puts its step in the single
 * fragment container and logs a viewed event, or falls through to the next step. It falls through
 * when the permission is held, a rationale is due, or the config bypasses screens. Request methods
 * hand this activity to PermissionsHelper, and results return through onRequestPermissionsResult,
 * routed by request code. The companion builds the launch intent and decides whether the flow is
 * due.
 */
package com.nortafen.util.consentflow

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.nortafen.util.AnalyticsLogger
import com.nortafen.util.R
import com.nortafen.util.UtilBaseActivity
import com.nortafen.util.analytics.AnalyticsListener
import com.nortafen.util.databinding.ActivityConsentFlowBinding
import com.nortafen.util.permissions.PermissionsHelper
import com.nortafen.util.tools.StorageHelper
import java.util.concurrent.TimeUnit

class ConsentFlowActivity : UtilBaseActivity() {
    /**
     * Set only from the intent extra in onCreate and read by every step, so the activity has to be
     * started with an intent from createIntent.
     */
    lateinit var consentFlowConfig: ConsentFlowConfig
    lateinit var binding: ActivityConsentFlowBinding
    /**
     * The application object is cast to AnalyticsListener, so the host Application class has to
     * implement that interface.
     */
    lateinit var analyticsListener: AnalyticsListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.ConsentFlowTheme)
        analyticsListener = application as AnalyticsListener
        var passedConfig: ConsentFlowConfig? = null
        intent?.let {
            passedConfig = it.getParcelableExtra("consentFlowConfig")
        }

        passedConfig?.let { consentFlowConfig = it }
        binding = ActivityConsentFlowBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Sessions are counted once per fresh start, not on re-creation, and not at all when
        // skipSessionTracking is set.
        if (savedInstanceState == null && !consentFlowConfig.skipSessionTracking) StorageHelper.incrementSessions(application)

        // only show landing screen if we need the notification permission
        if (savedInstanceState != null) {
            // a recreated activity keeps the step its fragment manager restored
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            PermissionsHelper.areNotificationsEnabled(NotificationManagerCompat.from(this))
                    || (PermissionsHelper.shouldShowNotificationRationale(this@ConsentFlowActivity) && !consentFlowConfig.bypassPermissionScreens)) {
            // Below API 33 (TIRAMISU) there is no runtime notification permission to ask for, so
            // the flow starts at the location step. It also does when notifications are enabled,
            // or when a rationale is due and screens are not bypassed.
            Log.d("CONSENT","Landing bypassed.")
            showLocationFragment()
        } else {
            showLandingFragment()
        }

        // apply the configured background color
        window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, consentFlowConfig.backgroundColor)))
    }

    fun closeActivity() {
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 200 is the notification result, 100 location, 400 the final step; any other code is
        // ignored.
        when (requestCode) {
            200 -> {
                handleNotificationPermissionResult(grantResults)
            }

            100 -> {
                handleLocationPermissionResult(grantResults)
            }

            400 -> {
                handleFinalPermissionResult(grantResults)
            }
        }
    }

    /**
     * Whatever the result, the background step is the last one, so the activity closes.
     */
    fun handleFinalPermissionResult(grantResults: IntArray) {
        PermissionsHelper.isGranted(grantResults)
        closeActivity()
    }

    fun handleNotificationPermissionResult(grantResults: IntArray) {
        // A denial ends the whole flow. A grant moves on to the location step via
        // showLocationFragment.
        val granted = PermissionsHelper.isGranted(grantResults)
        if (granted) {
            showLocationFragment()
        } else {
            closeActivity()
        }
    }

    /**
     * Returns to showLocationFragment, which re-runs its checks. With access now held it moves on
     * to the background step; otherwise the location step can be shown again.
     */
    fun handleLocationPermissionResult(grantResults: IntArray) {
        PermissionsHelper.isGranted(grantResults)
        showLocationFragment()
    }

    fun requestNotificationPermission() {
        PermissionsHelper.requestNotificationPermission(this)
    }

    fun requestBackgroundPermission() {
        PermissionsHelper.requestBackgroundPermission(this)
    }

    fun requestLocationPermission() {
        PermissionsHelper.requestLocationPermission(this)
    }

    /**
     * skipLandingScreen jumps straight to the notification step without logging intro_viewed.
     */
    private fun showLandingFragment() {
        if (consentFlowConfig.skipLandingScreen) {
            showNotificationFragment()
            return
        }

        logAnalyticsEvent("intro_viewed")
        supportFragmentManager.beginTransaction().replace(
            R.id.fragment_container,
            ConsentFlowLandingFragment.newInstance(consentFlowConfig),
            "CONSENT_FLOW_LANDING"
        )
            .commit()
    }

    fun showLocationFragment() {
        if (PermissionsHelper.hasLocationAccess(this) || PermissionsHelper.shouldShowLocationRationale(this) || consentFlowConfig.bypassPermissionScreens) {
            Log.d("CONSENT","Location bypassed.")
            showAlwaysFragment()
            return
        }

        logAnalyticsEvent("enable_location_viewed")
        supportFragmentManager.beginTransaction().replace(
            R.id.fragment_container,
            ConsentFlowLocationFragment.newInstance(consentFlowConfig),
            "CONSENT_FLOW_LOCATION"
        )
            .commit()
    }

    fun showNotificationFragment() {
        // A due rationale also counts as a reason to skip, so this screen appears only when
        // notifications are off, no rationale is due and screens are not bypassed.
        if (PermissionsHelper.areNotificationsEnabled(NotificationManagerCompat.from(this))
            || PermissionsHelper.shouldShowNotificationRationale(this@ConsentFlowActivity) ||
            consentFlowConfig.bypassPermissionScreens) {
            Log.d("CONSENT","Notification bypassed.")
            showLocationFragment()
            return
        }

        logAnalyticsEvent("enable_push_viewed")
        supportFragmentManager.beginTransaction().replace(
            R.id.fragment_container,
            ConsentFlowNotificationFragment.newInstance(consentFlowConfig),
            "CONSENT_FLOW_NOTIFICATION"
        )
            .commit()
    }

    fun showAlwaysFragment() {
        // When the last step is skipped the activity finishes at once, so bypassPermissionScreens
        // alone runs from any step straight to closing.
        if (PermissionsHelper.hasBackgroundLocation(this) || PermissionsHelper.shouldShowBackgroundRationale(this@ConsentFlowActivity) || consentFlowConfig.bypassPermissionScreens) {
            Log.d("CONSENT","Always bypassed.")
            closeActivity()
            return
        }

        logAnalyticsEvent("enable_background_viewed")
        supportFragmentManager.beginTransaction().replace(
            R.id.fragment_container,
            ConsentFlowAlwaysFragment.newInstance(consentFlowConfig),
            "CONSENT_FLOW_ALWAYS"
        )
            .commit()
    }

    /**
     * Marks the icon whose index equals flowStage with selectedNavIcon and every other icon with
     * unselectedNavIcon. For example, flowStage 1 with three icons selects the second. Each view
     * must be an ImageView or the cast throws.
     */
    fun updateNavIcons(flowStage: Int, navIcons: ArrayList<View>) {
        navIcons.forEachIndexed { index, imageView ->
            if (index == flowStage) {
                (navIcons[index] as ImageView).setImageResource(consentFlowConfig.selectedNavIcon)
            } else {
                (navIcons[index] as ImageView).setImageResource(consentFlowConfig.unselectedNavIcon)
            }
        }
    }

    fun logAnalyticsEvent(action: String) {
        AnalyticsLogger.logEvent(analyticsListener, this, action)
    }

    companion object {
        /**
         * Puts the config under the key that onCreate reads.
         */
        fun createIntent(activity: Activity, consentFlowConfig: ConsentFlowConfig): Intent {
            return Intent(activity, ConsentFlowActivity::class.java).apply {
                putExtra("consentFlowConfig", consentFlowConfig)
            }
        }

        fun shouldShowConsentFlow(application: Application): Boolean {
            val lastShown = StorageHelper.getPermissionsPromptsShown(application)
            val sessions = StorageHelper.getSessions(application)
            // Skip days converted to milliseconds, e.g. 3 days gives 259,200,000 ms.
            val skipDaysAsMilli = StorageHelper.getSkipDays(application) * TimeUnit.DAYS.toMillis(1)
            val skipSessions = StorageHelper.getSkipSessions(application)

            Log.d("REMOTE_CONFIG", "Last shown: $lastShown")
            Log.d("REMOTE_CONFIG", "Sessions: $sessions")
            Log.d("REMOTE_CONFIG", "skipDaysAsMilli: $skipDaysAsMilli")
            Log.d("REMOTE_CONFIG", "skipSessions: $skipSessions")

            // Due when the stored prompt time is 0, when sessions exceed skipSessions, or when
            // lastShown plus the skip window is already past. For example, skipSessions 5 with 6
            // sessions returns true. A true result resets the session data; a false one counts
            // this call as another session.
            if (lastShown == 0L || sessions > skipSessions || lastShown + skipDaysAsMilli < System.currentTimeMillis()) {
                StorageHelper.resetSessionData(application)
                Log.d("REMOTE_CONFIG", "returned true")
                return true
            }

            Log.d("REMOTE_CONFIG", "returned false")
            StorageHelper.incrementSessions(application)
            return false
        }
    }
}
