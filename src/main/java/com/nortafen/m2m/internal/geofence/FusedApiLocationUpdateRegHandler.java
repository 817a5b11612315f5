/*
 * Requests location updates from the fused location provider, delivered as broadcasts to a
 * PendingIntent aimed at LocationBroadcastReceiver. startUpdates builds a LocationRequest from
 * GeofenceConfig and the saved interval, then registers it. The receiver checks the intent's
 * action and the config. It stops the fused registration when the config selects the alarm
 * handler. Otherwise it hands a LocationResult to M2MLocationCallBack or, for an availability-only
 * intent, fetches the last known location. The PendingIntent's existence is the registration
 * state, checked by isRegistered and removed by runOnUpdate and stopUpdates.
 */
package com.nortafen.m2m.internal.geofence;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.data.GeofenceConfig;
import com.nortafen.m2m.internal.di.ComponentManager;
import com.nortafen.m2m.internal.log.Log;

public class FusedApiLocationUpdateRegHandler implements LocationUpdateRegistrationHandler 
{

	//Context
	private Context context;
	//Location Manager instance
	private LocationManager locationManager;
	public final static String logTag = "inmarket." + FusedApiLocationUpdateRegHandler.class.getSimpleName();
	private final static String LOCATION_ACTION = FusedApiLocationUpdateRegHandler.class.getCanonicalName() + ".IM_LFP_ACTION";
	static String getLocationAction() {
		return LOCATION_ACTION;
	}

	// for use by google play services for intent
	public static class LocationBroadcastReceiver extends BroadcastReceiver {
		private static final String logTag = "inmarket." + LocationBroadcastReceiver.class.getSimpleName();

