/*
 * Android service that keeps a GoogleApiClient connected and registers a PendingIntent for fused
 * location updates, at the interval and priority the notifier stores in shared preferences. Each
 * fix delivered back to the service is passed to one static IMLocationNotifier. Request and stop
 * commands go through handleIntent. When the client is not yet connected, onConnected completes
 * the pending request or stop. Command intents must carry a valid HMAC, while fix deliveries are
 * processed without one.
 */
package com.nortafen.geofencing.locations;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.nortafen.geofencing.Util;
import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.internal.log.Log;

public class LocationFixService extends Service implements
        GoogleApiClient.ConnectionCallbacks {
    static public GoogleApiClient apiClient;
    /**
     * Name of the shared-preferences file holding interval and mode; also used as the log tag.
     */
    static private String prefsName = "inmarket.::" + LocationFixService.class.getCanonicalName();

    public static final String REQUEST_ACTION = LocationFixService.class
            .getCanonicalName() + ".LOCATION_REQUEST_ACTION";

    public static final String STOP_ACTION = LocationFixService.class
            .getCanonicalName() + ".LOCATION_STOP_SERVICE";
            
    private static boolean startPending = false;
    static enum Mode {HIGH_ACCURACY, BALANCED};
    /**
     * Static guard so requestUpdates registers at most once until removeUpdates clears it; while
     * set, newly saved intervals or modes are not re-read.
     */
    private static boolean registered = false;
    private static boolean fixRequested = false;


    public static final String FIX_ACTION = LocationFixService.class
            .getCanonicalName() + ".IM_LFP_ACTION";
    
    private static final String logTag = "inmarket.::"+LocationFixService.class.getCanonicalName();

    /**
     * Does nothing when location service is reported disabled; otherwise sends itself a signed
     * REQUEST_ACTION.
     */
    public static void start(Context caller) {
        if (M2MBeaconMonitor.isLocationServiceEnabled()  ){
            startPending = false;
            Intent swIntent = new Intent(caller, LocationFixService.class);
            swIntent.setPackage(caller.getPackageName());
            swIntent.setAction(REQUEST_ACTION);
            swIntent.putExtra("fromStartService", true);
            Util.signIntent(caller, swIntent);
            caller.startService(swIntent);
        }
    }

    public static void saveInterval(Context context, int interval){
        context.getSharedPreferences(prefsName,0).edit().putInt("currentInterval",interval).apply();
    }
    public static void saveMode(Context context, Mode mode){
        context.getSharedPreferences(prefsName,0).edit().putString("currentMode",mode.name()).apply();
    }

    private void logEvent(String event){
    }


    public static Mode getMode(Context context){
        
        // Falls back to BALANCED when no mode has been saved.
        return Mode.valueOf(context.getSharedPreferences(prefsName,0).getString("currentMode", Mode.BALANCED.name()));
    }
    
    private void removeUpdates(){
        if (apiClient.isConnected() ){
            Intent REQUEST = new Intent(FIX_ACTION);
            REQUEST.setPackage(getPackageName());
            Log.consoleLog.info(prefsName,"Register with intent "+REQUEST.getExtras());
            REQUEST.setClass(this, LocationFixService.class);
            // Same request code, action, package and class as in requestUpdates, so this
            // PendingIntent matches the registered one and removal targets it.
            PendingIntent pIntent = PendingIntent.getService(getApplicationContext(), 1, REQUEST, 0);
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, pIntent);
            registered = false;
        }
    }    

    static public int getInterval(Context context){
        // Seconds; defaults to 300 when the notifier has not saved one yet.
        return context.getSharedPreferences(prefsName,0).getInt("currentInterval", 300);
    }
    private void requestUpdates(){
        if (M2MBeaconMonitor.canRequestLocationUpdates(this) && !registered ){
            if (apiClient.isConnected()){
                Context context = this.getApplicationContext();
                // Set before the request call, so a second call while this one is in progress does
                // not register twice.
                registered = true;
                Intent REQUEST=new Intent(FIX_ACTION);
                REQUEST.setPackage(context.getPackageName());
                Log.consoleLog.info(prefsName,"Register with intent "+REQUEST.getExtras());
                REQUEST.setClass(context, LocationFixService.class);
                PendingIntent pIntent = PendingIntent.getService(context.getApplicationContext(), 1, REQUEST, 0);
                LocationRequest request = new LocationRequest();
                // Multiplying by 1000L keeps the product a long; e.g. the default 300 s becomes
                // 300000 ms, used as both normal and fastest interval.
                long intervalMillis = getInterval(context) * 1000L;
                request.setPriority(getMode(context) == Mode.HIGH_ACCURACY
                        ? LocationRequest.PRIORITY_HIGH_ACCURACY
                        : LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(intervalMillis).setFastestInterval(intervalMillis);
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, pIntent);
            }
        }        
    }

    private boolean pendingStop = false;

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Builds the client once (it is static) and connects if needed. A stop that arrives before
     * connection is recorded in pendingStop and carried out in onConnected; a null intent is
     * treated as a request.
     */
    public void handleIntent(Intent intent){
        if (apiClient == null ){
            apiClient = new GoogleApiClient.Builder(getApplicationContext())
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .build();

        }
        
        if (!apiClient.isConnectionCallbacksRegistered(this) ){
            apiClient.registerConnectionCallbacks(this);
        }
        if ( !apiClient.isConnected()){
            apiClient.connect();
        }
        if (intent != null && intent.getAction().equals(LocationFixService.STOP_ACTION)){
            if (apiClient.isConnected()){
                removeUpdates();
            }else{
                pendingStop = true;
            }
            return;
        }
        requestUpdates();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (pendingStop){
            pendingStop = false;
            removeUpdates();
        }else{
            requestUpdates();
        }
    }

    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (apiClient != null && apiClient.isConnectionCallbacksRegistered(this)) {
            apiClient.unregisterConnectionCallbacks(this);
        }
        super.onDestroy();
    }
    
    static IMLocationNotifier notifier;
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY restarts deliver a null intent; it is handled as a request so updates are
        // registered again.
        if (intent == null){
            logEvent("Start, null intent");
            handleIntent(intent);
            
        }else if (intent.getAction() != null && 
        (intent.getAction().equals(REQUEST_ACTION) || intent.getAction().equals(FIX_ACTION) || intent.getAction().equals(STOP_ACTION))){
            // Fix deliveries come from the PendingIntent built in requestUpdates, which is never
            // signed, so only they may fail the HMAC check and still proceed.
            if ( ! Util.verifyIntentHmac(this, intent) ) {
                if (!intent.getAction().equals(FIX_ACTION)){
                    Log.consoleLog.warn(prefsName, "Unable to validate intent signature");
                    logEvent("Failed to validate intent");
                    return START_STICKY;
                }
            }
            Context context = this.getApplicationContext();
            // The notifier is created lazily, on the first accepted intent, and is shared by all
            // later fixes.
            if (notifier == null)
                notifier = new IMLocationNotifier(context);
            if (intent.getAction().equals(FIX_ACTION)) {
                Log.consoleLog.debug(prefsName,"LOCATION INTENT");
                logEvent("Location Update");
                // Only the latest location of a delivered result is used; earlier ones in the same
                // batch are ignored.
                if(LocationResult.hasResult(intent)) {
                    LocationResult locationResult = LocationResult.extractResult(intent);
                    Location loc = locationResult.getLastLocation();
                    if ( loc != null){
                        Thread r = new Thread(new LocationRunnable(this, loc));
                        r.run();
                    }
                }            
            }else{
                handleIntent(intent);
            }
        } else {
            Log.consoleLog.info(prefsName, "Wrong action intent");
            logEvent("Start, wrong intent");
        }

        return START_STICKY;
    }

    static class LocationRunnable implements Runnable{
        final LocationFixService service;
        final Location location;
        LocationRunnable(LocationFixService service, Location location){
            this.service = service;
            this.location = location;
        }
        @Override
        public void run() {
            // Relies on onStartCommand having created the static notifier before this runnable is
            // built.
            notifier.onLocationUpdate(new IMLocation(location));
        }
        
    }
}
