/*
 * Reacts to signed location broadcasts from the geofencing service and drives M2M location traffic
 * from them. onReceive checks the package and HMAC and stores the location in State. Then,
 * depending on the reaction, it sends an exit notice, sends an entry notice for the geofenced
 * location, or asks for fresh locations. fetchLocations sends the user's position to the server.
 * When State holds a context, the success listener in GeofencingBroadcastReceiver$2 records the
 * refresh time, clears the retry counter and hands any results to broadcastLocations2, which signs
 * and broadcasts them as geofences within this package. Static fields carry the throttle time,
 * retry state and pending exit from one broadcast to the next.
 */
package com.nortafen.m2m.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.nortafen.geofencing.Util;
import com.nortafen.geofencing.locations.IMLocation;
import com.nortafen.geofencing.locations.IMLocationNotifier;
import com.nortafen.m2m.geofence.utils.InternalStorageUtility;
import com.nortafen.m2m.internal.ExecutorUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.CP_Location;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.network.AdvertisingDecisionListener;
import com.nortafen.m2m.internal.network.GeofencingReactionsLoggingNetTask;
import com.nortafen.m2m.internal.network.GeofencingReactionsLoggingNetTask$Request;
import com.nortafen.m2m.internal.network.GetLocationsNetTask;
import com.nortafen.m2m.internal.network.LocationNotifyExitNetTask;
import com.nortafen.m2m.internal.network.LocationNotifyNetTask;
import com.nortafen.m2m.internal.network.NetworkTask$Listener;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives location broadcasts from the geofencing service.
 */
