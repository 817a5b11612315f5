/*
 * Reads, compares and stores Android permission state, and issues runtime requests for location,
 * notifications and camera. Two records share the "permissionState" preferences: a prompt record
 * (combined location, notifications, isSet) and a consent record (foreground, background,
 * notifications, consentIsSet). The get*State methods read live grants, and the getStored* methods
 * read the saved copy. hasPromptStateChanged and getConsentStateChange compare the two and then
 * overwrite the saved copy, so a change is reported once. Location requests pick their permission
 * set by API level: everything in one call on Q, separate foreground then background calls from R,
 * and fine plus coarse below Q.
 */
package com.nortafen.util.permissions

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.safedk.android.utils.Logger

class PermissionsHelper {
	companion object {

		/**
		 * Location, background and notifications are read live. isSet comes from preferences and
		 * becomes true only after saveConsentState has run once.
		 */
		fun getConsentFlowState(activity: AppCompatActivity): ConsentFlowState {

			val sharedPreferences = activity.getSharedPreferences(
				"permissionState",
				Context.MODE_PRIVATE
			)

			val hasLocationPermission = hasLocationAccess(activity)
			val hasBackgroundLocationPermission = hasBackgroundLocation(activity)
			val hasNotificationPermission = areNotificationsEnabled(
				NotificationManagerCompat.from(activity.baseContext)
			)
			val isSet = sharedPreferences.getBoolean("consentIsSet", false)

			return ConsentFlowState(
				hasLocationPermission,
				hasBackgroundLocationPermission,
				hasNotificationPermission,
				isSet
			)
		}

		/**
		 * Location counts here only when foreground access and hasBackgroundLocation both hold.
		 * For example, fine granted but background denied on Q or later gives locationState false.
		 */
		fun getPermissionPromptState(activity: AppCompatActivity): PermissionPromptState {
			val sharedPreferences = activity.getSharedPreferences(
				"permissionState",
				Context.MODE_PRIVATE
			)

			val hasLocationPermission = hasLocationAccess(activity) && hasBackgroundLocation(activity)
			val hasNotificationPermission = areNotificationsEnabled(
				NotificationManagerCompat.from(activity.baseContext)
			)
			val isSet = sharedPreferences.getBoolean("isSet", false)

			return PermissionPromptState(
				hasLocationPermission,
				hasNotificationPermission,
				isSet
			)
		}

		/**
		 * Missing keys read as false, so before the first save every field is false.
		 */
		fun getStoredConsentState(activity: AppCompatActivity): ConsentFlowState {
			val sharedPreferences = activity.getSharedPreferences(
				"permissionState",
				Context.MODE_PRIVATE
			)
			return ConsentFlowState(
				sharedPreferences.getBoolean("consentLocationState", false),
				sharedPreferences.getBoolean("consentBackgroundState", false),
				sharedPreferences.getBoolean("consentNotificationState", false),
				sharedPreferences.getBoolean("consentIsSet", false)
			)
		}

		fun getStoredPromptState(activity: AppCompatActivity): PermissionPromptState {
			val sharedPreferences = activity.getSharedPreferences(
				"permissionState",
				Context.MODE_PRIVATE
			)
			return PermissionPromptState(
				sharedPreferences.getBoolean("locationState", false),
				sharedPreferences.getBoolean("notificationState", false),
				sharedPreferences.getBoolean("isSet", false)
			)
		}

		/**
		 * Uses commit, which writes before returning, so a read right after sees the new values.
		 */
		fun savePromptState(activity: AppCompatActivity) {
			val sharedPreferences = activity.getSharedPreferences(
				"permissionState",
				Context.MODE_PRIVATE
			)
			sharedPreferences?.let {
				val editor = it.edit()

				val hasLocationPermission = hasLocationAccess(activity) && hasBackgroundLocation(activity)
				val hasNotificationPermission = areNotificationsEnabled(
					NotificationManagerCompat.from(activity.baseContext)
				)

				editor.putBoolean("locationState", hasLocationPermission)
				editor.putBoolean("notificationState", hasNotificationPermission)
				editor.putBoolean("isSet", true)
				editor.commit()
			}
		}

		fun saveConsentState(activity: AppCompatActivity) {
			val sharedPreferences = activity.getSharedPreferences(
				"permissionState",
				Context.MODE_PRIVATE
			)
			sharedPreferences?.let {
				val editor = sharedPreferences.edit()

				val hasLocationPermission = hasLocationAccess(activity)
				val hasBackgroundLocationPermission = hasBackgroundLocation(activity)
				val hasNotificationPermission = areNotificationsEnabled(
					NotificationManagerCompat.from(activity.baseContext)
				)

				editor.putBoolean("consentLocationState", hasLocationPermission)
				editor.putBoolean("consentBackgroundState", hasBackgroundLocationPermission)
				editor.putBoolean("consentNotificationState", hasNotificationPermission)
				editor.putBoolean("consentIsSet", true)
				editor.commit()
			}
		}

		/**
		 * A flag is true only when the permission is granted now and was stored as not granted.
		 * For example, stored location false and current true gives true, while stored true and
		 * current false gives false. The guard uses isSet, which is the stored consentIsSet, so on
		 * the very first call every flag is false and only the baseline is saved.
		 */
		fun getConsentStateChange(activity: AppCompatActivity): StateChanged {
			val currentPermissionsState: ConsentFlowState = getConsentFlowState(activity)
			val storedPermissionState: ConsentFlowState = getStoredConsentState(activity)
			var locationStateChange = false
			var notificationStateChange = false
			var backgroundStateChange = false

			if (currentPermissionsState.isSet) {
				Log.d("PERMISSION_STATE", "current: $currentPermissionsState stored: $storedPermissionState")
				locationStateChange =
					currentPermissionsState.locationState && currentPermissionsState.locationState != storedPermissionState.locationState
				backgroundStateChange =
					currentPermissionsState.backgroundState && currentPermissionsState.backgroundState != storedPermissionState.backgroundState
				notificationStateChange =
					currentPermissionsState.notificationState && currentPermissionsState.notificationState != storedPermissionState.notificationState
			}

			// Saving after the comparison makes the current state the new baseline, so a repeat
			// call with no change returns all false.
			saveConsentState(activity)

			return StateChanged(locationStateChange, backgroundStateChange, notificationStateChange)
		}

		/**
		 * Unlike the consent check, a change in either direction counts, but only once a baseline
		 * exists. With stored isSet false the result is false even when the states differ, and the
		 * current state is then saved.
		 */
		fun hasPromptStateChanged(activity: AppCompatActivity): Boolean {
			val currentPermissionsState: PermissionPromptState = getPermissionPromptState(activity)
			val storedPermissionState = getStoredPromptState(activity)
			var stateChanged = false

			Log.d("PERMISSION_STATE", "current: $currentPermissionsState stored: $storedPermissionState")
			if (currentPermissionsState.locationState != storedPermissionState.locationState || currentPermissionsState.notificationState != storedPermissionState.notificationState) {
				stateChanged = storedPermissionState.isSet
			}

			savePromptState(activity)
			return stateChanged
		}

		/**
		 * Queries rationale only while notification permission is denied. If it is granted, the
		 * method returns false without asking.
		 */
		fun shouldShowNotificationRationale(activity: Activity): Boolean {

			if (ContextCompat.checkSelfPermission(
					activity,
					Manifest.permission.POST_NOTIFICATIONS
				) == PackageManager.PERMISSION_DENIED
			) {
				val shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(
					activity,
					Manifest.permission.POST_NOTIFICATIONS
				)
				Log.d("CONSENT_LOG", "Show rationale notification: $shouldShow")
				return shouldShow
			}
			return false
		}

		/**
		 * hasLocationPermissions needs fine and background both, so with only fine granted this
		 * still asks whether a rationale is due for fine or coarse.
		 */
		fun shouldShowLocationRationale(activity: Activity): Boolean {
			if (hasLocationPermissions(activity)) {
				return false
			}

			val shouldShow =
				ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(
					activity, Manifest.permission.ACCESS_COARSE_LOCATION)
			Log.d("CONSENT_LOG", "Show rationale location: $shouldShow")
			return shouldShow
		}

		/**
		 * When location rationale applies this returns true. Otherwise it returns true exactly
		 * when the system reports no background rationale.
		 */
		fun shouldShowBackgroundRationale(activity: Activity): Boolean {
			if (hasBackgroundLocation(activity)) {
				return false
			}

			if (shouldShowLocationRationale(activity)) {
				return true
			}

			val shouldShow =
				!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
			Log.d("CONSENT_LOG", "Show rationale background: $shouldShow")
			return shouldShow
		}

		fun shouldShowRationale(permission: String, activity: AppCompatActivity) : Boolean {
			return activity.shouldShowRequestPermissionRationale(permission)
		}

		/**
		 * Below M it returns false without calling the activity.
		 */
		fun shouldShowRationaleForApi(permission: String, activity: AppCompatActivity) : Boolean {
			return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				shouldShowRationale(permission, activity)
			} else {
				return false
			}
		}

