/*
 * Tracks the app's location-permission level across runs by comparing it with a value saved in a
 * preference data store. checkAndUpdatePermissionState reads the saved integer on a GlobalScope
 * coroutine. It saves the newly computed PermissionState on the first run or when the level has
 * changed, and restarts the monitor service only on a change. Without a context the callback runs
 * at once on the caller's thread; otherwise it runs later on the coroutine, after the work above.
 */
package com.nortafen.m2m.internal.preferences

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.nortafen.m2m.M2MBeaconMonitor
import com.nortafen.m2m.internal.log.Log
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class PermissionsChange {

    /**
     * value is the integer stored in preferences; UNDEFINED (-1) marks that nothing has been saved
     * yet.
     */
    enum class PermissionState(val value:Int) {
        UNDEFINED(-1),
        GRANTED_BACKGROUND(2),
        GRANTED_FOREGROUND(1),
        NOT_GRANTED(0);

        companion object {
            /**
             * Throws NoSuchElementException for an integer that matches no constant, such as 5.
             */
            fun fromValue(intValue:Int) = values().first{it.value == intValue}
        }
    }

    companion object {
        fun checkAndUpdatePermissionState(context: Context?= null,
                              runAfter: () -> Unit){
            if (context == null){
                runAfter()
                return
            }

            val dataStore = PreferenceDataStoreHelper(context)

            GlobalScope.launch {
                val key = PreferenceDataStoreConstants.permissionsPreferenceKey
                val defaultPermissionValue = PermissionState.UNDEFINED.value
                // The preference comes back as a flow, and first() takes its current value once.
                val permissionData = dataStore.getPreference(key, defaultPermissionValue)
                val permissionPreference = permissionData.first()
                if (permissionPreference == defaultPermissionValue){
                    Log.debug(TAG, "checkAndUpdatePermissionState: first time storing the permission, value: ${computePermissionState(context).name}")
                    dataStore.putPreference(key, computePermissionState(context).value)
                    runAfter()
                    return@launch
                }

                // computePermissionState re-reads the live permissions on each call. For example,
                // a saved value of 1 (foreground) and a newly granted background permission give
                // 2, which differs from 1, so 2 is saved and the service is started.
                if (computePermissionState(context).value == permissionData.first()){
                    Log.debug(TAG, "checkAndUpdatePermissionState: not changed, value: ${PermissionState.fromValue(permissionData.first()).name}")
                } else {
                    // update preference value
                    dataStore.putPreference(key, computePermissionState(context).value)
                    Log.debug(TAG, "checkAndUpdatePermissionState: changed, update to: ${computePermissionState(context).name}, forcing init.")
                    // force M2M init & service start with new permissions
                    M2MBeaconMonitor.startService(null)
                }
                // The callback is reached only on this path and the first-run path above, once any
                // preference write has been issued.
                runAfter()
            }
        }

        /**
         * From Android Q, fine location alone gives GRANTED_FOREGROUND, and fine plus background
         * gives GRANTED_BACKGROUND. Background without fine stays NOT_GRANTED. From M up to Q,
         * where there is no separate background permission, fine location gives
         * GRANTED_FOREGROUND. Below M, with no runtime permissions, the level is always
         * GRANTED_BACKGROUND.
         */
        private fun computePermissionState(context: Context):PermissionState{
            var permissionState = PermissionState.NOT_GRANTED
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!hasBackgroundLocation(context)) {
                    if (hasFineLocation(context)) {
                        permissionState = PermissionState.GRANTED_FOREGROUND
                    }
                } else {
                    if (hasFineLocation(context))
                    {
                        permissionState = PermissionState.GRANTED_BACKGROUND
                        Log.debug(TAG, "checkPermissionState: $permissionState")
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (hasFineLocation(context))
                {
                    permissionState = PermissionState.GRANTED_FOREGROUND
                }
            } else {
                permissionState = PermissionState.GRANTED_BACKGROUND
            }
            Log.debug(TAG, "checkPermissionState: ${permissionState.name}")
            return permissionState
        }

        private fun hasBackgroundLocation(context: Context): Boolean {
            return ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED
        }

        private fun hasFineLocation(context: Context): Boolean {
            return ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        }

        private const val TAG: String = "PermissionsChange"
    }
}
