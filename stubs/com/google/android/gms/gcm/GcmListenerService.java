/*
 * Stand-in for Google's legacy GCM listener service (play-services-gcm is served by no registry).
 * A message intent started at this service reaches onMessageReceived on a worker thread.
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
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle data = intent != null && intent.getExtras() != null ? intent.getExtras() : new Bundle();
		String from = data.getString("from");
		new Thread(() -> {
			onMessageReceived(from, data);
			stopSelf(startId);
		}, "GcmListenerService").start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