		// Notifications only count as enabled when no channel is blocked.
		fun areNotificationsEnabled(notificationManager: NotificationManagerCompat): Boolean {
			if (!notificationManager.areNotificationsEnabled()) {
				return false
			}

			// Channels exist only from O. Below that, the app-level switch alone decides.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				val channels: List<NotificationChannel> =
					notificationManager.notificationChannels
				val anyChannelBlocked = channels.any { it.importance == NotificationManagerCompat.IMPORTANCE_NONE }
				if (anyChannelBlocked) {
					return false
				}
			}

			return true
		}

		/**
		 * Before Q, background location is not a separate permission, so the fallback uses
		 * hasLocationPermissions.
		 */
		fun hasBackgroundLocation(activity: Activity): Boolean {
			return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				checkPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION, activity)
			} else {
				hasLocationPermissions(activity)
			}
		}

		/**
		 * Both fine and background location must be granted. Coarse alone never satisfies it.
		 */
		fun hasLocationPermissions(context: Context) =
			(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
					== PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(
				context,
				Manifest.permission.ACCESS_BACKGROUND_LOCATION
			)
					== PackageManager.PERMISSION_GRANTED)

		/**
		 * Foreground access: either fine or coarse is enough.
		 */
		fun hasLocationAccess(activity: AppCompatActivity): Boolean {
			return (checkPermission(
				Manifest.permission.ACCESS_FINE_LOCATION,
				activity
			) || checkPermission(
				Manifest.permission.ACCESS_COARSE_LOCATION,
				activity
			))
		}

		/**
		 * Only the first entry is checked, so for multi-permission requests the rest are ignored.
		 * An empty array gives false.
		 */
		fun isGranted(grantResults: IntArray): Boolean {
			return grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
		}

		/**
		 * A null preferences object or no stored value gives true. For example, stored "granted"
		 * with value "granted" gives false, and nothing stored gives true.
		 */
		fun isPermissionChanged(permission: String, value: String?, sharedPreferences: SharedPreferences?): Boolean {
			val oldValue = sharedPreferences?.getString(permission, null)
			return oldValue == null || oldValue != value
		}

		/**
		 * Checks against the activity's baseContext and logs every lookup.
		 */
		fun checkPermission(permission: String, activity: Activity): Boolean {
			val isGranted = ContextCompat.checkSelfPermission(
				activity.baseContext,
				permission
			) == PackageManager.PERMISSION_GRANTED
			Log.d("PERMISSION", "Name: $permission Granted: $isGranted")
			return isGranted
		}

		/**
		 * When preferences are null, nothing is written.
		 */
		fun storeString(permission: String, value: String?, sharedPreferences: SharedPreferences?) {
			sharedPreferences?.let {
				val editor = sharedPreferences.edit()
				editor.putString(permission, value)
				editor.commit()
			}
		}

		/**
		 * Builds a package: URI from this app's package name to open its system details screen.
		 */
		fun openAppSettings(activity: AppCompatActivity) {
			val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
			val uri = Uri.fromParts("package", activity.packageName, null)
			intent.data = uri
			startActivityWithLog(activity, intent)
		}

		/**
		 * Skipped when already granted. Otherwise it requests with code 200, and the result
		 * arrives in the activity's onRequestPermissionsResult.
		 */
		fun requestNotificationPermission(activity: AppCompatActivity) {
			if (checkPermission(Manifest.permission.POST_NOTIFICATIONS, activity)) {
				return
			}

			ActivityCompat.requestPermissions(
				activity,
				arrayOf(Manifest.permission.POST_NOTIFICATIONS),
				200
			)
		}

		/**
		 * Same pattern as notifications, using request code 300.
		 */
		fun requestCameraPermission(activity: AppCompatActivity) {
			if (checkPermission(Manifest.permission.CAMERA, activity)) {
				return
			}

			ActivityCompat.requestPermissions(
				activity,
				arrayOf(Manifest.permission.CAMERA),
				300
			)
		}

		fun requestLocationPermission(activity: AppCompatActivity) {
			// Background is only asked once a foreground grant exists (code 400, the final step);
			// otherwise foreground is asked first with code 100, the location result.
			if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, activity) ||
				checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, activity)) {
				activity.baseContext?.requestBackgroundLocation(400, activity)
			} else {
				activity.baseContext?.requestForegroundLocation(100, activity)
			}
		}

		/**
		 * Has an effect only when foreground location is granted and background is not (see
		 * requestBackgroundLocation).
		 */
		fun requestBackgroundPermission(activity: AppCompatActivity) {
			activity.baseContext?.requestBackgroundLocation(400, activity)
		}



		/**
		 * On R and later this is a two-step flow. On Q, fine, coarse and background are asked
		 * together with code 100. Below Q, only fine and coarse are asked, with code 100.
		 */
		fun requestLocationForVersion(activity: AppCompatActivity) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, activity) ||
					checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, activity)) {
					activity.baseContext?.requestBackgroundLocation(400, activity)
				} else {
					activity.baseContext?.requestForegroundLocation(100, activity)
				}
			} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
				activity.baseContext?.requestAllLocation(100, activity)
			} else {
				activity.baseContext?.requestLegacyLocation(100, activity)
			}
		}

		/**
		 * Unlike requestLocationForVersion, on R and later it never asks for background, and it
		 * asks for foreground only when neither fine nor coarse is granted. Q and older behave the
		 * same as that method.
		 */
		fun requestLocationOnStartup(activity: AppCompatActivity) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				if (!checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, activity) &&
					!checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, activity)) {
					activity.baseContext?.requestForegroundLocation(100, activity)
				}
			} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
				activity.baseContext?.requestAllLocation(100, activity)
			} else {
				activity.baseContext?.requestLegacyLocation(100, activity)
			}
		}

		/**
		 * Requests both fine and coarse if either is missing, so a coarse-only grant still
		 * triggers a request.
		 */
		fun Context.requestForegroundLocation(code: Int, activity: AppCompatActivity) {
			val needsFineLocation = !this.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
			val needsCoarseLocation = !this.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
			if (needsFineLocation || needsCoarseLocation ) {
				activity.requestPermissions(
					arrayOf(
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_COARSE_LOCATION,
					),
					code
				)
			}
		}

		/**
		 * Background is requested on its own and only after a foreground grant. An existing
		 * background grant returns early.
		 */
		fun Context.requestBackgroundLocation(code: Int, activity: AppCompatActivity) {
			if (isPermissionGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
				return
			}

			val hasFineLocation = isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
			val hasCoarseLocation = isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
			if (hasFineLocation || hasCoarseLocation) {
				activity.requestPermissions(arrayOf(
					Manifest.permission.ACCESS_BACKGROUND_LOCATION,
				),
					code
				)
			}
		}

		/**
		 * All three are requested unless all three are already granted.
		 */
		fun Context.requestAllLocation(code: Int, activity: AppCompatActivity) {
			val hasFineLocation = isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
			val hasCoarseLocation = isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
			val hasBackgroundLocation = isPermissionGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
			if (hasFineLocation && hasCoarseLocation && hasBackgroundLocation) {
				return
			}

			activity.requestPermissions(arrayOf(
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_BACKGROUND_LOCATION,
			),
				code
			)
		}

		/**
		 * Requests fine and coarse only, unless both are already granted.
		 */
		fun Context.requestLegacyLocation(code: Int, activity: AppCompatActivity) {
			val hasFineLocation = isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
			val hasCoarseLocation = isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
			if (hasFineLocation && hasCoarseLocation ) {
				return
			}

			activity.requestPermissions(arrayOf(
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION,
			),
				code
			)
		}

		/**
		 * Checked against the receiver context, not baseContext as checkPermission does.
		 */
		private fun Context.isPermissionGranted(permission: String): Boolean {
			return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
		}

		// Logs the call before starting the activity; a null intent is ignored.
		fun startActivityWithLog(context: Context, intent: Intent?) {
			// The log line is written before the null check, so it appears even when nothing is
			// started.
			Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
			if (intent == null) {
				return
			}
			context.startActivity(intent)
		}
	}
}
