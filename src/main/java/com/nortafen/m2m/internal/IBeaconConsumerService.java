/*
 * Runs Bluetooth beacon scanning as an Android service that cycles through monitoring, ranging and
 * sleeping phases on alarms, and reports the beacons it sees to a web service. The static entry
 * points set the shared State and send signed intents to onStartCommand, which binds the beacon
 * manager; onIBeaconServiceConnect then resets the regions and starts monitoring for the
 * configured strategy. Entering a monitored region starts ranging, and ranged beacons collect in
 * pendingBeacons while beacons seen outside any region collect in feralBeacons.
 * AlarmManagerSchedulerAndReceiver handles the monitoring, ranging and sleeping timers, reports
 * the collected beacons and schedules the next sleep. A static lock flag held during a ranging
 * report keeps a second report and most new alarms from starting until it is released.
 */
package com.nortafen.m2m.internal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.nortafen.geofencing.locations.IMLocation;
import com.nortafen.geofencing.locations.LocationFixService;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.network.AdvertiserDecisionNetTask;
import com.nortafen.m2m.internal.network.AdvertisingDecisionListener;
import com.nortafen.m2m.internal.network.IBeaconNotifyExitNetTask;
import com.nortafen.m2m.internal.network.IBeaconNotifyNetTask;
import com.nortafen.m2m.internal.network.IBeaconNotifyWildNetTask;
import com.nortafen.m2m.internal.network.NetworkTask$Exception;
import com.nortafen.m2m.internal.network.NetworkTask$Listener;
import com.nortafen.m2m.internal.radiusnetworks.ibeacon.IBeacon;
import com.nortafen.m2m.internal.radiusnetworks.ibeacon.IBeaconConsumer;
import com.nortafen.m2m.internal.radiusnetworks.ibeacon.IBeaconManager;
import com.nortafen.m2m.internal.radiusnetworks.ibeacon.MonitorNotifier;
import com.nortafen.m2m.internal.radiusnetworks.ibeacon.RangeNotifier;
import com.nortafen.m2m.internal.radiusnetworks.ibeacon.Region;
import com.nortafen.m2m.internal.radiusnetworks.ibeacon.service.IBeaconService.IBeaconServiceEvent;

import org.apache.http.HttpResponse;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The region, beacon, state and lock fields are static, so they are shared with the static entry
 * points and the alarm receiver and outlive any one instance; beaconManager and the two notifiers
 * are per instance.
 */
public class IBeaconConsumerService extends Service implements IBeaconConsumer {
	public static final String TAG = "inmarket." + IBeaconConsumerService.class.getSimpleName();

	/**
	 * onStartCommand dispatches the shutdown, pause and two clear actions; the three timer actions
	 * below are broadcast by alarms and handled in AlarmManagerSchedulerAndReceiver.onReceive.
	 */
	public static String shutdownAction = IBeaconConsumerService.class.getCanonicalName() + ".SHUTDOWN_ACTION";
	public static String pauseAction = IBeaconConsumerService.class.getCanonicalName() + ".PAUSE_ACTION";
	public static String clearAllRangingAction = IBeaconConsumerService.class.getCanonicalName() + ".CLEAR_ALL_RANGING";
	public static String clearAllMonitoringAction = IBeaconConsumerService.class.getCanonicalName() + ".CLEAR_ALL_MONITORING";
	/**
	 * The sleeping timer restarts the service, the monitoring timer ends a monitoring session and
	 * reports feral beacons, and the ranging timer ends a ranging session and sends the pending
	 * beacons.
	 */
	public static String sleepingTimerAction = IBeaconConsumerService.class.getCanonicalName() + ".M2M_IBEACON_SLEEPING_TIMER_ACTION";
	public static String monitoringTimerAction = IBeaconConsumerService.class.getCanonicalName() + ".M2M_IBEACON_MONITORING_TIMER_ACTION";
	public static String rangingTimerAction = IBeaconConsumerService.class.getCanonicalName() + ".M2M_IBEACON_RANGING_TIMER_ACTION";

	/**
	 * startRanging and the range notifier key rangingRegions by the uppercased unique id, while
	 * stopRanging and didEnterRegion look it up by the uppercased proximity UUID; for regions
	 * built in didEnterRegion both are the same string. The two region maps double as locks, and
	 * when both are held monitoringRegions is taken first.
	 */
	static Map rangingRegions = new HashMap();							//	K=regionKey, V=Region
	static Map monitoringRegions = new HashMap();						//	K=regionKey, V=Region
	/**
	 * Filled by startInStoreMonitoring2 with the in-store regions whose beacon has a minor set,
	 * keyed like monitoringRegions.
	 */
	private static Map inStoreRegions = new HashMap();

	static Map feralBeacons = new HashMap();							//	K=beaconKey, V=IBeacon - feral beacons seen while monitoring, reported by reportFeralBeacons2()
	/**
	 * Regions that already had an exit notification sent; didExitRegion skips any region already
	 * in the list, and startService2 empties it so each new cycle can report exits again.
	 */
	static ArrayList activeExitBeacons = new ArrayList();
	/**
	 * The range notifier skips a beacon whose expiry Date is still ahead and removes the entry
	 * once that Date has passed.
	 */
	static Map beaconCooldowns = new HashMap();							//	K=beaconKey, V=Date when cooldown ends - iBeacons that have been ranged inside a region, under cooldown, and should be skipped in the next /i-beacon/notify call
	/**
	 * Not final because startService2 replaces it with the map read back from the cache file
	 * "feralBeaconCoolDown"; reportFeralBeacons2 writes it back, so the cooldowns outlive a
	 * restart of the process.
	 */
	private static Map feralCooldowns = new HashMap();					//	K=beaconKey, V=time in millis when cooldown ends - feral beacons under cool down 
	/**
	 * The map object is final because it is used as a lock; the ranging timer copies its values
	 * into a notify request and then clears it.
	 */
	static final Map pendingBeacons = new HashMap();   					//	K=beaconKey, V=ibeacon - beacon's that are eligible to be reported on the next execution of the RANGING_TIMER_ACTION