		/**
		 * Null until the app component injects it; onReceive triggers that injection before its
		 * first track call.
		 */
		AnalyticsManager analytics;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (M2MBeaconMonitor.isInitialized() || !M2MServiceUtil.logNotInitialized(context, getClass(), "onReceive")) {
				if (analytics==null) {
					ComponentManager.instance.getOrCreateAppComponent(context).injectLocationBroadcastReceiver(this);
				}
				analytics.track("location_on_receive");
				final String detail = " - " + intent;
				final LocationManager locationManager = LocationManager.getInstance(context);
				final LocationUpdatedHandler locationUpdatedHandler = locationManager.locationUpdatedHandler;
				final M2MLocationCallBack callback = new M2MLocationCallBack(context);
				// Used for the last-location fetch; getLastLocation can succeed with null even
				// after availability was reported true, so null is dropped.
				OnSuccessListener<Location> onSuccess = new OnSuccessListener<Location>() {
					@Override
					public void onSuccess(Location location) {
						if (location == null) {
							Log.consoleLog.debug(FusedApiLocationUpdateRegHandler.logTag, "LocationBroadcastReceiver.onReceive() - Google lied.  We don't actually have a location available.");
							return;
						}
						String fusedLocDetail = location.getLatitude() + "," + location.getLongitude() + "; acc:" + location.getAccuracy();
						locationManager.logMessage("Location Update had LocationAvailability indicated true so from Fused " + fusedLocDetail + detail);
						Log.consoleLog.debug(FusedApiLocationUpdateRegHandler.logTag, "LocationBroadcastReceiver.onReceive() - Location Update had LocationAvailability indicated true so from Fused " + fusedLocDetail + detail);
						callback.handleLocation(location);
					}
				};

				// Intents with no action, or with a different action from this class's, are logged
				// and ignored.
				if (intent.getAction() == null) {
					Log.consoleLog.debug(FusedApiLocationUpdateRegHandler.logTag, "LocationBroadcastReceiver.onReceive() - Bad intent" + detail);
					LocationManager.getInstance(context).logMessage("Bad intent" + detail);
					return;
				}

				if (!intent.getAction().equals(getLocationAction())) {
					Log.consoleLog.debug(FusedApiLocationUpdateRegHandler.logTag, "LocationBroadcastReceiver.onReceive() - Bad intent" + detail);
					LocationManager.getInstance(context).logMessage("Bad intent" + detail);
					return;
				}

				final GeofenceConfig config = GeofenceConfig.load(context);
				// used only to take in our updated config
				config.refresh();
				// When the config has switched to the alarm handler, a fresh handler removes the
				// fused registration so no further broadcasts arrive; the alarm handler is not
				// started from here.
				if (config.useAlarmHandler) {
					Log.error(FusedApiLocationUpdateRegHandler.logTag, "LocationBroadcastReceiver.onReceive() - we should be using the alarm based location update registration handler; exiting");
					new FusedApiLocationUpdateRegHandler(context, LocationManager.getInstance(context)).stopUpdates();
					return;
				}
				if (!intent.getAction().equals(getLocationAction())) {
					return;
				}
				Log.consoleLog.verbose(FusedApiLocationUpdateRegHandler.logTag, "LocationBroadcastReceiver.onReceive() - LOCATION INTENT " + detail);
				// Any exception from extracting results or calling the provider is caught and
				// logged, so onReceive never throws.
				try {
					// A LocationResult takes precedence; an intent carrying only
					// LocationAvailability with availability true triggers a last-location fetch,
					// and false is only logged.
					if (LocationResult.hasResult(intent)) {
						callback.onLocationResult(LocationResult.extractResult(intent));
					} else if (LocationAvailability.hasLocationAvailability(intent)) {
						LocationAvailability availability = LocationAvailability.extractLocationAvailability(intent);
						if (availability.isLocationAvailable()) {
							// Permission is checked before getLastLocation, which needs a location
							// permission.
							if (!M2MBeaconMonitor.hasLocationPermission(context)) {
								Log.consoleLog.debug(FusedApiLocationUpdateRegHandler.logTag, "LocationBroadcastReceiver.onReceive() - No Location Permissions");
								return;
							}
							LocationServices.getFusedLocationProviderClient(context).getLastLocation()
									.addOnSuccessListener(onSuccess).addOnFailureListener(new OnFailureListener() {
								@Override
								public void onFailure(Exception e) {
									locationManager.logMessage("Location Update had exception " + detail);
									Log.consoleLog.errorWithThrowable(FusedApiLocationUpdateRegHandler.logTag, "LocationBroadcastReceiver.onReceive() - Location Update had exception " + detail, e);
								}
							});
						} else {
							locationManager.logMessage("Location Update intent LocationAvailability indicated no location " + detail);
							Log.consoleLog.debug(FusedApiLocationUpdateRegHandler.logTag, "LocationBroadcastReceiver.onReceive() - No location location result " + detail);
						}
					} else {
						locationManager.logMessage("Location Update had neither LocationAvailability nor LocationResult "+detail);
						Log.consoleLog.debug(FusedApiLocationUpdateRegHandler.logTag, "LocationBroadcastReceiver.onReceive() - Location Update had neither LocationAvailability nor LocationResult " + detail);
					}
				} catch (Exception e) {
					locationManager.logMessage("Location Update had exception " + detail);
					Log.consoleLog.errorWithThrowable(FusedApiLocationUpdateRegHandler.logTag, "LocationBroadcastReceiver.onReceive() - Location Update had exception " + detail, e);
				}
			}
		}
	}

    /**
     * Construct a Location Handler from a given context
	 * @param context Application Context
     */
    public FusedApiLocationUpdateRegHandler(Context context, LocationManager locationManager) {
    	// The context is stored as passed; startUpdates and getPendingIntent switch to the
    	// application context when they build requests and PendingIntents.
    	this.context = context;
        this.locationManager = locationManager;
    }

	/**
	 * Action, target class and request code (the receiver class's hashCode) are fixed, so every
	 * call refers to one PendingIntent; the action string differs from the alarm handler's because
	 * it is built from this class's canonical name.
	 */
	private PendingIntent getPendingIntent(final Context context, final int flags) {

		Intent intent = new Intent(LOCATION_ACTION);
		intent.setPackage(context.getPackageName());
		intent.setClass(context, LocationBroadcastReceiver.class);

		PendingIntent pendingIntent;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
					LocationBroadcastReceiver.class.hashCode(), intent, flags);
		} else {
			pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
					LocationBroadcastReceiver.class.hashCode(), intent, flags);
		}
		Log.consoleLog.verbose(logTag,"getLocationRequestPendingIntent() - Getting pending intent " + LOCATION_ACTION +
				" for sleep interval " + locationManager.getSavedInterval(context));
		return pendingIntent;
	}

    @Override
    public void runOnUpdate(Runnable runnable) {
		final PendingIntent googlePendingIntent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			googlePendingIntent = getPendingIntent(this.context, PendingIntent.FLAG_MUTABLE);
		} else {
			googlePendingIntent = getPendingIntent(this.context, PendingIntent.FLAG_MUTABLE);
		}
    	if (googlePendingIntent==null) {
			Log.consoleLog.verbose(logTag, "unregisterForLocationUpdates() - already unregistered for location updates");
			return;
    	}

		Log.consoleLog.verbose(logTag, "unregisterForLocationUpdates() - attempting to unregister for location updates");
		// Updates are removed before the PendingIntent is cancelled, and the runnable runs only
		// after both.
		LocationServices.getFusedLocationProviderClient(this.context).removeLocationUpdates(googlePendingIntent);
		googlePendingIntent.cancel();
    	if (runnable!=null) {
    		runnable.run();
    	}
    }

    @Override
    public boolean isRegistered() {
		final PendingIntent googlePendingIntent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			googlePendingIntent = getPendingIntent(this.context, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_NO_CREATE);
		} else {
			googlePendingIntent = getPendingIntent(this.context, PendingIntent.FLAG_NO_CREATE);
		}
		Log.consoleLog.verbose(logTag,"isRegisteredForLocationUpdates() - pendingIntent = "+googlePendingIntent);
    	// A non-null result means a PendingIntent for the receiver exists and has not been
    	// cancelled.
    	return (googlePendingIntent != null);
    }
    

	/**
	 * For fused location propvider
	 */
    @Override
    public void startUpdates()
	{
		// Without location permission nothing is registered; the isRegistered check that follows
		// stops a second registration.
		if (!M2MBeaconMonitor.hasLocationPermission(this.context)) {
			Log.consoleLog.debug(logTag, "registerForLocationUpdates() - No Location Permissions, Hence No Intents registered for Location Updates");
			return;
		}

		if (isRegistered()) {
			Log.consoleLog.verbose(logTag, "registerForLocationUpdates() - Already registered, so returning");
			return;
		}

		final Context ctx = context.getApplicationContext();

		final GeofenceConfig config = GeofenceConfig.load(ctx);
		final FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(ctx);

		locationManager.saveInterval(ctx, config.sleepInterval);
		Log.consoleLog.debug(logTag, "registerForLocationUpdates() - geofence_normal_sleep: " + locationManager.getSavedInterval(ctx));

		final PendingIntent googlePendingIntent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			googlePendingIntent = getPendingIntent(ctx, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			googlePendingIntent = getPendingIntent(ctx, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// Clears any request already tied to this PendingIntent before the new request is made.
		client.removeLocationUpdates(googlePendingIntent);

		LocationRequest locationReq = new LocationRequest();
		int priorityConfig;

		priorityConfig = config.priority;
		Log.consoleLog.verbose(logTag,"registerForLocationUpdates() - LocationRequest.setPriority at " + priorityConfig);
		locationReq.setPriority(priorityConfig);

		// The saved interval is in seconds, e.g. a sleepInterval of 60 becomes 60000 ms.
		final long activeInterval = locationManager.getSavedInterval(ctx) * 1000;

		Log.consoleLog.verbose(logTag,"registerForLocationUpdates() - LocationRequest.setInterval at " + activeInterval);
		locationReq.setInterval(activeInterval);

		final int configFastestIntervalInSec = config.fastestInterval;
		// A positive setting is seconds, e.g. 30 gives 30000 ms; zero or a negative value falls
		// back to activeInterval. The value -1 alone skips setFastestInterval, so 0 sets the
		// fastest interval equal to the normal one.
		final long fastestInterval = (configFastestIntervalInSec > 0) ? (configFastestIntervalInSec * 1000) : activeInterval;

		if (configFastestIntervalInSec != -1) {
			locationReq.setFastestInterval(fastestInterval);
			Log.consoleLog.verbose(logTag,"registerForLocationUpdates() - LocationRequest.setFastestInterval at " + fastestInterval);
		} else {
			Log.consoleLog.verbose(logTag,"registerForLocationUpdates() - LocationRequest.setFastestInterval entirely disabled");
		}

		
		// Zero uses defaultDisplacement, a positive value is used as given, and a negative value
		// leaves the smallest displacement unset.
		int configDisplacement = config.displacementOverride;
		if( configDisplacement == 0 ){
			Log.consoleLog.verbose(logTag,"registerForLocationUpdates() - LocationRequest.setSmallestDisplacement at " + config.defaultDisplacement);
    		locationReq.setSmallestDisplacement(config.defaultDisplacement);
		}else if( configDisplacement > 0 ){
            locationReq.setSmallestDisplacement(configDisplacement);
		}else{
			Log.consoleLog.verbose(logTag,"registerForLocationUpdates() - LocationRequest.setSmallestDisplacement not enabled");
		}

		// Updates arrive as broadcasts to LocationBroadcastReceiver through the PendingIntent
		// built above.
		client.requestLocationUpdates(locationReq, googlePendingIntent);
		
	}
	
    @Override
    public void stopUpdates() {
    	// Removes updates and cancels the PendingIntent without running any follow-up code.
    	runOnUpdate(null);
    }

}
