/*
 * Persists counters, rate-us settings, timestamps and a list of geofence wrappers in one private
 * SharedPreferences file named storage_helper, which every call opens afresh. Each setter commits
 * synchronously, and each getter falls back to a fixed default when its key is absent. Geofence
 * wrappers are stored as one JSON array string through Gson: getGeofenceWrappers decodes it,
 * callers or addGeofenceWrapper change the list, and saveGeofenceWrappers writes it back whole.
 * Session counting ties three keys together: incrementSessions raises sessions and total_sessions
 * and stamps the permissions time, while resetSessionData clears only sessions and that stamp.
 */
package com.nortafen.util.tools

import android.app.Application
import android.content.Context
import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.nortafen.util.geofence.GeofenceWrapper

internal class StorageHelper {
    internal companion object {
        /**
         * Private, so within this class the sessions key is written only through incrementSessions
         * and removed only by resetSessionData.
         */
        private fun setSessions(application: Application, amount: Int) {
            val sharedPreferences = application.getSharedPreferences("storage_helper", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putInt("sessions", amount)
            editor.commit()
        }

        /**
         * Stores the current wall-clock time in epoch milliseconds, not a count;
         * getPermissionsPromptsShown returns it and resetSessionData removes it.
         */
        private fun markPermissionsPromptShown(application: Application) {
            val sharedPreferences = application.getSharedPreferences("storage_helper", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putLong("permissions_prompts_shown", System.currentTimeMillis())
            editor.commit()
        }

        /**
         * getSkipDays returns 5 until this is first called; the value is stored as given, with no
         * range check.
         */
        fun setSkipDays(application: Application, amount: Long) {
            val sharedPreferences = application.getSharedPreferences("storage_helper", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putLong("skip_days", amount)
            editor.commit()
        }

        /**
         * getSkipSessions returns 50 until this is first called.
         */
        fun setSkipSessions(application: Application, amount: Long) {
            val sharedPreferences = application.getSharedPreferences("storage_helper", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putLong("skip_sessions", amount)
            editor.commit()
        }

        fun setTotalSessions(application: Application, amount: Int) {
            val sharedPreferences = application.getSharedPreferences("storage_helper", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putInt("total_sessions", amount)
            editor.commit()
        }

        /**
         * Upserts by requestId: the stored list is scanned in full, each entry with the same
         * requestId is replaced by the incoming wrapper, and the wrapper is appended only when
         * none matched; the whole list is then saved.
         */
        fun addGeofenceWrapper(application: Application, geofenceWrapper: GeofenceWrapper) {
            val wrappers = getGeofenceWrappers(application)
            var matchFound = false
            var i = 0
            val size = wrappers.size

            while (i < size) {
                val lastNotif = geofenceWrapper.lastNotification
                val gfwLastNotif = wrappers[i].lastNotification
                // Logs both timestamps under the tag GEOFENCE for every stored entry, whether or
                // not its requestId matches.
                Log.d("GEOFENCE", "Last notif -- GeofenceWrapper: $lastNotif GFWIndex: $gfwLastNotif")
                if (wrappers[i].requestId == geofenceWrapper.requestId) {
                    // Keeps the later notification time so an update does not lose a newer stored
                    // one: stored 500 and incoming 300 give 500, stored 400 and incoming null give
                    // 400, and stored null keeps the incoming value.
                    if (geofenceWrapper.lastNotification != null && wrappers[i].lastNotification != null) {
                        geofenceWrapper.lastNotification = Math.max(wrappers[i].lastNotification!!, geofenceWrapper.lastNotification!!)
                    } else if (wrappers[i].lastNotification != null) {
                        geofenceWrapper.lastNotification = wrappers[i].lastNotification
                    }

                    // The incoming object itself, already mutated above, takes the slot; the loop
                    // does not stop here, so another entry with the same requestId is also
                    // replaced and merged against the updated timestamp.
                    wrappers[i] = geofenceWrapper
                    matchFound = true
                }
                ++i
            }

            if (!matchFound) {
                wrappers.add(geofenceWrapper)
            }

            saveGeofenceWrappers(application, wrappers)
        }

        /**
         * Writes sessions plus one, then total sessions plus one as read through getTotalSessions,
         * then stamps permissions_prompts_shown with the current time.
         */
        fun incrementSessions(application: Application) {
            setSessions(application, getSessions(application) + 1)
            setTotalSessions(application, getTotalSessions(application) + 1)
            markPermissionsPromptShown(application)
        }

        /**
         * Clears only the per-period count and the permissions timestamp; total_sessions and all
         * rate-us keys remain, and afterwards getSessions and getPermissionsPromptsShown both
         * return 0.
         */
        fun resetSessionData(application: Application) {
            val sharedPreferences = application.getSharedPreferences("storage_helper", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.remove("sessions")
            editor.remove("permissions_prompts_shown")
            editor.commit()
        }

        /**
         * Returns 0 until markFreshInstall has stored a timestamp.
         */
        fun getFreshInstall(application: Application): Long {
            val sharedPreferences = application.getSharedPreferences("storage_helper", Context.MODE_PRIVATE)
            return sharedPreferences.getLong("fresh_install", 0L)
        }

        /**
         * Linear search over a freshly decoded list, returning the first match, or null when the
         * list is empty or no requestId matches; changes to the returned object are not stored
         * until the list is saved again.
         */
        fun findGeofenceWrapper(application: Application, requestId: Long): GeofenceWrapper? {
            val wrappers = getGeofenceWrappers(application)
            for (wrapper in wrappers) {
                if (requestId == wrapper.requestId) {
                    return wrapper
                }
            }
            return null

        }

        /**
         * Returns a new mutable list on every call, which is empty when the key is absent.
         */
        fun getGeofenceWrappers(application: Application): ArrayList<GeofenceWrapper> {
            val sharedPreferences = application.getSharedPreferences("storage_helper", Context.MODE_PRIVATE)
            val geofenceWrappers: ArrayList<GeofenceWrapper> = ArrayList()

            // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
            // builds GeofenceWrapper objects rather than maps.
            val typeToken = object : TypeToken<ArrayList<GeofenceWrapper>>() {}.type

            val gson = GsonBuilder().create()

            // Presence is checked first, so the empty-string fallback passed to getString is not
            // reached.
            if (sharedPreferences.contains("geofence_wrapper")) {
                geofenceWrappers.addAll(gson.fromJson(sharedPreferences.getString("geofence_wrapper", ""), typeToken))
            }

            return geofenceWrappers
        }

        fun getPermissionsPromptsShown(application: Application): Long {
            val sharedPreferences = application.getSharedPreferences("storage_helper", Context.MODE_PRIVATE)
            return sharedPreferences.getLong("permissions_prompts_shown", 0L)
        }

        fun isRateusCompleted(application: Application): Boolean {
            val sharedPreferences = application.getSharedPreferences("storage_helper", Context.MODE_PRIVATE)
            return sharedPreferences.getBoolean("rateus_completed", false)
        }

        fun isRateusEnabled(application: Application): Boolean {
            val sharedPreferences = application.getSharedPreferences("storage_helper", Context.MODE_PRIVATE)
            // Defaults to true, so rate-us counts as enabled until setRateusEnabled stores false.
            return sharedPreferences.getBoolean("rateus_enabled", true)
        }

        fun getRateusIntervalBetweenShow(application: Application): Long {
            val sharedPreferences = application.getSharedPreferences("storage_helper", Context.MODE_PRIVATE)
            return sharedPreferences.getLong("rateus_interval_between_show", 0L)
        }

        fun getRateusLastShown(application: Application): Long {
            val sharedPreferences = application.getSharedPreferences("storage_helper", Context.MODE_PRIVATE)
            return sharedPreferences.getLong("rateus_last_shown", 0L)
        }

        fun getRateusShows(application: Application): Long {
            val sharedPreferences = application.getSharedPreferences("storage_helper", Context.MODE_PRIVATE)
            return sharedPreferences.getLong("rateus_shows", 0L)
        }

        fun getRateusTotalShows(application: Application): Long {
            val sharedPreferences = application.getSharedPreferences("storage_helper", Context.MODE_PRIVATE)
            return sharedPreferences.getLong("rateus_total_shows", 0L)
        }

        fun getSessions(application: Application): Int {
            val sharedPreferences = application.getSharedPreferences("storage_helper", Context.MODE_PRIVATE)
            return sharedPreferences.getInt("sessions", 0)
        }

        fun getSkipDays(application: Application): Long {
            val sharedPreferences = application.getSharedPreferences("storage_helper", Context.MODE_PRIVATE)
            return sharedPreferences.getLong("skip_days", 5L)
        }

        fun getSkipSessions(application: Application): Long {
            val sharedPreferences = application.getSharedPreferences("storage_helper", Context.MODE_PRIVATE)
            return sharedPreferences.getLong("skip_sessions", 50L)
        }

        /**
         * Seeds the total from the current sessions count whenever the stored total reads 0, and
         * writes that value back: with the total absent and sessions at 7, this returns 7 and
         * stores 7.
         */
        fun getTotalSessions(application: Application): Int {
            val sharedPreferences = application.getSharedPreferences("storage_helper", Context.MODE_PRIVATE)
            var amount = sharedPreferences.getInt("total_sessions", 0)
            if (amount == 0) {
                amount = getSessions(application)
                setTotalSessions(application, amount)
            }
            return amount
        }

        /**
         * Raises only rateus_shows by one; rateus_total_shows changes only through
         * setRateusTotalShows.
         */
        fun incrementRateusShows(application: Application) {
            val rateusShows = getRateusShows(application)
            val sharedPreferences = application.getSharedPreferences("storage_helper", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putLong("rateus_shows", rateusShows + 1L)
            editor.commit()
        }

        fun saveGeofenceWrappers(application: Application, geofenceWrappers: @JvmSuppressWildcards List<GeofenceWrapper>) {
            val sharedPreferences = application.getSharedPreferences("storage_helper", Context.MODE_PRIVATE)
            val gson = GsonBuilder().create()
            sharedPreferences.edit().putString("geofence_wrapper", gson.toJson(geofenceWrappers)).commit()
        }

        /**
         * Overwrites any earlier value with the current time in epoch milliseconds, which
         * getFreshInstall returns.
         */
        fun markFreshInstall(application: Application) {
            val sharedPreferences = application.getSharedPreferences("storage_helper", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putLong("fresh_install", System.currentTimeMillis())
            editor.commit()
        }

        fun setRateusCompleted(application: Application, completed: Boolean) {
            val sharedPreferences = application.getSharedPreferences("storage_helper", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putBoolean("rateus_completed", completed)
            editor.commit()
        }

        fun setRateusIntervalBetweenShow(application: Application, intervalBetweenShow: Long) {
            val sharedPreferences = application.getSharedPreferences("storage_helper", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putLong("rateus_interval_between_show", intervalBetweenShow)
            editor.commit()
        }

        /**
         * The caller supplies the timestamp; nothing here compares it with the stored interval
         * between shows.
         */
        fun setRateusLastShown(application: Application, last: Long) {
            val sharedPreferences = application.getSharedPreferences("storage_helper", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putLong("rateus_last_shown", last)
            editor.commit()
        }

        fun setRateusTotalShows(application: Application, last: Long) {
            val sharedPreferences = application.getSharedPreferences("storage_helper", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putLong("rateus_total_shows", last)
            editor.commit()
        }

        fun setRateusEnabled(application: Application, enabled: Boolean) {
            val sharedPreferences = application.getSharedPreferences("storage_helper", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putBoolean("rateus_enabled", enabled)
            editor.commit()
        }
    }
}