	/**
	 * state and stateChangedAt are written only by setState.
	 */
	private static Date stateChangedAt = new Date();
	private static State state = State.NONE;
	/**
	 * setState notifies each listener in this list on the executor.
	 */
	private static LinkedList stateListeners = new LinkedList();
	/**
	 * These flags make repeated startService2 calls register each receiver once per process; they
	 * are set after registration and reset nowhere here.
	 */
	private static Boolean alarmReceiverRegistered = false;
	private static final AlarmManagerSchedulerAndReceiver alarmReceiver = new AlarmManagerSchedulerAndReceiver();
	private static Boolean serviceEventReceiverRegistered = false;
	/**
	 * Tracks Bluetooth adapter availability from the beacon service's broadcasts and sends one
	 * device log entry per change, using a signed counter kept in the shared State.
	 */
	private static BroadcastReceiver serviceEventReceiver =
		new BroadcastReceiver(){
		private Context context;
		

		// Uses the context saved by onReceive, so it only works after onReceive has stored one.
		private void sendDeviceLogEntry(String event){
			Log.verbose("inmarket.BLESTATE", "serviceEventReceiver.sendDeviceLogEntryBLE(" + event + ")");
			M2MServiceUtil.logDeviceEntry(this.context.getApplicationContext(), "ble", event);
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.info("BROADCASTS",String.format("IBeaconConsumerService.serviceEventReceiver::onReceive() - receiving action %s, for package %s",intent.getAction(),intent.getPackage()));
		    
			// A broadcast with no package or another package's name fails this check and is
			// dropped.
			if (!context.getPackageName().equals(intent.getPackage())) {
				Log.error(TAG,String.format("Intent received did not match %s",context.getPackageName()));
				return;
			}
			
			Log.verbose("inmarket.BLESTATE", "entering serviceEventReceiver.onReceive()");
			
			this.context = context;
			Context applicationContext = context.getApplicationContext();
			
			// valueOf throws when the "event" extra is missing or names no IBeaconServiceEvent
			// constant.
			if ("com.nortafen.m2m.internal.radiusnetworks.service.EVENT_ACTION".equals(intent.getAction())) {
				IBeaconServiceEvent event = IBeaconServiceEvent.valueOf(intent.getStringExtra("event"));
				
				if (event.equals(IBeaconServiceEvent.BLE_ADAPTER_AVAILABLE)) {
					// The counter is positive while available and negative while unavailable.
					// Trace: after an unavailable phase the first AVAILABLE flips the flag, resets
					// the count and leaves available_count 0, so 1 is stored; the second finds 1,
					// sends the log entry and stores 2; later ones find 2 or more and do nothing.
					// The log entry is thus sent on the second consecutive available event.
					int available_count = 0;
					if (!com.nortafen.m2m.internal.State.getInstance().isBleAvailable(applicationContext)) {
						// reset the BLE event count to 0
						com.nortafen.m2m.internal.State.getInstance().setBleEventCount(applicationContext, 0);
						// ble resumed for the first time
						com.nortafen.m2m.internal.State.getInstance().setBleAvailable(applicationContext, true);
					} else {
						// check the BLE event count
						available_count = com.nortafen.m2m.internal.State.getInstance().getBleEventCount(applicationContext);
					}
					
					Log.verbose("inmarket.BLESTATE", "serviceEventReceiver.onReceive() - " + available_count + ">=1");

					// verify if evt-ble-available has already been sent
					// previously or not
					if (available_count >= 1) {
						// Only the count of exactly 1 sends the entry; bumping it to 2 stops
						// further entries for this phase.
						if (available_count == 1) {
							sendDeviceLogEntry(event.toString());
							com.nortafen.m2m.internal.State.getInstance().setBleEventCount(applicationContext, ++available_count);
						}
					} else
						com.nortafen.m2m.internal.State.getInstance().setBleEventCount(applicationContext, ++available_count);
				
				} else if (event.equals(IBeaconServiceEvent.BLE_ADAPTER_UNAVAILABLE) 
						|| event.equals(IBeaconServiceEvent.BLE_ADAPTER_DEADOBJECT)
						|| event.equals(IBeaconServiceEvent.BLE_ADAPTER_STOPSCANLE_NPE)) {
					
					// Mirrors the available branch with negative counts: the first unavailable
					// event after an available phase stores -1, the second sends the log entry and
					// stores -2, and later ones change nothing.
					int unavailable_count = 0;
					if (com.nortafen.m2m.internal.State.getInstance().isBleAvailable(applicationContext)) {
						// reset the BLE event count to 0
						com.nortafen.m2m.internal.State.getInstance().setBleEventCount(applicationContext, 0);
						// first ble unavailable 
						com.nortafen.m2m.internal.State.getInstance().setBleAvailable(applicationContext, false);
					} else {
						// check the BLE event count
						unavailable_count = com.nortafen.m2m.internal.State.getInstance().getBleEventCount(applicationContext);
					}
					
					Log.verbose("inmarket.BLESTATE", "serviceEventReceiver.onReceive() - " + unavailable_count  + "<=-1");

					if (unavailable_count <= -1) {
						if (unavailable_count == -1) {
							sendDeviceLogEntry(event.toString());
							com.nortafen.m2m.internal.State.getInstance().setBleEventCount(applicationContext, --unavailable_count);
						}
					} else
						com.nortafen.m2m.internal.State.getInstance().setBleEventCount(applicationContext, --unavailable_count);
				} 
			}
		}
	};

	// Listener for the results of the IBeaconNotifyExitNetTask
	private static final NetworkTask$Listener exitListener = new NetworkTask$Listener(){
		// Each callback only defers to the base listener; unlike notifyListener this one does not
		// release the lock.
		@Override
		public void onSuccess2(HttpResponse response,Object request,Object result) {
			super.onSuccess2(response,request,result);
		}

		@Override
		public void onError(HttpResponse response,Object request) {
			super.onError(response,request);
		}

		@Override
		public void onException(NetworkTask$Exception ex,Object request) {
			super.onException(ex,request);
		}
	};

	// Unlocks once the /i-beacon/notify call has finished
	private static final NetworkTask$Listener notifyListener = new NetworkTask$Listener(){
		// Releases the lock taken by the ranging timer once the notify call succeeds, fails or
		// throws, so the next ranging report can start.
		@Override
		public void onSuccess2(HttpResponse response,Object request,Object result) {
			super.onSuccess2(response,request,result);
			unlock();
		}

		@Override
		public void onError(HttpResponse response,Object request) {
			super.onError(response,request);
			unlock();
		}

		@Override
		public void onException(NetworkTask$Exception ex,Object request) {
			super.onException(ex,request);
			unlock();
		}
	};
	
	/**
	 * Same as notifyListener, but the unlock sits in finally so it runs even when the base handler
	 * throws.
	 */
	private static final NetworkTask$Listener advertisingListener = new AdvertisingDecisionListener(926343543){
		@Override
		public void onSuccess2(HttpResponse response,Object request,Object result) {
			try {
				super.onSuccess2(response,request,result);
			} finally {
				unlock();	
			}
		}

		@Override
		public void onError(HttpResponse response,Object request) {
			try {
				super.onError(response,request);
			} finally {
				unlock();	
			}
		}

		@Override
		public void onException(NetworkTask$Exception ex,Object request) {
			try {
				super.onException(ex,request);
			} finally {
				unlock();	
			}
		}
	};
	
	
	/**
	 * Starts a cycle, both at first launch and when the sleeping timer fires. It restores feral
	 * cooldowns, resets exit tracking, registers the two receivers once and starts the service
	 * with a signed intent; if the beacon check fails or throws, the state becomes UNSUPPORTED and
	 * the service is not started.
	 */
	public static void startService2(Context context) {
		File cacheDir = context.getCacheDir();
		
		File feralBeaconCoolDown = new File(cacheDir, "feralBeaconCoolDown");
		feralCooldowns = (Map) IoUtil.readObjectFromFile(feralBeaconCoolDown);
		
		// When the read gives null, an empty map is used so reportFeralBeacons2 can put entries
		// into it.
		if(feralCooldowns == null) {
			feralCooldowns = new HashMap();
		} else {
			Log.debug("inmarket.FERALBEACON", "feralBeaconCooldown:" + feralCooldowns.toString());
		}
		
		Log.standardLog.info(TAG, "static startService() entered for " + context.getPackageName());
		
		// Emptying the list lets regions exited in an earlier cycle send exit notifications again.
		synchronized(activeExitBeacons) {
			activeExitBeacons.clear();
			Log.standardLog.info("SOWRITEST", "current Active Threads"
					+ ExecutorUtil.getActiveTaskCount()
					+ "size of activeExitBeacons "
					+ activeExitBeacons.size());
		}
			
		// If tasks from an earlier cycle are still active, the shared executor is shut down before
		// the new cycle begins.
		if (ExecutorUtil.getActiveTaskCount() > 0) {
			ExecutorUtil.shutDownExecutor();
			Log.standardLog.info("SOWRITEST", "current Active Threads"
					+ ExecutorUtil.getActiveTaskCount());
		}
			

		IBeaconUtil iBeaconUtil = new IBeaconUtil(context);
		
		try {

			if (iBeaconUtil.checkBeaconManager() == Boolean.TRUE) {

				setState(State.STARTINGUP);

				Intent intent = new Intent(sleepingTimerAction);
				intent.setPackage(context.getPackageName());
				M2MServiceUtil.signIntent(context,intent);

				// Registration is done while holding the receiver's monitor, so two concurrent
				// callers cannot both see the flag false and register twice.
				synchronized (alarmReceiver) {
					if (alarmReceiverRegistered == false) {
						//	Register for the Alarm Intents
						IntentFilter filter = new IntentFilter();
						filter.addAction(monitoringTimerAction);
						filter.addAction(rangingTimerAction);
						filter.addAction(sleepingTimerAction);
						Log.verbose("inmarket.BLESTATE",String.format("registering alarmReceiver for %d actions",filter.countActions()));
						context.registerReceiver(alarmReceiver,filter);
						alarmReceiverRegistered = true;
					}
				}

				synchronized (serviceEventReceiver) {
					if (serviceEventReceiverRegistered == false) {
						Log.verbose("inmarket.BLESTATE","registering serviceEventReceiver for com.nortafen.m2m.internal.radiusnetworks.service.EVENT_ACTION");
						IntentFilter filter = new IntentFilter();
						filter.addAction("com.nortafen.m2m.internal.radiusnetworks.service.EVENT_ACTION");
						context.getApplicationContext().registerReceiver(serviceEventReceiver,filter);
						serviceEventReceiverRegistered = true;
					}
				}
					

				// The intent has no action, so onStartCommand takes the branch that binds the
				// beacon manager or restarts monitoring.
				Intent intent2 = new Intent(context,IBeaconConsumerService.class);
				intent2.setPackage(context.getPackageName());
				M2MServiceUtil.signIntent(context,intent2);
				context.startService(intent2);

			} else {
				setState(State.UNSUPPORTED);
			}
		} catch (Exception e) {
			setState(State.UNSUPPORTED);
		}
	}

