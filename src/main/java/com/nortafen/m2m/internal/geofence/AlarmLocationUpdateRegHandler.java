/*
 * Schedules one-shot exact alarms that wake a broadcast receiver, which asks LocationManager for a
 * high-accuracy fix and forwards any location to the location-updated handler. startUpdates saves
 * the configured sleep interval and sets an alarm aimed at AlarmBroadcastReceiver. When the alarm
 * fires, the receiver requests the fix and, while the config still selects the alarm handler,
 * calls stopUpdates then startUpdates to arm the next alarm. Whether a PendingIntent exists for
 * the receiver is the registration state: isRegistered and startUpdates look it up with
 * FLAG_NO_CREATE, and stopUpdates cancels it.
 */
package com.nortafen.m2m.internal.geofence;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;

import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.data.GeofenceConfig;
import com.nortafen.m2m.internal.data.UserLocation;
import com.nortafen.m2m.internal.log.Log;

import java.util.Date;

public class AlarmLocationUpdateRegHandler implements LocationUpdateRegistrationHandler {

	private static final String logTag = "inmarket." + AlarmLocationUpdateRegHandler.class.getSimpleName();

	/**
	 * Broadcast Receiver for Location Action
	 */
	// for use by broadcast for intent
	public static class AlarmBroadcastReceiver extends BroadcastReceiver
	{
		private static final String logTag = "inmarket." + AlarmBroadcastReceiver.class.getSimpleName();

		@Override
		public void onReceive(Context context, Intent intent) {
			// logNotInitialized is only consulted when the monitor is not initialized, and the
			// body still runs if that call returns false.
			if (M2MBeaconMonitor.isInitialized() || !M2MServiceUtil.logNotInitialized(context, getClass(), "onReceive")) {
				Log.error(logTag, "onReceive() - received intent = " + intent);
				final LocationManager locationManager = LocationManager.getInstance(context);
				final LocationUpdateRegistrationHandler rh = locationManager.registrationHandler;
				final GeofenceConfig config = GeofenceConfig.load(context);
				// used only to take in our updated config
				config.refresh();
				// The broadcast only acts when LocationManager's current handler is this alarm
				// type; with any other handler installed, the intent is ignored.
				if (AlarmLocationUpdateRegHandler.class.isAssignableFrom(rh.getClass())) {
					Log.error(logTag, "onReceive() - fetching an initial fix");
					requestInitialFix((AlarmLocationUpdateRegHandler) rh, config);
					if (config.useAlarmHandler) {
						// Stopping first is required: an alarm firing leaves its PendingIntent in
						// place, so startUpdates alone would find it with FLAG_NO_CREATE and
						// return without arming the next alarm.
						rh.stopUpdates();
						rh.startUpdates();
					}
				}
			}
		}
	}

	/**
	 * Handle location updates using the Alarm manager.  Broadcast Receiver AlarmBroadcastReceiver is handling the result
	 */
	public static final String LOCATION_ACTION = AlarmLocationUpdateRegHandler.class.getCanonicalName() + ".IM_LFP_ACTION";

	/**
	 * Forwards to the handler's requestLocationUpdate, which takes the fix's accuracy and interval
	 * from the given config.
	 */
	static void requestInitialFix(final AlarmLocationUpdateRegHandler p, final GeofenceConfig config) {
		p.requestLocationUpdate(config);
	}

	/**
	 * Context
	 */
	private Context context;

	/**
	 * Location Manager instance
	 */
	private LocationManager locationManager;

