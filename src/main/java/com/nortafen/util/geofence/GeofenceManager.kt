/*
 * Registers stored circular geofences with Play services and, when they fire, decides which ones
 * have passed their per-fence cooldown before handing them to a listener. The companion object is
 * the public entry point. start enables one lazily created instance, sets its listener and
 * registers every stored fence. handleTriggers passes fired fences to that same instance. Each
 * fired fence is matched back to its stored GeofenceWrapper by numeric request id and checked
 * against its frequency and last notification time. It is then reported as triggered or
 * restricted, and triggered ones get a fresh timestamp and are saved again.
 */
package com.nortafen.util.geofence

import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.nortafen.util.permissions.PermissionsHelper
import com.nortafen.util.tools.StorageHelper

/**
 * The companion creates and reuses one instance, so registration and trigger handling share the
 * enabled flag and listener held here.
 */
class GeofenceManager(context: Context) {

    companion object {
        /**
         * Volatile so an instance written by one thread is seen by others on the unlocked first
         * check.
         */
        @Volatile private var INSTANCE: GeofenceManager? = null

        /**
         * Double-checked locking: the second null check inside the lock stops two threads from
         * both constructing. The context given on first creation is the one kept, and later
         * contexts are ignored.
         */
        private fun getOrCreateInstance(context: Context) = INSTANCE ?: synchronized(this) {
            INSTANCE ?: GeofenceManager(context).also { INSTANCE = it }
        }


        /**
         * Maps frequency to the wait between notifications: 1 gives 3,600,000 ms, 2 gives
         * 86,400,000 ms, and any other value gives 0, so only now > last is then required.
         */
        private fun cooldownMillis(frequency: Int): Long {
            return when (frequency) {
                1 -> 60 * 60 * 1000L           // hour
                2 -> 24 * 60 * 60 * 1000L      // day
                else -> 0L
            }
        }

        /**
         * Without location permission this returns an empty list, so registerGeofences builds no
         * fences and never calls addGeofences.
         */
        fun getGeofences(context: Context): ArrayList<GeofenceWrapper> {
            return if (hasLocationPermission(context)) {
                StorageHelper.getGeofenceWrappers(context.applicationContext as Application)
            } else {
                arrayListOf()
            }
        }

        fun hasLocationPermission(context: Context): Boolean {
            return PermissionsHelper.hasLocationPermissions(context)
        }

        /**
         * Order matters: enabled must be true before registerGeofences, which returns early
         * otherwise, and listener must be set before any trigger reaches onTrigger.
         */
        fun start(geofenceListener: GeofenceListener, context: Context) {
            getOrCreateInstance(context).enabled = true
            getOrCreateInstance(context).listener = geofenceListener

            getOrCreateInstance(context).registerGeofences(context)
        }

        fun handleTriggers(context: Context, triggeringGeofences: MutableList<Geofence>) {
            getOrCreateInstance(context).onTrigger(context, triggeringGeofences)
        }

        /**
         * The application object itself must implement GeofenceListener, or the cast throws
         * ClassCastException.
         */
        fun startFromApplication(context: Context) {
            start(context.applicationContext as GeofenceListener, context)
        }

        /**
         * onTrigger calls this to persist the wrapper after updating lastNotification.
         */
        fun saveGeofence(context: Context, geofenceWrapper: GeofenceWrapper)
        {
            StorageHelper.addGeofenceWrapper(context.applicationContext as Application, geofenceWrapper)
        }
    }