	private static void setState(final State newState) {
		// Setting the same state again does nothing, so listeners only hear real transitions. Each
		// listener gets the previous time, the previous state and the new state, and runs in its
		// own executor task, so one that throws is logged and does not stop the others or the
		// caller.
		if(state != newState) {
			final Date previousTime = stateChangedAt;
			final State previousState = state;
			stateChangedAt = new Date();
			state = newState;
			Log.verbose(TAG, "State " + state + " at " + stateChangedAt);

			LinkedList notifyList = new LinkedList();
			for(final OnStateChangeListener listener : (LinkedList<OnStateChangeListener>)stateListeners) {
				notifyList.add( new Runnable(){
					@Override
					public void run() {
						try {
							listener.onStateChanged(previousTime, previousState, newState);
						} catch(Exception ex) {
							Log.verboseWithThrowable(TAG, "Exception executing state change listener", ex);
						}
					}
				});
			}
			ExecutorUtil.executeTasks(notifyList);
		}
	}

	public static State getState() {
		// Takes both region locks in the usual order, so a read waits for any region change in
		// progress.
		synchronized (monitoringRegions) {
			synchronized (rangingRegions) {
				return state;
			}
		}
	}

	private static String beaconKey(IBeacon beacon) {
		// For example, uuid U with major 10 and minor 3 gives "U-10-3"; this key is used by
		// pendingBeacons, feralBeacons and both cooldown maps.
		return String.format("%s-%d-%d",beacon.getProximityUuid(),beacon.getMajor(),beacon.getMinor());
	}

	public static void stopService2(Context context)
	{
		Log.standardLog.verbose(TAG, "static stopService() entered for " + context.getPackageName());
		// SHUTTINGDOWN is set before the intent is sent, so refreshState leaves the state alone
		// while regions are cleared.
		setState(State.SHUTTINGDOWN);
		
		Intent intent = new Intent(context, IBeaconConsumerService.class);
		intent.setPackage(context.getPackageName());
		M2MServiceUtil.signIntent(context,intent);
		
		intent.setAction(IBeaconConsumerService.shutdownAction);

		context.startService(intent);
	}
	
    
	private void refreshState( State overrideState) {
		// Pause and shutdown own the state while under way, so region changes do not overwrite
		// them. Otherwise an explicit override wins; then any ranging region gives RANGING, or
		// else any monitored region gives MONITORING. With both maps empty the state is unchanged:
		// for example, 0 ranging and 2 monitored regions give MONITORING.
		if (getState() == State.SHUTTINGDOWN || getState() == State.SLEEPING) {
			Log.debug("SOWRITEST", "current state is " + getState());
		} else if(overrideState != null) {
			setState(overrideState);
		} else {
			synchronized (monitoringRegions) {
				synchronized(rangingRegions) {
					if(rangingRegions.size() > 0) {
						setState(State.RANGING);
					} else if(monitoringRegions.size() > 0) {
						setState(State.MONITORING);
					}
				}
			}
		}
	}
	
	
	// Returns the last known location, or null when none is available or the client is not ready.
	private static Location lastKnownLocation() {
		try {
			// Any failure, such as a null or unconnected client, is turned into a null return.
			return LocationServices.FusedLocationApi.getLastLocation(LocationFixService.apiClient);
		} catch (Exception e) {
			Log.verboseWithThrowable(TAG, "Last known location unavailable", e);
			return null;
		}
	}

	// Reports feral beacons using the last known location.
	private static void sendWildNotifyLastLocation(IBeaconNotifyNetTask.Request request) {
		Location lastLocation = lastKnownLocation();
		// A null location is passed through, and sendWildNotify then leaves the location fields of
		// the request unset.
		sendWildNotify(request, lastLocation);
	}
	
	// Reports the ranged beacons using the last known location.
	private static void sendNotifyLastLocation(IBeaconNotifyNetTask.Request request, Context context) {
		Location lastLocation = lastKnownLocation();
		sendNotify(request, lastLocation, context);
	}
	
	// Reports feral beacons together with the given location.
	private static void sendWildNotify(IBeaconNotifyNetTask.Request request, Location location) {
	
		//	Send as much as we know about the feral beacon data to the web service.
		if (location != null) {
			request.longitude = location.getLongitude();
			request.latitude = location.getLatitude();
			// Age is in whole seconds: a fix taken 90,500 ms ago gives 90.
			request.locationAge = (System.currentTimeMillis() - location.getTime()) / 1000;
		}
		com.nortafen.m2m.internal.util.ExecutorUtil.executeNetworkTask(new IBeaconNotifyWildNetTask(request));

	}
	
	// Reports the ranged beacons together with the given location, then reports feral beacons.
	static void sendNotify(IBeaconNotifyNetTask.Request request, Location location, Context context) {

		// With no location the request keeps its default coordinates.
		if (location != null) {
			request.latitude = location.getLatitude();
			request.longitude = location.getLongitude();
			request.locationAge = (System.currentTimeMillis() - location.getTime()) / 1000;
		}

		IBeaconNotifyNetTask task = new IBeaconNotifyNetTask(request);
		// notifyListener releases the ranging lock when this call ends.
		task.setListener(notifyListener);
		com.nortafen.m2m.internal.util.ExecutorUtil.executeNetworkTask(task);

		// Feral beacons are reported after every ranging notify, not only when the monitoring
		// timer fires.
		reportFeralBeacons2(context);
		
	}
	/**
	 * Stops ranging for a specific region which implicitly contains the beacon IDs of
	 * interest.
	 *
	 * @param region the region object containing the requested beacons
	 */
	private void stopRanging(Region region) {
		Log.verbose("inmarket.RANGING", "entering stopRangingFor("+region+")");

		synchronized (monitoringRegions) {
		synchronized (rangingRegions) {
			// The lookup key is the uppercased proximity UUID, so one call removes the ranging
			// entry for the whole UUID.
			if ( !rangingRegions.containsKey( region.getProximityUuid().toUpperCase() ) ) {
				Log.verbose("inmarket.RANGING", "stopRangingFor("+region+") - not ranging for, anyways");
			}
			else {
				try {
					Log.info("inmarket.RANGING", "stopRangingFor("+region+") - discontinuing ranging operation");
					beaconManager.stopRangingBeaconsInRegion(region);
					IBeaconConsumerService.rangingRegions.remove(region.getProximityUuid().toUpperCase());
					// Runs while both region locks are held, so the new state reflects the map
					// after the removal.
					refreshState(null);
				}
				catch ( RemoteException e ) {
					e.printStackTrace();
				}
			}
		}
		}
	}
	