	/**
	 * Every call builds the same action, class and request code (the receiver class's hashCode),
	 * so all calls refer to one PendingIntent. The flags decide the outcome: FLAG_NO_CREATE
	 * returns null when none exists, FLAG_UPDATE_CURRENT creates or updates it.
	 */
	private PendingIntent getPendingIntent(final Context context, final int flags) {

		Intent intent = new Intent(LOCATION_ACTION);
		intent.setPackage(context.getPackageName());
		intent.setClass(context, AlarmBroadcastReceiver.class);

		PendingIntent pendingIntent;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), AlarmBroadcastReceiver.class.hashCode(), intent, flags);
		} else {
			pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
					AlarmBroadcastReceiver.class.hashCode(), intent, flags);
		}
		Log.consoleLog.verbose(logTag,"getLocationRequestPendingIntent() - Getting pending intent " + LOCATION_ACTION + " for sleep interval "
				+ locationManager.getSavedInterval(context));
		return pendingIntent;
	}

	/**
	 * Request a fresh location; called when the alarm broadcast is received
	 */
	private void requestLocationUpdate(GeofenceConfig config) {
		final LocationManager lm = LocationManager.getInstance(this.context);
		lm.logMessage("AlarmBroadcastReceiver at "+new Date());
		// The callback may receive null; handleLocationUpdate drops it, so a failed fix produces
		// no update.
		lm.requestHighAccuracyLocation(this.context.getApplicationContext(), config.accuracy, config.interval, (Location location) -> handleLocationUpdate(lm, location));
	}

	/**
	 * @param lm LocationManager whose update handler receives the location
	 * @param location new location
	 */

	private static void handleLocationUpdate(LocationManager lm, Location location) {
		// Only non-null locations are wrapped in a UserLocation and passed to onLocationChange2.
		if (location != null) {
			Log.error(logTag, "doLocationUpdate() - AlarmBroadcastReceiver has location "+location);
			// fire off the location update handler to broadcast location update
			lm.locationUpdatedHandler.onLocationChange2(new UserLocation(location));
		}
	}

	/**
	 * Construct a Location Handler from a given context
 	 * @param context Application Context
	 */
	public AlarmLocationUpdateRegHandler(Context context, LocationManager locationManager) {
		// Stores the application context, which lives as long as the process rather than as long
		// as a passed-in component.
		this.context = context.getApplicationContext();
		this.locationManager = locationManager;

	}

	@Override
	public void runOnUpdate(Runnable runnable) {
		// unsubscribe and then execute code
		stopUpdates();
		// A null runnable makes this behave exactly like stopUpdates.
		if (runnable!=null) {
			runnable.run();
		}
	}

	@Override
	public boolean isRegistered() {
		final PendingIntent pendingIntent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = getPendingIntent(this.context, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_NO_CREATE);
		} else {
			pendingIntent = getPendingIntent(this.context, PendingIntent.FLAG_NO_CREATE);
		}
		Log.consoleLog.verbose(logTag,"isRegisteredForLocationUpdates() - pendingIntent = "+pendingIntent);
		// A non-null result means the alarm's PendingIntent exists and has not been cancelled by
		// stopUpdates.
		return (pendingIntent != null);
	}

	@Override
	public void startUpdates() {
		final PendingIntent pendingIntent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = getPendingIntent(this.context, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_NO_CREATE);
		} else {
			pendingIntent = getPendingIntent(this.context, PendingIntent.FLAG_NO_CREATE);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (pendingIntent != null) {
				Log.error(logTag, "registerForLocationUpdates() - loop is already scheduled");
				return;
			}
		} else {
			// An existing PendingIntent means an alarm is already armed, so no second alarm is
			// scheduled.
			if (pendingIntent != null) {
				Log.error(logTag, "registerForLocationUpdates() - loop is already scheduled");
				return;
			}
		}

		final GeofenceConfig config = GeofenceConfig.load(this.context);
		// used only to take in our updated config
		config.refresh();

		// The saved interval is in seconds and is later multiplied by 1000 to give the alarm
		// delay.
		locationManager.saveInterval(this.context, config.sleepInterval);
		Log.consoleLog.debug(logTag, "registerForLocationUpdates() - geofence_normal_sleep: " + locationManager.getSavedInterval(this.context));

		final PendingIntent alarmPendingIntent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			alarmPendingIntent = getPendingIntent(this.context, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			alarmPendingIntent = getPendingIntent(this.context, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// wake up soon when no location is known yet, otherwise after the saved interval
		long wakeTime = System.currentTimeMillis() + ((locationManager.state.getLastUserLocation() == null) ? 5000 : locationManager.getSavedInterval(context)*1000);
		Log.error(logTag, "registerForLocationUpdates() - currentInterval is " + locationManager.getSavedInterval(context) + ", currentTime is " + new Date() + ", wakeTime is " + new Date(wakeTime));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// setAndAllowWhileIdle lets the RTC_WAKEUP alarm fire while the device is idle; older
			// releases use setExact. Both alarms fire once, and the receiver re-arms them.
			am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, wakeTime, alarmPendingIntent);
		} else {
			am.setExact(AlarmManager.RTC_WAKEUP, wakeTime, alarmPendingIntent);
		}
	}

	@Override
	public void stopUpdates() {
		final PendingIntent pendingIntent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = getPendingIntent(this.context, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_NO_CREATE);
		} else {
			pendingIntent = getPendingIntent(this.context, PendingIntent.FLAG_NO_CREATE);
		}
		// With no PendingIntent there is no alarm to cancel.
		if (pendingIntent == null) {
			Log.error(logTag, "unregisterForLocationUpdates() -already unregistered for location updates");
			return;
		}

		Log.consoleLog.verbose(logTag, "unregisterForLocationUpdates() -canceling pending intent " + pendingIntent);
		final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);

		// Cancelling the PendingIntent itself, not only the alarm, is what makes later
		// FLAG_NO_CREATE lookups return null, so isRegistered becomes false and startUpdates can
		// arm again.
		pendingIntent.cancel();
	}


}
