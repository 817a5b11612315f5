/*
 * Sends analytics events to Mixpanel, and track also mirrors each event through AnalyticsLogger to
 * Firebase and Airship. One process-wide instance, built by getOrCreateInstance, holds the
 * Mixpanel client, the player record and a single-thread executor. Every Mixpanel call and every
 * change to superProps and userProps is queued on that executor, so they run one at a time in
 * submission order. Tracking an event also queues a rebuild of the super properties (login state,
 * Airship channel, permission states, advertising id), plus people properties taken from the
 * player once identify has stored an email.
 */
package com.nortafen.listbliss.analytics

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.firebase.analytics.FirebaseAnalytics
import com.nortafen.listbliss.app.ListBliss
import com.nortafen.listbliss.daodatamodel.Player
import com.nortafen.util.AnalyticsLogger
import com.nortafen.util.permissions.PermissionsHelper
import com.urbanairship.UAirship
import org.json.JSONObject
import com.mixpanel.android.mpmetrics.MixpanelAPI
import shopping.list.grocery.recipes.coupons.R
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class MixPanelService private constructor() {

    private val application = ListBliss.getLBApplication()

    /**
     * playerId is kept across refreshes: it is overwritten only when the player has a uuid, and it
     * drives is_logged_in.
     */
    private var playerId: String? = null
    /**
     * Set by identify and checked by updatePlayerProps; updatePlayerProps then replaces it with
     * the player's email, which may be null.
     */
    private var email: String? = null

    private var firstName: String? = null
    private var lastName: String? = null
    private var latitude: Float? = null
    private var longitude: Float? = null
    private var gender: String? = null
    private var zip: String? = null
    private var yearBorn: String? = null

    private var accountSource: String? = null

    /**
     * One worker thread runs every Mixpanel call and all reads and writes of superProps, userProps
     * and the cached player fields, so these need no locking.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * These are set by getOrCreateInstance before the instance is published; the private
     * constructor leaves that as the only way to build one.
     */
    lateinit var mixpanelApi: MixpanelAPI
    lateinit var player: Player
    lateinit var notificationManager: NotificationManagerCompat

    private var superProps: JSONObject = JSONObject()
    private var userProps: JSONObject = JSONObject()

    companion object {
        // Volatile plus the second null check inside synchronized keeps concurrent first calls
        // from building two instances.
        @Volatile
        private var INSTANCE: MixPanelService? = null

        // The application must be a ListBliss, because the player is read through its dataManager;
        // any other Application makes the cast throw ClassCastException. Once an instance exists,
        // the argument is ignored.
        fun getOrCreateInstance(application: Application): MixPanelService {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: run {
                    val instance = MixPanelService()

                    instance.mixpanelApi = MixpanelAPI.getInstance(
                        application,
                        application.getString(R.string.MIX_PANEL_TOKEN),
                        true
                    )
                    instance.notificationManager =
                        NotificationManagerCompat.from(application)
                    instance.player =
                        (application as ListBliss).dataManager.getPlayer()
                    // INSTANCE is assigned only after every lateinit field is set, so callers
                    // never see a half-built service.
                    INSTANCE = instance
                    instance
                }
            }
        }
    }

    /**
     * Queued so later tasks see the stored email; until this runs, updatePlayerProps builds no
     * people properties.
     */
    fun identify(email: String){
        executor.execute {
            mixpanelApi.identify(email, true)
            this.email = email
        }
    }

    /**
     * Clears the Mixpanel identity, then registers super properties holding only device and
     * permission info; is_logged_in and airship_channel_id stay absent until the next Airship
     * refresh.
     */
    fun reset() {
        executor.execute {
            mixpanelApi.reset()
            superProps = JSONObject()
            putDeviceInfo()
            mixpanelApi.registerSuperProperties(superProps)
        }
    }

    /**
     * Mixpanel gets the event asynchronously and only if Airship is available, while the backport
     * runs from its own Airship callback.
     */
    fun track(context: Context, event: MixPanelEvent.Event) {
        trackEvent(event.name, event.eventProps)
        logBackportEvent(context, event)
    }

    fun flush() {
        executor.execute {
            mixpanelApi.flush()
        }
    }

    /**
     * Every bundle key is copied as-is; org.json's put removes a key whose value is null, so null
     * bundle entries are absent from the tracked properties.
     */
    fun trackBundle(eventName: String, bundle: Bundle) {
        val props = JSONObject()
        bundle.keySet().forEach { key ->
            val value = bundle.get(key)
            props.put(key, value)
        }
        trackEvent(eventName, props)
    }

    /**
     * Every property becomes a string in the Bundle; for example, a JSON number 5 arrives as "5".
     */
    fun logBackportEvent(context: Context, event: MixPanelEvent.Event) {
        Log.d("MIX_PANEL", "Backport Event: ${event.name} - Props: ${event.eventProps}")
        val bundle = Bundle()
        event.eventProps.keys().forEach { key ->
            bundle.putString(key, event.eventProps.get(key).toString())
        }
        UAirship.shared { airship ->
            if (airship != null) {
                AnalyticsLogger.logEvent(event.name, bundle, FirebaseAnalytics.getInstance(context), airship)
            }
        }
    }

    /**
     * The event is dropped when Airship yields null. Inside the queued task, runWithAirship only
     * queues a refresh behind this task on the single thread, so this event goes out with the
     * super properties already registered and the refresh applies to later events.
     */
    private fun trackEvent(eventName: String, props: JSONObject) {
        UAirship.shared { airship ->
            if (airship != null) {
                executor.execute {
                    runWithAirship()
                    mixpanelApi.track(eventName, props)
                }

            }
        }
    }

    private fun removeUserProp(key: String) {
        userProps.remove(key)
    }

    private fun putUserProp(key: String, value: Any) {
        userProps.put(key, value)
    }

    /**
     * Runs on the executor. Each present player field is copied into a new userProps under
     * Mixpanel's people keys.
     */
    private fun updatePlayerProps() {
        Log.d("TAG", "Login: ${player.getLogin()}")
        // Without an email (identify not yet run, or the player's email came back null last time)
        // no people properties are built or sent.
        if(email == null) {
            return
        }
        userProps = JSONObject()
        latitude = player.getLatitude()
        if (latitude != null) {
            putUserProp("latitude", player.getLatitude())
        } else {
            removeUserProp("latitude")
        }

        longitude = player.getLongitude()
        if (longitude != null) {
            putUserProp("longitude", player.getLongitude())
        } else {
            removeUserProp("longitude")
        }

        email = player.getEmail()
        if (email != null) {
            putUserProp("\$email", player.getEmail())
        } else {
            removeUserProp("\$email")
        }

        yearBorn = player.getYear_born()
        if (yearBorn != null) {
            putUserProp("birth_year", player.getYear_born())
        } else {
            removeUserProp("birth_year")
        }

        zip = player.getZip()
        if (zip != null) {
            putUserProp("zipcode", player.getZip())
        } else {
            removeUserProp("zipcode")
        }

        gender = player.getGender()
        if (gender != null) {
            putUserProp("gender", player.getGender())
        } else {
            removeUserProp("gender")
        }

        lastName = player.getLastname()
        if (lastName != null) {
            putUserProp("\$last_name", player.getLastname())
        } else {
            removeUserProp("\$last_name")
        }

        firstName = player.getFirstname()
        if (firstName != null) {
            putUserProp("\$first_name", player.getFirstname())
        } else {
            removeUserProp("\$first_name")
        }

        // A null or empty Facebook id counts as email, so account_source is always set once this
        // point is reached.
        accountSource = if (player.getFacebookId().isNullOrEmpty()) "email" else "facebook"
        putUserProp("account_source", accountSource!!)

        // A null uuid keeps the previous playerId. If no earlier call set it, player_id is left
        // out.
        if (player.getUuid() != null) {
            playerId = player.getUuid().toString()
        }

        // Counts are sent as strings; for example, a pair of 3 lists and 12 items gives total_list
        // "3" and total_list_items "12".
        val listAndItemCount = ListBliss.getLBApplication().listCount
        listAndItemCount.let { countPair ->
            if (countPair != null) {
                putUserProp("total_list", countPair.firstCount.toString())
                putUserProp("total_list_items", countPair.secondCount.toString())
            } else {
                removeUserProp("total_list")
                removeUserProp("total_list_items")
            }
        }
        playerId?.let { putUserProp("player_id", it) }
        // People properties are pushed only when Mixpanel reports the user as identified;
        // otherwise they stay local in userProps.
        if (mixpanelApi.getPeople().isIdentified()) {
            mixpanelApi.getPeople().set(userProps)
        }
    }

    /**
     * The refresh is queued as its own task, so when called from an executor task it runs only
     * after that task finishes.
     */
    private fun runWithAirship() {
        UAirship.shared { airship ->
            if (airship != null) executor.execute { pushAirshipProps(airship) }
        }
    }

    /**
     * Clearing the registered super properties first means keys left out of the rebuilt set do not
     * linger in Mixpanel.
     */
    private fun pushAirshipProps(airship: UAirship) {
        mixpanelApi.clearSuperProperties()
        superProps = JSONObject()
        // is_logged_in is computed after updatePlayerProps refreshes playerId.
        updatePlayerProps()
        superProps.put("is_logged_in", playerId != null)
        superProps.put("airship_channel_id", airship.channel.id)
        putDeviceInfo()
        mixpanelApi.registerSuperProperties(superProps)
    }

    /**
     * Called only from executor tasks, where the blocking advertising id lookups below can run off
     * the main thread.
     */
    private fun putDeviceInfo() {
        superProps.put("push_permission", pushPermission())
        superProps.put("location_permission", getLocationPermission(application.currentActivity))
        superProps.put("precise_loc_permission", preciseLocationPermission())
        superProps.put("marketing_permission", adTrackingPermission())
        superProps.put("camera_permission", cameraPermission())

        // Example: an id "ab12" gives "GAID:AB12"; a null id gives "GAID:null", which the check
        // below keeps out.
        val deviceId = "GAID:${getAdvertisingId()?.uppercase()}"

        // Each getAdvertisingId call queries Google Play services again, so this method can make
        // up to three lookups.
        if (getAdvertisingId() != null && !getAdvertisingId()!!.contains("null")) {
            Log.d("MIX_PANEL", "Device ID: $deviceId")
            superProps.put("device_id", deviceId)
        }
    }

    /**
     * Limited ad tracking and any failure to reach the advertising id service are both reported as
     * "disabled".
     */
    private fun adTrackingPermission(): String {
        return try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(application)
            if (adInfo.isLimitAdTrackingEnabled()) "disabled" else "enabled"
        } catch (ex: IOException) {
            Log.w("MIX_PANEL", "IOException: ${ex.localizedMessage}")
            "disabled"
        } catch (ex: GooglePlayServicesNotAvailableException) {
            Log.w("MIX_PANEL", "Google Play Exception: ${ex.localizedMessage}")
            "disabled"
        } catch (ex: GooglePlayServicesRepairableException) {
            Log.w("MIX_PANEL", "Google Play Exception: ${ex.localizedMessage}")
            "disabled"
        }
    }

    /**
     * Returns null both when ad tracking is limited and when the lookup fails, so callers cannot
     * tell these cases apart.
     */
    private fun getAdvertisingId(): String? {
        try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(application)
            if (!adInfo.isLimitAdTrackingEnabled()) {
                return adInfo.getId()
            }
        } catch (ex: GooglePlayServicesNotAvailableException) {
            ex.printStackTrace()
        } catch (ex: GooglePlayServicesRepairableException) {
            ex.printStackTrace()
        } catch (ex: IOException) {
            Log.w("MIX_PANEL", "IOException: ${ex.localizedMessage}")
        }

        return null
    }

    /**
     * Example: coarse location alone gives "while_in_use" from getLocationPermission but
     * "disabled" here, because fine location is not granted.
     */
    private fun preciseLocationPermission(): String {
        val result = getLocationPermission(ListBliss.getLBApplication().currentActivity)
        if (result == "denied") {
            return "disabled"
        } else if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return "enabled"
        }

        return "disabled"
    }

    /**
     * A background location grant outranks the foreground ones, so it yields "always" regardless
     * of fine or coarse.
     */
    private fun getLocationPermission(activity: Activity?): String {
        // Check current state
        val state = if (hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            "always"
        } else if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) || hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            "while_in_use"
        } else {
            "denied"
        }

        if (state == "denied") {
            // Denied with no rationale to show is reported as 'not_asked'
            return if (shouldShowLocationRationale(activity)) state else "not_asked"
        }

        return state
    }

    private fun cameraPermission(): String {
        return if (hasPermission(Manifest.permission.CAMERA)) {
            "enabled"
        } else {
            "disabled"
        }
    }

    /**
     * Builds a new NotificationManagerCompat from the application context on each call instead of
     * using the notificationManager field.
     */
    private fun pushPermission(): String {
        val manager = NotificationManagerCompat.from(application)
        return if (PermissionsHelper.areNotificationsEnabled(manager)) "enabled" else "disabled"
    }

    private fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            application, permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Stores the current rationale answer so later checks made without an activity can fall back
     * to it; commit writes synchronously on the calling thread.
     */
    fun updateLocationDenied(activity: Activity) {
        val isDenied = shouldShowLocationRationale(activity)
        Log.d("MIX_PANEL", "IsLocationDenied: $isDenied")
        application.sharedPreferences.edit().putBoolean(
            "permission_denied_location",
            isDenied
        ).commit()
    }

    /**
     * With an activity, the result is false when PermissionsHelper reports location permissions
     * held; otherwise the rationale flag for fine or coarse location decides. Without one, the
     * value saved by updateLocationDenied is used.
     */
    private fun shouldShowLocationRationale(activity: Activity?): Boolean {
        activity?.let { active ->
            var shouldShow = false
            if (!PermissionsHelper.hasLocationPermissions(active)) {
                shouldShow =
                    ActivityCompat.shouldShowRequestPermissionRationale(active, Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(active, Manifest.permission.ACCESS_COARSE_LOCATION)
                Log.d("CONSENT_LOG", "Show rationale location: $shouldShow")
            }

            return shouldShow
        }

        return isLocationDenied()
    }

    /**
     * Defaults to false when updateLocationDenied has never saved a value.
     */
    private fun isLocationDenied(): Boolean {
        return application.sharedPreferences.getBoolean("permission_denied_location", false)
    }
}