	/**
	 * SLEEPING is set before the pause intent is sent; refreshState then ignores region changes
	 * made by pause2, and pause2 ends by setting PAUSED.
	 */
	public static void pauseService2( Context context) {
		Log.standardLog.verbose(TAG, "static pauseService() entered for " + context.getPackageName());
		setState(State.SLEEPING);
		Intent intent = new Intent(context, IBeaconConsumerService.class);
		intent.setPackage(context.getPackageName());
		M2MServiceUtil.signIntent(context,intent);
		intent.setAction(IBeaconConsumerService.pauseAction);
		context.startService(intent);
	}
    
 	

	
	/**
	 * Sends one exit notification for a region, built from its UUID, the time in seconds, and
	 * major and minor when the region has both.
	 */
	private void sendExitNotify(Region region) {
		
		M2MSvcConfig config = M2MSvcConfig.loadInstance(this.getApplicationContext());
		String appId = config.getInstanceId();
		String appSecret = config.getInstanceIdSignature();
		
        com.nortafen.m2m.internal.data.IBeacon ib = new com.nortafen.m2m.internal.data.IBeacon();
        ib.setProximityUuid(region.getProximityUuid());  //uuid of exited region 
        ib.setTimestamp(new Date().getTime() / 1000 );  //current timestamp
        // Major and minor are copied only when both are set; a region with only one of them is
        // reported by UUID alone.
        if (region.getMajor()!=null && region.getMinor()!=null){
        	 ib.setMajor(region.getMajor().intValue());  //major
        	 ib.setMinor(region.getMinor().intValue());  //minor
        }
		
		IBeaconNotifyExitNetTask.Request request = new IBeaconNotifyExitNetTask.Request(this.getApplicationContext() ,appId,appSecret, ib);
		
    	IMLocation imLoc = com.nortafen.m2m.internal.State.getInstance().getLastLocation();
    	// Uses the last location stored in the shared State; without one the request carries 0,0
    	// and locationAge is not set.
    	if ( imLoc != null) {
    		request.latitude = imLoc.getLatitude();
    		request.longitude = imLoc.getLongitude();
    		// The IMLocation timestamp is in milliseconds, so the age comes out in seconds, as in
    		// sendWildNotify.
    		request.locationAge = (System.currentTimeMillis() - imLoc.timestamp) / 1000;
    		
    	}
    	else {
    		request.latitude = 0;
    		request.longitude = 0;
    	}
        
		IBeaconNotifyExitNetTask ex = new IBeaconNotifyExitNetTask(request);
		ex.setListener(exitListener);
		com.nortafen.m2m.internal.util.ExecutorUtil.executeNetworkTask(ex);
	}

	
	/**
	 * Pauses scanning, then arms the sleeping timer for the monitor sleep interval; when it fires,
	 * startService2 starts the next cycle. If the lock is held, scheduling this timer releases it.
	 */
	public static void startSleeping2(Context context) {
		Log.verbose(TAG, "static startSleeping() entered for " + context.getPackageName() );
		pauseService2( context );
		M2MSvcConfig config = M2MSvcConfig.loadInstance(context);
		Log.verbose("SOWRITEST", "static startSleeping() entered for " + context.getPackageName() + " for " + config.getMonitorSleepInterval());
		AlarmManagerSchedulerAndReceiver.scheduleAlarm(context,sleepingTimerAction,config.getMonitorSleepInterval());
	}
	
	/**
	 * Tells the beacon manager to start ranging beacons for a specific region which implicitly contains the beacon IDs of
	 * interest.
	 *
	 * @param region the region objects containing the requested beacons
	 */
	private void startRanging(Region region) {
		Log.verbose("inmarket.RANGING", "entering startRangingFor("+region+")");

		String errorMessage = null;
		// Each check runs only while no earlier check has failed, so the message names the first
		// reason; ranging is refused while a report holds the lock or the service is shutting down
		// or off.
		if ( errorMessage==null && isLocked() ) { errorMessage = "locked()==true"; }
		if ( errorMessage==null && state==State.SHUTTINGDOWN ) { errorMessage = "state is SHUTTINGDOWN"; }
		if ( errorMessage==null && state==State.OFF ) { errorMessage = "state is OFF"; }
		
		if ( errorMessage != null ) {
			Log.verbose("inmarket.RANGING", "startRangingFor("+region+") - not starting ranging because: "+errorMessage);
			return;
		}
		
		M2MSvcConfig config = M2MSvcConfig.loadInstance(getApplicationContext());
				
		int rangingTimeInSeconds = config.getSessionTime();
		
		// The in-store strategy replaces the session time with the in-store ranging time; either
		// value is in seconds for the ranging timer.
		if(config.getStrategyType() != null && config.getStrategyType().equalsIgnoreCase("in-store")) {
			rangingTimeInSeconds = config.getInStoreRangingTime();
		}

		Log.verbose("inmarket.RANGING", "ranging time is " + rangingTimeInSeconds);
		Log.verbose("SOWRITEST", "static RANGING for " + rangingTimeInSeconds + "package " + getApplicationContext().getPackageName()  );
		// The timer is armed before the duplicate check, but scheduleAlarm ignores an action that
		// is already pending, so re-entering a region does not extend the session.
		AlarmManagerSchedulerAndReceiver.scheduleAlarm(getApplicationContext(),rangingTimerAction,rangingTimeInSeconds);
		
		synchronized (rangingRegions) {
			if ( rangingRegions.containsKey( region.getUniqueId().toUpperCase() ) ) {
				Log.info("inmarket.RANGING", "startRangingFor() - Already ranging operation for " + region.getProximityUuid() );
				return;
			}
			else {
				try {
					Log.debug("inmarket.RANGING", "startRangingFor() - Starting ranging operation for " + region.getProximityUuid() );
					beaconManager.startRangingBeaconsInRegion(region);
					// The region is recorded only after the manager accepted it; a RemoteException
					// leaves the map unchanged.
					IBeaconConsumerService.rangingRegions.put(region.getUniqueId().toUpperCase(), region);
					refreshState(null);
				}
				catch ( RemoteException e ) {
					Log.verboseWithThrowable("inmarket.RANGING", "RemoteException", e);
				}
			}
		}

	}

	/**
	 * Keys for UUID-wide regions; in-store regions with major or minor use longer keys built in
	 * startInStoreMonitoring2.
	 */
	static String regionKey(Region region) {
		return region.getProximityUuid().toUpperCase();
	}
	

	/**
	 * Monitors one region per configured UUID, with null major and minor so that any beacon with
	 * that UUID matches, then arms the monitoring timer and recomputes the state.
	 */
	private void startMonitoring2(Context context) throws RemoteException {	
		
		M2MSvcConfig config = M2MSvcConfig.loadInstance(context);
		
		if (config.getProximityUuids() != null && config.getProximityUuids().isEmpty() == false) {
			List uuids = new LinkedList();
			// The configured UUIDs are copied into a local list before the loop, so the loop walks
			// that copy.
			uuids.addAll(config.getProximityUuids());
			// monitoring regions based on monitored UUIDs
			synchronized (monitoringRegions) {
				for( String uuid : (List<String>) uuids ) {
					Region region = new Region(uuid.toUpperCase(), uuid.toUpperCase(), null, null);
					// A UUID already monitored is skipped, so calling this again adds only new
					// UUIDs.
					if ( monitoringRegions.containsKey( uuid.toUpperCase() ) ) {
						Log.info("inmarket.MONITORING", "Already monitoring operation for " + region );
					} else {
						// start monitoring a new region
						monitoringRegions.put(uuid.toUpperCase(), region);
						Log.info("inmarket.MONITORING", "startMonitoring() - Starting monitoring operation for " + region );
						beaconManager.startMonitoringBeaconsInRegion(region);
					}
				}
			}
		}

		Log.verbose("SOWRITEST", "static startMonitoring for " + config.getMonitorSessionTime() + "package " + context.getPackageName());
		AlarmManagerSchedulerAndReceiver.scheduleAlarm(getApplicationContext(),monitoringTimerAction,config.getMonitorSessionTime());
		refreshState(null);
	}
	
	/**
	 * Like startMonitoring2, but it re-registers each UUID region without a duplicate check, and
	 * it also monitors each configured in-store beacon as its own region.
	 */
	private void startInStoreMonitoring2(Context context) throws RemoteException {
		M2MSvcConfig config = M2MSvcConfig.loadInstance(context);
		if (config.getProximityUuids() != null && config.getProximityUuids().isEmpty() == false) {
			List uuids = new ArrayList();
			uuids.addAll(config.getProximityUuids());
			synchronized (monitoringRegions) {
				for (String uuid : (List<String>) uuids) {
					Region region = new Region(uuid.toUpperCase(),uuid.toUpperCase(), null, null);
					monitoringRegions.put(uuid.toUpperCase(), region);
					Log.info("inmarket.MONITORING", "startInStoreMonitoring() - Starting monitoring operation for " + region);
					beaconManager.startMonitoringBeaconsInRegion(region);
				}
			}
		}
		
		if(config.getInStoreBeacons() != null) {
			synchronized (monitoringRegions) {
				
				// build a region key from uuid, minor and major and monitor that region
				LinkedList<com.nortafen.m2m.internal.data.IBeacon> listbeacon = new LinkedList<com.nortafen.m2m.internal.data.IBeacon>(config.getInStoreBeacons());
				for (com.nortafen.m2m.internal.data.IBeacon bean: listbeacon) {
					
					String key="";
					StringBuilder builder = new StringBuilder(bean.getProximityUuid());
					key= builder.toString();
					
					// A major or minor of -1 counts as unset. Example: uuid U with minor 5 and
					// major 2 gives the key "U-5-2"; with only major 2 set it gives "U-2"; with
					// neither it gives "U".
					if(bean.getMinor() !=-1){
						builder.append("-").append(bean.getMinor());
							if(bean.getMajor() !=-1)
								builder.append("-").append(bean.getMajor());
						key= builder.toString();	
					}else if(bean.getMajor() !=-1) {
						builder.append("-").append(bean.getMajor());
							if(bean.getMinor()!=-1)
								builder.append("-").append(bean.getMajor());
						key= builder.toString();
					}
					
					// An unset major or minor becomes null in the Region, so it matches any value.
					Integer major = null;
					Integer minor = null;
					boolean idInstoreIBeacon = false;
					
					if(bean.getMajor()!=-1) {
						major = bean.getMajor();
					}
					
					if (bean.getMinor() != -1) {
						minor = bean.getMinor();
						// Only beacons with a minor also go into inStoreRegions.
						idInstoreIBeacon = true;
					}
					
					Region region = new Region(key.toUpperCase(),bean.getProximityUuid().toUpperCase(), major, minor);
					monitoringRegions.put(key.toUpperCase(), region);
					if(idInstoreIBeacon)
						inStoreRegions.put(key.toUpperCase(), region);
					Log.info("inmarket.MONITORING", "startInStoreMonitoring() - Starting monitoring operation for " + region);
					beaconManager.startMonitoringBeaconsInRegion(region);
				}
				
			}
		}

		Log.verbose("SOWRITEST", "static startInStoreMonitoring for " + config.getMonitorSessionTime() + "package " + context.getPackageName());
		AlarmManagerSchedulerAndReceiver.scheduleAlarm(getApplicationContext(), monitoringTimerAction, config.getMonitorSessionTime());
		refreshState(null);
	}

