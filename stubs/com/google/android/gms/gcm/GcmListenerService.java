/*
 * Stand-in for Google's legacy GCM listener service (play-services-gcm is served by no registry): the type
 * that the older version's listener extends, with the callback it overrides. This version's manifest declares
 * no GCM route, so nothing starts it.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

	public void onMessageReceived(String from, Bundle data) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
