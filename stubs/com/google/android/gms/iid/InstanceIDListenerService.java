/*
 * Stand-in for Google's legacy instance-id listener (play-services-iid is served by no registry): the type
 * that the older version's token listener extends, with the callback it overrides. This version's manifest
 * declares no GCM route, so nothing starts it.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

	public void onTokenRefresh() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