	/**
	 * Called with the application context from onReceive() and sendNotify()
	 */
	static void reportFeralBeacons2(Context context) {
		
		M2MSvcConfig config = M2MSvcConfig.loadInstance(context);
		
		int feralBeaconCount;
		List<com.nortafen.m2m.internal.data.IBeacon> beacons;
		synchronized ( feralBeacons ) {
			
			Iterator<Map.Entry<String, com.nortafen.m2m.internal.data.IBeacon>> iterator = feralBeacons.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, com.nortafen.m2m.internal.data.IBeacon> entry = iterator.next();
				String key = entry.getKey();
				// Trace with a 300 s cooldown: a key with no cooldown gets an expiry 300,000 ms
				// ahead and stays in the report; a key whose expiry is still ahead is removed from
				// feralBeacons; a key whose expiry has passed loses its cooldown entry and stays
				// in the report.
				if (feralCooldowns.containsKey(key)) {
					Long expirationDate = (Long)feralCooldowns.get(key);
					Date coolDownExpiration = new Date(expirationDate);
					Date now = new Date();
					if ( now.after(coolDownExpiration) ) {						
						Log.info("inmarket.FERALBEACON", "IBeacon " + key + " has been cool for " + (now.getTime() - coolDownExpiration.getTime()) + " milliseconds now.");
						feralCooldowns.remove(key);
					} else { // still under cool down
						iterator.remove();
						Log.info("inmarket.FERALBEACON", "IBeacon " + key + " has NOT cooled down yet, still " + (coolDownExpiration.getTime() - now.getTime()) + " milliseconds to go.");
					}
				} else {
					Log.verbose("inmarket.FERALBEACON", "reportFeralBeacons() - adding " + key + " to the cooldown map");
					// add the beacon to the cooldown map(under cool down for export time)
					feralCooldowns.put(key, System.currentTimeMillis() + config.getFeralBeaconCooldown() * 1000);
				}
			}
			
			Log.debug("inmarket.FERALBEACON", "feralBeaconCooldown" + feralCooldowns.toString());
			File cacheDir = context.getCacheDir();
			File feralBeaconCoolDown = new File(cacheDir, "feralBeaconCoolDown");
			// Written while the feralBeacons lock is held, to the same cache file startService2
			// reads.
			IoUtil.writeObjectToFile(feralBeaconCoolDown, (Serializable) feralCooldowns);
			
			feralBeaconCount = feralBeacons.size();
			// The beacons are copied while the lock is held, so the network and location work
			// below runs outside it.
			beacons = new ArrayList( feralBeacons.values() );
		}
		