public class GeofencingBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * Time in milliseconds of the last successful location fetch. GeofencingBroadcastReceiver$2
	 * writes it, and refreshLocations reads it to skip fetches within 60 seconds of that time. The
	 * starting value of 0 lets the first fetch through.
	 */
	static long lastRefreshTime = 0;
	private static boolean debugEnabled = false;
	private static IMLocationNotifier.Reaction lastReaction = null;
	/**
	 * Set only through setExitPending. notifyLocationExit clears it before sending, so one set
	 * yields at most one exit request.
	 */
	private static Boolean exitPending = false;

	/**
	 * Application context captured by onReceive. resetRetryCounter, logReaction, debugLog,
	 * notifyLocationExit and refreshLocations all read it, so they must run after onReceive has
	 * set it.
	 */
	private Context appContext = null;
	/**
	 * When true, onReceive turns every location into a NOTIFICATION reaction and sends the notify
	 * request even if geofencing is not opted in.
	 */
	private static boolean forceNotification = false;

	// Area for network task listeners
	private static final NetworkTask$Listener notifyListener = new GeofencingBroadcastReceiver$1();

	private static final NetworkTask$Listener decisionListener = new AdvertisingDecisionListener( 926345543 );
	private static GeofencingReactionsLoggingNetTask reactionsTask = null;


	private static final NetworkTask$Listener refreshListener = new GeofencingBroadcastReceiver$2();

	/**
	 * Loads the configured number of fetch retries into State. refreshLocations then spends one
	 * per non-stop reaction until a successful fetch sets the counter to -1 in
	 * GeofencingBroadcastReceiver$2.
	 */
	private void resetRetryCounter()
	{
		int refetchCount = M2MSvcConfig.loadInstance( appContext.getApplicationContext() ).getGeofencingLocationFetchRetries();
		State.getInstance().setRefetchCount( refetchCount );
	}

	/**
	 * Fetches the locations
	 *
	 * @param context  - Context
	 * @param imLoc {IMLocation} whose coordinates are sent with the request
	 */
	public static void fetchLocations( Context context, IMLocation imLoc )
	{

		// The request carries the config's instance ID and signature along with the triggering
		// location's position, accuracy and timestamp.
		M2MSvcConfig config = M2MSvcConfig.loadInstance( context );
		String cpid = config.getInstanceId();
		String cptoken = config.getInstanceIdSignature();
		GetLocationsNetTask.Request req = new GetLocationsNetTask.Request( context, cpid, cptoken );

		req.latitude = imLoc.userLatitude;
		req.longitude = imLoc.userLongitude;
		req.accuracy = imLoc.accuracy;
		req.timestamp = imLoc.timestamp;

		GetLocationsNetTask refreshTask = new GetLocationsNetTask( req );
		// refreshListener is GeofencingBroadcastReceiver$2, so a success updates lastRefreshTime,
		// ends retries and rebroadcasts the fetched locations.
		refreshTask.addListener( refreshListener );
		com.nortafen.m2m.internal.util.ExecutorUtil.scheduleNetworkTask( refreshTask, 0, false );
	}

	/**
	 * Sends out a broadcast of the locations
	 *
	 * @param context   - Context
	 * @param locations - Locations List
	 */
	public static void broadcastLocations2( Context context,
											List<CP_Location> locations )
	{
		// Nothing is sent for a null or empty list or for a null context.
		if( ( null == locations ) || ( 0 == locations.size() ) || ( context == null ) )
		{
			return;
		}
		ArrayList<IMLocation> imLocations = new ArrayList<IMLocation>();
		for( CP_Location location : locations )
		{
			// Each geofence carries its serialized CP_Location as data. onReceive later
			// deserializes it to put the location id into the notify request, and
			// notifyLocationExit checks it for null.
			imLocations.add( new IMLocation( location.latitude, location.longitude,
					location.radius, InternalStorageUtility.serializeObject( location ) ) );
		}

		final String action;
		action = "LOCATIONS_REQUEST_ACTION_NEW";

		Intent locationIntent = new Intent( action );
		// setPackage limits delivery to components of this app. onReceive likewise rejects intents
		// whose package differs or whose HMAC fails Util.verifyIntentHmac.
		locationIntent.setPackage(context.getPackageName());
		locationIntent.putExtra( "locations", InternalStorageUtility
				.serializeObject( imLocations ) );
		Util.signIntent(context.getApplicationContext(), locationIntent);
		Log.d(  "BROADCASTS", String.format("GeofencingBroadcastReceiver::broadcastLocations() - " +
				"sending action %s",
				action ));
		context.getApplicationContext().sendBroadcast(locationIntent);
	}

	private synchronized void logReaction( IMLocation imLocation )
	{
		Log.v( "inmarket.GeofBRcvr", "Current Reaction " + imLocation.reaction.toString() );

		// A reaction log is uploaded only when the config enables debug logging,
		// GeofencingReactionsLoggingNetTask.logReaction accepts the location, and no earlier
		// reactions task is busy.
		if( M2MSvcConfig.loadInstance( appContext ).isEnableDebugLog() &&
				GeofencingReactionsLoggingNetTask.logReaction( imLocation, appContext ) &&
				( reactionsTask == null || !reactionsTask.isBusy() ) )
		{

			GeofencingReactionsLoggingNetTask$Request req = new GeofencingReactionsLoggingNetTask$Request(
					appContext );

			GeofencingReactionsLoggingNetTask task =
					new GeofencingReactionsLoggingNetTask( req );

			ExecutorUtil.executeTaskNow( task );
		}
	}

	private void debugLog( String message )
	{
		// Both the log line and the toast are skipped unless debugEnabled is true.
		if(debugEnabled)
		{
			Log.d( "inmarket.GeofBRcvr", message );

			Toast.makeText( appContext, message, Toast.LENGTH_LONG ).show();
		}
	}

	/**
	 * Sets if exit is pending
	 * @param pending
	 */
	public static void setExitPending( boolean pending ){
		exitPending = pending;
	}


	private void notifyLocationExit( Context context, IMLocation imLocation ){
		// We want to ignore the message if exitPending is cleared.
		if( !exitPending ) return;
		// Clearing the flag before the request means a repeated exit reaction sends nothing until
		// setExitPending(true) is called again.
		exitPending = false;
		// The exit request needs no location id. The stored CP_Location is only checked for null
		// before sending.
		CP_Location cpLocation = (CP_Location) InternalStorageUtility.deserializeObject( imLocation.getData() );
		if( cpLocation != null )
		{
			// Build the notify request.
			M2MSvcConfig config = M2MSvcConfig.loadInstance( context.getApplicationContext() );
			String cpid = config.getInstanceId();
			String cptoken = config.getInstanceIdSignature();
			LocationNotifyExitNetTask.Request req = new LocationNotifyExitNetTask.Request(
					appContext, cpid, cptoken );

			req.latitude = imLocation.userLatitude;
			req.longitude = imLocation.userLongitude;
			req.accuracy = imLocation.accuracy;

			LocationNotifyExitNetTask task = new LocationNotifyExitNetTask( req );
			com.nortafen.m2m.internal.util.ExecutorUtil.executeNetworkTask( task );

		}
		else{
			Log.d( "inmarket.GeofBRcvr","cpLocation is null" );
		}

	}
	/**
	 * Refresh locations as necessary given the current imLocation reaction
	 * @param imLocation
	 */
    private void refreshLocations(IMLocation imLocation) {
		boolean startTask = true;
		long now = System.currentTimeMillis();
		// Throttle: with lastRefreshTime at 100000 ms, any call before 160000 ms skips the fetch,
		// whatever the reaction.
		if( lastRefreshTime + 60000 > now )
		{
            Log.w( "inmarket.GeofBRcvr", "Attempt to refresh locations within 60 seconds of the last successful refresh." );
			startTask = false;
		}
		else
		{
			// A stop starts a new round of fetches with a full retry budget, unless a
			// GetLocationsNetTask is already running.
			if( imLocation.reaction == IMLocationNotifier.Reaction.STOPPED_MOVING )
			{
				// We stopped moving.  If there's already a location fetch running,
				// don't run another one.
				startTask = !com.nortafen.m2m.internal.util.ExecutorUtil.isNetworkTaskActive( GetLocationsNetTask.class );
				if( startTask )
				{
					debugLog( "STOPPED.  Kicking off a location refresh." );

					// Set up for the retry model.
					resetRetryCounter();
				}
				else
				{
					debugLog( "STOPPED.  A location refresh is already running." );
				}
			}
			else
			{
				// Retry here if our counter indicates so.
				int refetchCount = State.getInstance().getRefetchCount();
				// Other reactions only retry. For example, with 2 configured retries the counter
				// goes 2, 1, 0, -1 across three fetches. At -1, which a successful fetch also
				// sets, no more fetches are started.
				if( refetchCount > -1 )
				{
					startTask = !com.nortafen.m2m.internal.util.ExecutorUtil.isNetworkTaskActive( GetLocationsNetTask.class );
					if( startTask )
					{
						debugLog( "STOPPED.  Last location refresh retry counter not " +
								"reset, so requesting again." );
						State.getInstance().setRefetchCount( refetchCount - 1 );
					}
					else
					{
						debugLog( "STOPPED.  Last location refresh is still running." );
					}
				}
				else startTask = false;
			}
		}

		// Start up the fetch from m2m
		if( startTask )
		{
			fetchLocations( appContext, imLocation );
		}
    }


	/**
	 * Handles a location broadcast from the geofencing service.
	 *
	 * @param context application context, allows you to examine the full range of application resources
	 * @param intent intent of the full range of components and application resources
	 */
    @Override
    public synchronized void onReceive(Context context, Intent intent) {
		Log.d( "inmarket.GeofBRcvr",
				String.format("GeofencingBroadcastReceiver::onReceive() - " +
						"receiving action %s, for package %s",
						intent.getAction(), intent.getPackage()));

		// Validation
		if( !context.getPackageName().equals(intent.getPackage()))
		{
			Log.w("inmarket.GeofBRcvr",
					String.format("Intent received did not match %s",
							context.getPackageName()));
			return;
		}

		// A missing or bad signature drops the broadcast before any state changes.
		if( !Util.verifyIntentHmac(context, intent))
		{
			Log.e("inmarket.GeofBRcvr",
					"Unable to validate intent signature");
			return;
		}

		appContext = context.getApplicationContext();

        // Hand the application context to the shared state.
        State.getInstance().setContext(appContext);

		byte[] imLocationData = intent.getByteArrayExtra( "location" );
		boolean firstLocationRound = intent.getBooleanExtra( "LOCATION_FIRST_ROUND", false );
		String packageName = intent.getStringExtra("PACKAGE_NAME");
		Log.d("PKG_DIAG", String.format("GeofencingBroadcastReveiver %s receiving from %s",context.getPackageName(), packageName));

		IMLocation imLocation = (IMLocation) InternalStorageUtility.deserializeObject( imLocationData );
		// A payload that deserializes to null ends processing before State or the reaction
		// handling is touched.
		if( imLocation == null )
		{
			Log.d( "inmarket.GeofBRcvr", "No location, returning" );
			return;
		}

		Log.d( "inmarket.GeofBRcvr", "Received location, reaction was "
				+ imLocation.reaction.toString() + "lat =" + imLocation.userLatitude + " lon " + imLocation.userLongitude );
		Log.d( "inmarket.GeofBRcvr", "pacakge name is " + context.getApplicationInfo().packageName );
		if( debugEnabled )
		{
			logReaction( imLocation );
		}

		// Keep track of our current location.
		State.getInstance().setLocation( imLocation );

		// On the first location round, force a fetch of the locations
		if( firstLocationRound && ( M2MSvcConfig.loadInstance( appContext ).getInstanceId() != null && !M2MSvcConfig.loadInstance( appContext ).getInstanceId().isEmpty() ) )
		{
			// The first round skips both the 60-second throttle and the reaction handling, but
			// only once the config has a non-empty instance ID to send with the request.
			resetRetryCounter();
			Log.d( "inmarket.GeofBRcvr", "Kicking off first location fetch" );
			fetchLocations( appContext, imLocation );
			return;
		}

		// cpLocation stays null when the location carries no data. The NOTIFICATION branch then
		// falls back to refreshLocations.
		CP_Location cpLocation = null;
		if( imLocation.getData() != null )
		{
			cpLocation = (CP_Location) InternalStorageUtility.deserializeObject( imLocation.getData() );
		}

		if( forceNotification )
		{
			imLocation.reaction = IMLocationNotifier.Reaction.NOTIFICATION;
		}
		// Exit broadcast processing
		boolean bDidExit = false;
		// RESUMED_MOVING or DECREASE_ALERT counts as leaving only while an exit is pending.
		// bDidExit then suppresses the refresh that other non-notify reactions get.
		if(( imLocation.reaction == IMLocationNotifier.Reaction.RESUMED_MOVING || imLocation.reaction == IMLocationNotifier.Reaction.DECREASE_ALERT) &&
                exitPending )
		{
			bDidExit = true;
			notifyLocationExit( context, imLocation );
		}

		lastReaction = imLocation.reaction;
		if( imLocation.reaction == IMLocationNotifier.Reaction.NOTIFICATION )
		{
			// If notification broadcasts are disabled, check for more locations instead.
			boolean broadcastDisabled = !M2MSvcConfig.loadInstance( appContext ).isOptedInForGeofencing();
			// Without opt-in, and unless forced, a notification reaction sends no notify request
			// and only refreshes locations.
			if( !forceNotification && broadcastDisabled )
			{
				if( debugEnabled )
				{
					Log.i( "inmarket.GeofBRcvr", "returned before notify request" );
				}
				refreshLocations(imLocation);
			}
			else {
				if( debugEnabled )
				{
					Log.i( "inmarket.GeofBRcvr", "imLocation " + imLocation.getData() );
				}
				//Build the request
                if (cpLocation != null) {
                    M2MSvcConfig config = M2MSvcConfig.loadInstance(context.getApplicationContext());
                    String cpid = config.getInstanceId();
                    String cptoken = config.getInstanceIdSignature();
                    // The notify request carries the geofence's id from the deserialized
                    // CP_Location. notifyListener, GeofencingBroadcastReceiver$1, only logs the
                    // outcome.
                    LocationNotifyNetTask.Request req = new LocationNotifyNetTask.Request(
                            appContext, cpid, cptoken, Long.toString(cpLocation.id));

                    req.latitude = imLocation.userLatitude;
                    req.longitude = imLocation.userLongitude;
                    req.accuracy = imLocation.accuracy;

                    LocationNotifyNetTask task = new LocationNotifyNetTask(req);
                    task.addListener(notifyListener);
                    com.nortafen.m2m.internal.util.ExecutorUtil.executeNetworkTask(task);
                }
                else{
                    if( debugEnabled )
                    {
                        Log.i( "inmarket.GeofBRcvr","cpLocation is null" );
                    }
					// Move on to the normal refresh
					refreshLocations(imLocation);
                }
			}
		}

		else if(!bDidExit)
		{
			// If we exited, then we already notified.  If not, we'll fetch more locations
			// if this was not a notify reaction.
			refreshLocations(imLocation);
    	}
    }
}
