/*
 * Stand-in for Google's legacy GCM receiver (play-services-gcm is served by no registry), the type that the
 * older version's receiver extends: it hands a received message on to the app's service that declares the same
 * action. This version's manifest declares no GCM route, so nothing sends to it.
 */
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setComponent(null);
		service.setPackage(context.getPackageName());
		context.startService(service);
	}
}