		// While a wild-notify task runs, the beacons stay in feralBeacons for a later call.
		if ( com.nortafen.m2m.internal.util.ExecutorUtil.isNetworkTaskActive(IBeaconNotifyWildNetTask.class) ) {
			Log.verbose("inmarket.FERALBEACON", "M2M IBeaconNotifyWildNetTask is already executing...saving feral beacons for later");
		} else if (feralBeaconCount == 0) {
			Log.info("inmarket.FERALBEACON", "No Feral Beacons To Report");
			
		} else {
			Log.info("inmarket.FERALBEACON", "reportFeralBeacons() - Calling /i-beacon/notify-wild with " + feralBeaconCount + " iBeacons");
	
			String appId = config.getInstanceId();
			String appSecret = config.getInstanceIdSignature();
			final IBeaconNotifyNetTask.Request request = new IBeaconNotifyNetTask.Request(context ,appId,appSecret, beacons);

			final int timeoutSeconds = config.getLocationTimeout();
			final GoogleApiClient apiClient = getApiClient(context);
			// A timeout of 0 means no fresh fix is requested and the last known location is used
			// at once.
			if ( timeoutSeconds == 0 ) {
				
				sendWildNotifyLastLocation(request);
			} else {

				final LocationRequest location_request = new LocationRequest();
				location_request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
				location_request.setNumUpdates(1);
				

				final AtomicBoolean received = new AtomicBoolean(false);
				final long startTime = System.currentTimeMillis();

			
				// With a 10 s timeout, a fix at 4 s sends the request with it, and the fallback
				// task then only removes the listener. With no fix before the fallback runs, the
				// fallback sends with the last known location.
				final LocationListener listener = new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						received.set(true);
						if ( System.currentTimeMillis() - startTime < timeoutSeconds * 1000 ) {
							sendWildNotify(request, location);
						}
					}
				};
				LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,location_request,listener);
				
			

				// The fallback runs with timeoutSeconds as its delay; it also removes the location
				// listener, so a late fix is not delivered.
				ExecutorUtil.scheduleTask(new Runnable(){
					@Override
					public void run() {
						if ( received.get() == false ) {
							sendWildNotifyLastLocation( request );
						}
						LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, listener);
					}
				}, timeoutSeconds);
			}

		} 
	}
	
	/**
	 * Reuses the client held by LocationFixService, or builds and stores one. connect() returns
	 * before the connection completes, so a caller may get a client that is not yet connected;
	 * lastKnownLocation catches the resulting failure.
	 */
	static GoogleApiClient getApiClient(Context context) {
		
			GoogleApiClient apiClient = LocationFixService.apiClient;
			if (apiClient == null) {
					apiClient = new GoogleApiClient.Builder(context.getApplicationContext()).addApi(LocationServices.API).build();
					LocationFixService.apiClient = apiClient;
			}
			if (apiClient.isConnected() == false) {
				apiClient.connect();
			}
			return apiClient;
		}
	


	private void shutdown2() {
		Log.verbose(TAG, "shutdown() entered");
		// Monitoring is paused, not stopped, before unbinding; an error while pausing is ignored
		// so that the unbind, the OFF state and stopSelf still happen.
		if ( beaconManager != null && beaconManager.isBound(this) ) {
			Log.verbose(TAG, "shutdown() - iBeaconManager is bound, so clearing all");
			try { 
				pauseAllMonitoring2(); 
			} catch (Exception e) { 
				// ignored
			}
			beaconManager.unBind(this);
		}
		setState(State.OFF);
		stopSelf();
	}

	private void pause2() {
		Log.verbose(TAG, "pause() entered");
		// Unlike shutdown2, the manager stays bound, so a later start intent can restart
		// monitoring without binding again.
		if ( beaconManager != null && beaconManager.isBound(this) ) {
			Log.verbose(TAG, "pause() - iBeaconManager is bound, so clearing all");
			try { 
				pauseAllMonitoring2(); 
			} catch (Exception e) { 
				// ignored
			}
		}
		setState(State.PAUSED);
	}

	private void clearAll() throws RemoteException {
		// Ranging is cleared before monitoring, as in onDestroy.
		clearAllRanging2();
		clearAllMonitoring2();
	}

	private void clearAllMonitoring2() throws RemoteException {
		Log.verbose("inmarket.MONITORING", "clearAllMonitoring() - entered");

		synchronized (monitoringRegions) {
			// Stops each region in the manager, then empties the map; refreshState runs after the
			// lock is released.
			for ( Region region : (Collection<Region>) monitoringRegions.values() ) {
				Log.verbose("inmarket.MONITORING", "clearAllMonitoring() - Discontinuing monitoring of " + region);
				beaconManager.stopMonitoringBeaconsInRegion(region);
			}
			Log.verbose("inmarket.MONITORING", "clearAllMonitoring() - Clearing regionsMonitoring");
			IBeaconConsumerService.monitoringRegions.clear();
		}

		refreshState(null);
	}
	
	
	private void pauseAllMonitoring2() throws RemoteException {
		Log.verbose("inmarket.MONITORING", "pauseAllMonitoring() - entered");

		synchronized (monitoringRegions) {
			for ( Region region : (Collection<Region>) monitoringRegions.values() ) {
				Log.verbose("inmarket.MONITORING", "pauseAllMonitoring() - Discontinuing monitoring of " + region);
				// Differs from clearAllMonitoring2 by pausing each region and then pausing
				// monitoring in the manager as a whole; the map is emptied the same way.
				beaconManager.pauseMonitoringBeaconsInRegion(region);
			}
			Log.verbose("inmarket.MONITORING", "pauseAllMonitoring() - Clearing regionsMonitoring");
			beaconManager.pauseMonitoring();
			IBeaconConsumerService.monitoringRegions.clear();
		}

		refreshState(null);
	}

	private void clearAllRanging2() {
		Log.verbose("inmarket.RANGING", "clearAllRanging() - entered");

		synchronized (monitoringRegions) {
		// Holds both locks in the usual order; stopRanging takes them again, which Java monitors
		// allow on the same thread.
		synchronized (rangingRegions) {
			//	Iterates over a copy, as stopRanging(Region) removes entries from rangingRegions.
			for ( Object r : rangingRegions.values().toArray() ) {
				Region region = (Region)r;
				Log.verbose("inmarket.RANGING", "clearAllRanging() - Discontinuing ranging of " + region);
				stopRanging(region);
			}
		}
		}
		refreshState(null);
	}

	private IBeaconManager beaconManager;

	/**
	 * Turns region events from the beacon manager into ranging starts, exit notifications and
	 * feral beacon collection.
	 */
	private MonitorNotifier monitorNotifier = new MonitorNotifier() {
		

		@Override
		public void didEnterRegion(final Region region) {
			Log.verbose("inmarket.MONITORING", "MonitorNotifier::didEnterRegion(" + region + ")");
			// The key is the region's uppercased UUID, so entering an in-store region such as
			// "U-5-2" starts ranging over all of U.
			String key = regionKey(region);
			synchronized (monitoringRegions) {
				String errorMessage = "";
				try {
					if(rangingRegions.containsKey(key)){
						errorMessage = "Already ranging, so will not start another.  Entered region ";
						Log.info("inmarket.RANGING", "MonitorNotifier:: Already ranging operation for " + key );
					} else {
						errorMessage = "Kicking off ranging.  Entered region ";
						Region rangeRegion = new Region(key.toUpperCase(), key.toUpperCase(), null, null);
						startRanging(rangeRegion);
					}

				} catch (Throwable t) {
					errorMessage = "An exception occurred: " + t.getMessage() + ".  On entering region ";
					throw new RuntimeException(t);
				} finally {

					M2MServiceUtil.logDeviceEntry(getApplicationContext(),
							"region-entry",
							errorMessage + region.toString());
				}
			}
		}

		@Override
		public void didExitRegion(final Region region) {
			Log.verbose("inmarket.MONITORING", "MonitorNotifier::didExitRegion(" + region + ")");
			M2MServiceUtil.logDeviceEntry(getApplicationContext(), "region-exit", "Exited region " + region.toString());
			// Ranging for the region's UUID stops before the exit is reported.
			stopRanging(region);
			
			synchronized (activeExitBeacons) {
				// Matching uses Region.equals; a region already in the list does not get a second
				// exit notification until startService2 empties it.
				if(activeExitBeacons.contains(region)) {
					Log.debug("SOWRITEST", "already active iBeaconExitNotifyRequest for " + region);
				} else {
					activeExitBeacons.add(region);
					sendExitNotify(region);
					Log.debug("SOWRITEST","size of activeExitBeacons "+ activeExitBeacons.size());
				}
			}
		}

		@Override
		public void didDetermineStateForRegion(int state, Region region) {
			// A state of 0 is logged as outside and any other value as inside.
			M2MServiceUtil.logDeviceEntry( getApplicationContext(), 
					"region-exit", 
					"Did determine a " + (state == 0 ? "outside" : "inside") + " state for region " + region.toString() );
			Log.verbose("inmarket.MONITORING", "MonitorNotifier::didDetermineStateForRegion(" + state + "," + region + ")");
		}

		@Override
		public void didSeeFeralBeacon(IBeacon beacon) {
			M2MServiceUtil.logDeviceEntry(getApplicationContext(), "feral-beacons-seen", "Did see a feral beacon" + beacon.toString());
				
			synchronized ( feralBeacons ) {
				final String key = IBeaconConsumerService.beaconKey(beacon);
				// Only the first sighting is kept; its entry stays until the cooldown filter in
				// reportFeralBeacons2 removes it.
				if ( feralBeacons.containsKey(key) ) {
					// already detected this beacon in last ranging period
					Log.info("inmarket.FERALBEACON", "MonitorNotifier::didSeeFeralBeacon() - " + key + "already exists");
				} else {
					Log.info("inmarket.FERALBEACON", "MonitorNotifier::didSeeFeralBeacon() - adding " + key + "to feral beacon list");
					feralBeacons.put(key, new com.nortafen.m2m.internal.data.IBeacon(beacon));
				}
			}
			
		}
	};

	/**
	 * Collects ranged beacons into pendingBeacons for the next ranging timer report, skipping
	 * beacons under cooldown and beacons already pending.
	 */
	private RangeNotifier rangeNotifier = new RangeNotifier() {
		@Override
		public void didRangeBeaconsInRegion(Collection beaconsRanged, Region region) {
			Log.verbose("inmarket.RANGING", "RangeNotifier::didRangeBeaconsInRegion() - " + beaconsRanged.size() + " iBeacons in Region " + region);
			
			synchronized(rangingRegions){
				// Records the region if it is missing, so a ranging callback for a region not in
				// the map still counts for refreshState and stopRanging.
				if(!rangingRegions.containsKey(region.getUniqueId().toUpperCase())) {
					rangingRegions.put(region.getUniqueId().toUpperCase(), region);
				}
			}

			Iterator<IBeacon> rangedBeaconsIterator =
				(Iterator<IBeacon>) beaconsRanged.iterator();

			while(rangedBeaconsIterator.hasNext()) {
				IBeacon rangedIBeacon = (IBeacon) rangedBeaconsIterator.next();
				final String key = IBeaconConsumerService.beaconKey(rangedIBeacon);
				synchronized(pendingBeacons) {
					synchronized(beaconCooldowns) {
						// Example: a cooldown ending at 12:00:30 seen at 12:00:10 skips the beacon
						// for 20,000 ms; seen at 12:00:40 the entry is removed and the beacon is
						// added.
						if(beaconCooldowns.containsKey(key)) {
							Date coolDownExpiration = (Date)beaconCooldowns.get(key);
							Date now = new Date();
							if ( now.after(coolDownExpiration) ) {
								Log.info("inmarket.RANGING", "RangeNotifier::didRangeBeaconsInRegion() - IBeacon " + key + " has been cool for " + (now.getTime() - coolDownExpiration.getTime()) + " milliseconds now.");
								beaconCooldowns.remove(key);
							} else { // still under cool down
								Log.info("inmarket.RANGING", "RangeNotifier::didRangeBeaconsInRegion() - IBeacon " + key + " has NOT cooled down yet, still " + (coolDownExpiration.getTime() - now.getTime()) + " milliseconds to go.");
								// continue to next ranged beacon
								continue;
							}
						}
					}
					
					
					if (!pendingBeacons.containsKey(key)) {
						Log.verbose("inmarket.RANGING", "RangeNotifier::didRangeBeaconsInRegion() - iBeacon "
								+ key  + " will be sent to the /i-beacon/notify endpoint.");
						com.nortafen.m2m.internal.data.IBeacon beacon = new com.nortafen.m2m.internal.data.IBeacon(rangedIBeacon);
						// The timestamp is the time of the first sighting in this period, in
						// seconds; later sightings do not change it.
						beacon.setTimestamp(new Date().getTime() / 1000);
						IBeaconConsumerService.pendingBeacons.put(key, beacon);
					} else {
						Log.verbose("inmarket.RANGING", "RangeNotifier::didRangeBeaconsInRegion() - iBeacon "
								+ key + " already to be sent "
										+ "to the /i-beacon/notify endpoint.");
					}
				}
			}
		}
	};

	/**
	 * setState calls this on an executor thread, not on the thread that changed the state.
	 */
	public static interface OnStateChangeListener {
		public void onStateChanged(Date changeTime, State fromState, State toState);
	}

	/**
	 * isStarted is true for STARTINGUP, MONITORING, RANGING and PAUSED.
	 */
	public static enum State {
		NONE(false),
		UNSUPPORTED(false),
		STARTINGUP(true),
		MONITORING(true),
		RANGING(true),
		SLEEPING(false),
		SHUTTINGDOWN(false),
		OFF(false),
		PAUSED(true)
		;
		private boolean isStarted = false;
		private State(boolean isStarted) {
			this.isStarted = isStarted;
			
		}
		public boolean isStarted() {
			return isStarted;
		}
	};

	@Override 
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// Return values: a null intent and shutdown give NOT_STICKY; a handled action or a
		// successful beacon check gives STICKY; a package mismatch returns NOT_STICKY with nothing
		// done.
		int retVal = START_NOT_STICKY;
		
		
		try {
			// A null intent shuts the service down instead of restarting it.
			if (intent == null) {
				shutdown2();
				retVal = Service.START_NOT_STICKY;
			} else {
				if ( !this.getApplicationContext().getPackageName().equals(intent.getPackage()) ) {
					Log.error("SOWRITEST",String.format("Intent package =%s received did not match %s",this.getApplicationContext().getPackageName(),intent.getPackage()));
					return retVal;
				}
				M2MSvcConfig config = M2MSvcConfig.loadInstance(getBaseContext().getApplicationContext());
				
				// A failed signature check shuts the service down; the warning is logged after
				// that.
				if (!M2MServiceUtil.verifySignature(this, intent)) {	
					shutdown2();
					Log.warn(TAG,"Unable to validate intent signature.");
				} 
				else if (intent != null && intent.getAction() != null && beaconManager != null) {
					retVal = Service.START_STICKY;
					if (intent.getAction().equals(clearAllRangingAction)) {
						clearAllRanging2();
					} else if (intent.getAction().equals(clearAllMonitoringAction)) {
						clearAllMonitoring2();
					} else if (intent.getAction().equals(shutdownAction)) {
						shutdown2();
						retVal = Service.START_NOT_STICKY;
					} else if (intent.getAction().equals(pauseAction)) {
						pause2();
					}
				} else {
					// Verifying if Bluetooth is On or Off
					IBeaconUtil iBeaconUtil = new IBeaconUtil(getApplicationContext());
					
					
					// The first start binds the manager, and onIBeaconServiceConnect starts
					// monitoring; when already bound, all regions are cleared and monitoring
					// restarts here for the configured strategy.
					if (iBeaconUtil.checkBeaconManager() == Boolean.TRUE) {
						
						if (beaconManager == null) {
							beaconManager = IBeaconManager.getInstanceForApplication(this);
						}

						// Starting Chain iBeacon Consumer For Monitoring Service
						if (!beaconManager.isBound(this)) {
							beaconManager.bind(this);
						} else {
							try {

								clearAll();

								// Display the current strategy type information
								Log.debug(TAG, "On Start Command:curent strategy Type " + config.getStrategyType());
								if (config.getStrategyType() != null && config.getStrategyType().equalsIgnoreCase("in-store"))
									startInStoreMonitoring2(getBaseContext().getApplicationContext());
								else
									startMonitoring2(getBaseContext().getApplicationContext());

							} catch (Exception e) {
								Log.errorWithThrowable(TAG, "Exception", e);
							}
						}
						retVal = Service.START_STICKY;
					} else {
						// M2M Service -> Bluetooth has not been turned on
						Log.error(TAG,"Bluetooth is unavailable");
					}

				}
			}
		} catch (RemoteException e) {
			// Catches RemoteException from the clear actions and from a shutdown or pause started
			// by an action.
			Log.verboseWithThrowable(TAG, "Exception on action " + intent.getAction(), e);
		}

		return retVal;
	}

	@Override
	public void onIBeaconServiceConnect() {
		//	Set the rangeNotifier and monitorNotifier here if they aren't set yet
		if(beaconManager.getMonitoringNotifier() == null) {
			beaconManager.setMonitorNotifier(monitorNotifier);
		}
		if(beaconManager.getRangingNotifier() == null) {
			beaconManager.setRangeNotifier(rangeNotifier);
		}

		try {
			// Ranging is cleared and monitoring paused first, so startMonitoring2 and
			// startInStoreMonitoring2 begin from empty region maps.
			clearAllRanging2();
			pauseAllMonitoring2();
			Log.debug("inmarket.MONITORING", " monitoringBeacons "+ monitoringRegions.size() + "ranging Beacons "+ rangingRegions.size());
			
			M2MSvcConfig config = M2MSvcConfig.loadInstance(getBaseContext().getApplicationContext());
			// Without a config, the UUID-only strategy is used.
			if (config != null) {
				// Display the current strategy type information
				Log.debug(TAG, "On IBeacon ServiceConnect curent strategy Type " + config.getStrategyType());
				
				if (config.getStrategyType() != null &&config.getStrategyType().equalsIgnoreCase("in-store"))
					startInStoreMonitoring2(getBaseContext().getApplicationContext());
				else
					startMonitoring2(getBaseContext().getApplicationContext());
			} else {
				startMonitoring2(getBaseContext().getApplicationContext());
			}
			
			
		} catch ( RemoteException e ) {
			// ignored
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Null means clients cannot bind; the service is driven only through start intents.
		return null;
	}

	@Override
	public void onDestroy() {
		// On destroy, regions are stopped, not paused, before the manager is unbound.
		if ( beaconManager != null && beaconManager.isBound(this) ) {
			try { 
				clearAll(); 
			} catch (Exception e) {
				// ignored
			}
			beaconManager.unBind(this);
		}
		this.setState(State.OFF);
		super.onDestroy();
	}

	/**
	 * Arms the timer alarms as signed one-shot broadcasts and handles them when they fire;
	 * scheduledIntents maps each pending action to its PendingIntent, and entries are removed when
	 * the alarm fires or is cancelled.
	 */
	public static class AlarmManagerSchedulerAndReceiver extends BroadcastReceiver {

		static final String TAG = AlarmManagerSchedulerAndReceiver.class.getSimpleName();
		private static final HashMap scheduledIntents = new HashMap();

		public static void cancelAlarm( Context context, String action ) {
			Log.verbose(TAG,"cancel() - entering");
			// Only alarms recorded in scheduledIntents can be cancelled here.
			if  ( scheduledIntents.get(action) != null ) {
				AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(ALARM_SERVICE);
				alarmManager.cancel( (PendingIntent) scheduledIntents.remove(action) );
				Log.verbose("SCHEDULER","cancel() - Cancelled Operation " + action);
			}
		}
		
		public static synchronized void scheduleAlarm( Context context, String action, int inSeconds ) {
			// While the lock is held only the sleeping timer may be scheduled, and scheduling it
			// releases the lock and skips the map check. Otherwise an action already in the map is
			// not scheduled again.
			if ( isLocked() ) {
				if ( !action.equals(sleepingTimerAction) ) {
					Log.verbose("SCHEDULER", "schedule() - locked, so doing nothing"+ "package " +context.getPackageName());
					return;
				}
				Log.verbose("SCHEDULER", "schedule() -" + "package " +context.getPackageName());
				unlock();
			} else {
				Log.verbose("SCHEDULER", "schedule(context,"+action+","+inSeconds+")  for "+ context.getPackageName());
				if ( scheduledIntents.get(action) != null ) {
					Log.verbose("SCHEDULER", "schedule() - Already has same scheduler:schedule(context,"+action+","+inSeconds+")  for "+ context.getPackageName());
					return;
				}
			}

			Context appContext = context.getApplicationContext();

			Intent intent = new Intent(action);
			intent.setPackage(context.getPackageName());
			M2MServiceUtil.signIntent(appContext,intent);
			// FLAG_NO_CREATE returns a matching PendingIntent without creating one, so an alarm
			// already armed with this action's request code, hashCode, is left alone.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, action.hashCode(), intent, PendingIntent.FLAG_NO_CREATE);
			if ( pendingIntent != null ) {
				Log.verbose(TAG,"schedule() - the intent " + action + " is already scheduled, so doing nothing");
			}
			else {
				pendingIntent = PendingIntent.getBroadcast(appContext, action.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT);
				Log.info(TAG,"schedule() - SCHEDULING \"" + action + "\" in " + inSeconds + " seconds");
				AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(ALARM_SERVICE);
				// ELAPSED_REALTIME_WAKEUP wakes the device; for example, inSeconds 30 fires 30,000
				// ms after the current uptime, including time spent asleep.
				alarmManager.set(
					AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + (inSeconds * 1000),
					pendingIntent
				);
				scheduledIntents.put(action, pendingIntent);
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
		    Log.info(TAG,String.format("onReceive() - receiving action %s, for package %s",intent.getAction(),intent.getPackage()));
		    if (!context.getPackageName().equals(intent.getPackage())) {
				Log.error(TAG,String.format("onReceive() - Intent received did not match %s",context.getPackageName()));
		        return;
		    }	
		
		    if ( !M2MServiceUtil.verifySignature(context, intent) ) {
		        Log.warn(TAG,"onReceive() - Unable to validate intent signature");
		        return;
		    }	    
		    
			Log.verbose(TAG,"onReceive("+intent.getAction()+") - entering for "+ context.getPackageName());
			// The alarm was one-shot, so its entry is removed and the action can be scheduled
			// again.
			scheduledIntents.remove(intent.getAction());
			final Context appContext = context.getApplicationContext();
			M2MSvcConfig config = M2MSvcConfig.loadInstance(appContext);
			if (intent.getAction().equals(sleepingTimerAction)) {
				Log.verbose(TAG, "onReceive() - starting service");
				IBeaconConsumerService.startService2(appContext);
			
			}
			
			if ( intent.getAction().equals(monitoringTimerAction) ) {
				Log.verbose(TAG,"onReceive() - entering MONITORING_TIMER_ACTION branch");
				//	If a ranging operation is underway, then leave it alone
				if ( scheduledIntents.get(rangingTimerAction) != null ) {
					Log.verbose(TAG,"onReceive() - RANGING_TIMER_ACTION is not null, returning.");
					return;
				}
				//	Will report on the feral beacons collected during the previous period
				reportFeralBeacons2(appContext);
				
				//	Stop scanning for the moment.
				//	Will reschedule, so it can be resumed.
				
				startSleeping2(appContext);

				// Sleeping has already been scheduled, which released the lock if it was held;
				// this call covers the case where it was not.
				unlock();
			} else if ( intent.getAction().equals(rangingTimerAction) ) {
				Log.verbose(TAG,"onReceive() - entering RANGING_TIMER_ACTION branch");
				boolean unlockAfterSleeping = false;

				// Holds the same monitor as the static synchronized lock() and isLocked(), so
				// checking and taking the lock is one atomic step.
				synchronized(IBeaconConsumerService.class) {
					if ( isLocked() ) {
						Log.verbose(TAG,"onReceive() - Already locked, so not doing this again.");
						return;
					} else {
						Log.verbose(TAG,"onReceive() - locking up");
						lock();
					}
				}

				try {
					try {
						//	If a monitoring operation is underway, then cancel that
						if ( scheduledIntents.get(monitoringTimerAction) != null ) {
							Log.verbose(TAG,"onReceive() - canceling MONITORING_TIMER_ACTION.");
							cancelAlarm(context,monitoringTimerAction);
						}

						synchronized ( pendingBeacons ) {
							if ( pendingBeacons.size() > 0 ) {
									Log.info(TAG,"onReceive() - Calling /i-beacon/notify with " + pendingBeacons.size() + " iBeacons");

								String appId = config .getInstanceId();
								String appSecret = config .getInstanceIdSignature();
								// The request is built inside the pendingBeacons lock from a copy,
								// and pendingBeacons is cleared once the request is under way.
								final IBeaconNotifyNetTask.Request request = new IBeaconNotifyNetTask.Request(context ,appId,appSecret,new ArrayList(pendingBeacons.values()));
								final GoogleApiClient apiClient = getApiClient(context);
								final int timeoutSeconds = config.getLocationTimeout();
								// A timeout of 0 sends at once with the last known location;
								// otherwise one high-accuracy fix is requested, with the same
								// fallback as in reportFeralBeacons2.
								if ( timeoutSeconds == 0 ) {
									Log.debug(TAG,"ibeacon/notify using last known location");
									sendNotifyLastLocation(request, appContext);
									
									
								} else {
									Log.debug(TAG,"ibeacon/notify requesting location update");
			
									final LocationRequest location_request = new LocationRequest();
									location_request.setNumUpdates(1);
									location_request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			
		
									final AtomicBoolean received = new AtomicBoolean(false);
									final long startTime = System.currentTimeMillis();
			
									final LocationListener listener = new LocationListener() {
										@Override
										public void onLocationChanged(Location location) {
											received.set(true);
											//	Must have received the update before the allotted amount of time.
											if ( System.currentTimeMillis() - startTime < timeoutSeconds * 1000 ) {
												Log.debug(TAG,"ibeacon/notify got location update");
												sendNotify(request, location, appContext);
											}
										}
									};
									LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,location_request,listener);
			
									// Schedule the task to be invoked 
									// in the event we don't receive the update within timeoutSeconds.
			
									ExecutorUtil.scheduleTask(new Runnable(){
										@Override
										public void run() {
											if ( received.get() == false ) {
												Log.debug(TAG,"ibeacon/notify failed location update");
												sendNotifyLastLocation( request, appContext);
											}
											LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, listener);
										}
									},timeoutSeconds);
								}
								// Cleared as soon as the request is under way, so beacons ranged
								// after this point go into the next report.
								pendingBeacons.clear();
							} else {
									Log.info(TAG,"onReceive() - No iBeacons ranged, so not calling /i-beacon/notify");
								
								// With nothing to send no network listener will unlock, so the
								// lock is released here and again after sleeping.
								unlock();
								unlockAfterSleeping = true;
							}
							
						}
					} catch ( Exception e ) {
						Log.verboseWithThrowable(TAG,"onReceive() - Exception trying to kick-off the /i-beacon/notify request",e);
						// An exception while starting the request leaves no listener to unlock, so
						// it is released here.
						unlock();
						unlockAfterSleeping = true;
					}
					
				} finally {
					//	Go back to sleep
					//	Will reschedule, so it can be resumed.
					Log.verbose(TAG,"onReceive() - calling startSleeping");
				
					// Runs on every path, including early errors; scheduling the sleeping timer
					// releases the lock if it is still held.
					startSleeping2(appContext);
					
					//	There could be a timeout for the ibeacon/notify call, so not unlocking here in that case.
					if ( unlockAfterSleeping ) { 
						Log.verbose(TAG,"onReceive() - unlocking after startSleeping");
						unlock();
					}
				}
			}
		}
	}
	
	/**
	 * Static synchronized methods share the class monitor; lock() is taken by the ranging timer
	 * and blocks startRanging and all alarms but the sleeping timer.
	 */
	static synchronized void lock() {
		if (isLocked()) {
			Log.verbose(TAG, "ALREADY LOCKED!!!!!");
		} else {
			Log.verbose(TAG, "LOCK()!!!!!");
			locked = true;
		}
	}
	
	/**
	 * Released by the notify listeners, by scheduling the sleeping timer, and by the ranging
	 * timer's no-beacon and error paths; releasing an open lock only logs.
	 */
	static synchronized void unlock() {
		if (!isLocked()) {
			Log.verbose(TAG, "ALREADY UNLOCKED!!!!!");
		} else {
			Log.verbose(TAG, "UNLOCK()!!!!!");
			locked = false;
		}
	}
	
	static synchronized boolean isLocked() {
		Log.verbose(TAG, "LOCKED() ?= " + ( locked ? "LOCKED" : "UNLOCKED" ));
		return locked;
	}
	
	/**
	 * Read and written only through the synchronized methods above.
	 */
	private static boolean locked = false;

}