    /**
     * Passed as both the loitering delay and the notification responsiveness of every fence built
     * in registerGeofences.
     */
    private var responsiveness = 30000 //milleseconds
    private var enabled = false
    private lateinit var listener: GeofenceListener
    /**
     * Built on first registration. On Android 12 and later a mutability flag is required, and
     * FLAG_MUTABLE lets Play services add the geofencing event extras to the intent.
     */
    private val pendingIntent: PendingIntent by lazy {
        val intent = Intent(context, GeofenceBroadcastReceiver::class.java)
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.S) {
            PendingIntent.getBroadcast(context, 2000, intent, PendingIntent.FLAG_UPDATE_CURRENT or  PendingIntent.FLAG_MUTABLE)
        } else {
            PendingIntent.getBroadcast(context, 2000, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    private val geofencingClient: GeofencingClient = LocationServices.getGeofencingClient(context)

    private fun buildRequest(geofences: MutableList<Geofence>): GeofencingRequest {
        return GeofencingRequest.Builder().apply {
            // A device already inside a fence when it is added reports it once it has loitered
            // there for the delay.
            setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL)
            addGeofences(geofences)
        }.build()
    }

    /**
     * Stored radii are in feet while Play services takes meters, so 100 feet becomes 30.48 meters.
     */
    private fun feetToMeters(feet: Long): Float {
        return feet * 0.3048f
    }

    /**
     * Depends on listener having been set by start, since it is lateinit.
     */
    private fun onTrigger(context: Context, triggeringGeofences: MutableList<Geofence>) {
        val allowedGeofences: MutableList<GeofenceWrapper> = mutableListOf() // these we can use
        val restrictedTimeGeofences: MutableList<GeofenceWrapper> = mutableListOf() // these are restricted by time


        Log.d("GEOFENCE_MGR", "onTrigger: " + (triggeringGeofences[0].requestId))


        // Each fence is found again by parsing its string request id back to Long. Fences with no
        // stored wrapper are dropped from both lists.
        triggeringGeofences.forEach {
            // logic to see if the geofence is allowed by timing
            if (isAllowedNow(context, it)) {
                StorageHelper.findGeofenceWrapper(context.applicationContext as Application, it.requestId.toLong()).let { triggeredGeofence ->
                    if (triggeredGeofence != null) {
                        allowedGeofences.add(triggeredGeofence)
                    }
                }
            } else {
                StorageHelper.findGeofenceWrapper(context.applicationContext as Application, it.requestId.toLong()).let { triggeredGeofence ->
                    if (triggeredGeofence != null) {
                        restrictedTimeGeofences.add(triggeredGeofence)
                        Log.d("GEOFENCE_MGR", "Time restricted geofence: ${triggeredGeofence.requestId}")
                    }
                }

            }
        }

        // The listener runs before the timestamp is written and saved, so the cooldown counts from
        // this trigger. For example, frequency 1 holds the fence back for the next hour.
        allowedGeofences.forEach {
            listener.onTriggered(it)
            it.lastNotification = System.currentTimeMillis()
            saveGeofence(context, it)
        }
        // Restricted fences keep their old lastNotification, so being blocked does not extend
        // their cooldown.
        restrictedTimeGeofences.forEach {
            listener.onRestricted(it)
        }

    }

    /**
     * Internal so RemoveGeofencesCallback can call it after a removal.
     */
    internal fun registerGeofences(context: Context) {
        if (!enabled) {
            return
        }

        getGeofences(context).let {
            val geofences = mutableListOf<Geofence>()
            // The wrapper id becomes the request id, which onTrigger and isAllowedNow later parse
            // back to find the stored wrapper.
            it.forEach {
                Log.d("GEOFENCE_MGR", "Adding geofence at lat: ${it.latitude.toDouble()} long: ${it.longitude.toDouble()} radius: ${feetToMeters(it.radius)}")
                geofences.add(
                    Geofence.Builder()
                        .setRequestId(it.requestId.toString())
                        .setCircularRegion(
                            it.latitude.toDouble(),
                            it.longitude.toDouble(),
                            feetToMeters(it.radius)
                        )
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(GeofencingRequest.INITIAL_TRIGGER_DWELL)
                        // Play services refuses a dwell fence without a loitering delay.
                        .setLoiteringDelay(responsiveness)
                        .setNotificationResponsiveness(responsiveness)
                        .build()
                )
            }

            // An empty list is not sent, since GeofencingRequest.Builder refuses to build a
            // request without fences.
            if (hasLocationPermission(context) && geofences.size > 0) {
                geofencingClient.addGeofences(buildRequest(geofences), pendingIntent).run {
                    addOnSuccessListener {
                        Log.d("GEOFENCE_MGR", "Geofences added.")
                    }

                    addOnFailureListener(this@GeofenceManager::logFailure)
                }
            }
        }
    }

    private fun logFailure(e: Exception) {
        Log.e("GEOFENCE_MGR", "Failed to add geofences: ${e.localizedMessage}")
    }

    /**
     * Returns true when no stored wrapper matches, when frequency is 0, or when lastNotification
     * is null. Otherwise now must be strictly later than last plus the cooldown. Example: last
     * 1,000,000 with frequency 1 gives allowedAfter 4,600,000, so a trigger at exactly 4,600,000
     * is still restricted.
     */
    private fun isAllowedNow(context: Context, triggeringGeofence: Geofence): Boolean {

        val geofence = StorageHelper.findGeofenceWrapper(context.applicationContext as Application, triggeringGeofence.requestId.toLong())
        if (geofence != null) {
            if (geofence.frequency == 0) return true
        }
        if (geofence?.lastNotification != null) {
            val last = geofence.lastNotification!!
            val cooldown = cooldownMillis(geofence.frequency)
            val allowedAfter = last + cooldown
            val now = System.currentTimeMillis()
            Log.d("GEOFENCE_MGR", "Allowed after: $allowedAfter now: $now allowed: ${now > allowedAfter}")
            return now > allowedAfter
        }
        return true
    }


}
