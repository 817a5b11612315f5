/*
 * Success listener for location notify network tasks. After the base listener's handling runs, it
 * treats the notified object as a LocationNotifyNetTask result and logs whether the response code
 * was 1. It takes no further action either way.
 */
package com.nortafen.m2m.geofence;

import android.util.Log;

import com.nortafen.m2m.internal.network.LocationNotifyNetTask;
import com.nortafen.m2m.internal.network.NetworkTask$Listener;

import org.apache.http.HttpResponse;

final class GeofencingBroadcastReceiver$1 extends NetworkTask$Listener
{

    @Override
    public void onSuccess2(HttpResponse response, Object request, Object notified)
    {
        super.onSuccess2( response, request, notified );
        LocationNotifyNetTask.Result result = (LocationNotifyNetTask.Result) notified;

        Log.w( "inmarket.GeofBRcvr", "entering " +
                GeofencingBroadcastReceiver.class.getSimpleName() +
                "$Listener::onSuccess()" );

        if( result.response != null )
        {
            // Code 1 marks a successful notification. Any other code, or a null response, falls
            // through silently.
            if( result.response.code == 1 )//sucessful notification to service
            {
                Log.w( "inmarket.GeofBRcvr", "in " +
                        GeofencingBroadcastReceiver.class.getSimpleName() +
                        "$Listener::onSuccess(), result status was OK" );

                return; // we're done here.
            }
        }
    }
}
