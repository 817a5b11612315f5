package com.nortafen.m2m.geofence;

import android.content.Context;
import android.util.Log;

import com.nortafen.geofencing.locations.LocationFixService;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.network.GetLocationsNetTask;
import com.nortafen.m2m.internal.network.NetworkTask$Listener;

import org.apache.http.HttpResponse;

final class GeofencingBroadcastReceiver$2 extends NetworkTask$Listener
{

    @Override
    public void onSuccess2(HttpResponse response, Object request, Object fetched)
    {
        super.onSuccess2( response, request, fetched );
        GetLocationsNetTask.Result result = (GetLocationsNetTask.Result) fetched;

        // The context is whatever onReceive stored in State. While it is null, the result is
        // dropped and the retry count and lastRefreshTime stay unchanged.
        Context context = State.getInstance().getContext();

        // If something went wrong in our M2M receiver, we could have gotten here without
        // access to proper context.  If that happens here, just ignore the callback.
        if( context != null )
        {
            // We got here!  Reset our retry counter.
            State.getInstance().setRefetchCount( -1 );

            // Success ends the retry cycle and starts the 60-second window that refreshLocations
            // checks.
            GeofencingBroadcastReceiver.lastRefreshTime = System.currentTimeMillis();

            if( null != result.locations && result.locations.size() > 0 )
            {
                GeofencingBroadcastReceiver.broadcastLocations2( context, result.locations );
            }

            // The location service starts whenever broadcasts are enabled, even when no locations
            // came back.
            if( M2MSvcConfig.loadInstance( context.getApplicationContext() ).isOptedInForGeofencing() )
            {
                Log.v( "inmarket.GeofBRcvr", ":STARTING LOCATION SERVICE FROM RECEIVER" );
                LocationFixService.start( context.getApplicationContext() );
            }
        }
    }
}
