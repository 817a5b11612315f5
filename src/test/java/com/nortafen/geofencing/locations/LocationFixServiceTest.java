/*
 * Tests the path from a delivered location to the app's notify broadcast. deliverFix puts a
 * LocationResult into an Intent under the Play services extra key and runs LocationFixService's
 * start command on it. The test then reads the broadcasts the application recorded and checks the
 * notify one: its target package, its HMAC, its first-round flag, and the serialized location's
 * latitude.
 */
package com.nortafen.geofencing.locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;
import com.nortafen.geofencing.Util;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older engine: a fix delivered to the service becomes the signed notify broadcast. */
@RunWith(RobolectricTestRunner.class)
public class LocationFixServiceTest {
	/** Delivers a fix the way Play services does: to the service's PendingIntent (FIX_ACTION, unsigned). */
	public static void deliverFix(Application app, double latitude, double longitude) {
		Location fix = new Location("fused");
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// Location accuracy is in meters, so every reading delivered here reports 15 m.
		fix.setAccuracy(15);
		// FIX_ACTION and the explicit class address the service directly, and the location list
		// travels under the extra key Play services uses for a LocationResult.
		Intent intent = new Intent(LocationFixService.FIX_ACTION).setClass(app, LocationFixService.class)
				.putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Collections.singletonList(fix)));
		// create() and startCommand(0, 1) run onCreate and onStartCommand on the test thread, with
		// flags 0 and start id 1.
		Robolectric.buildService(LocationFixService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void fixBecomesASignedLocationNotifyBroadcast() {
		Application app = RuntimeEnvironment.getApplication();
		deliverFix(app, 40.7585, -73.9850);

		// findFirst().get() throws NoSuchElementException, failing the test, when no broadcast
		// with this action was sent.
		Intent notify = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "LOCATION_NOTIFY_ACTION_NEW".equals(i.getAction())).findFirst().get();
		// The broadcast must be limited to this app's own package.
		assertEquals(app.getPackageName(), notify.getPackage());
		assertTrue(Util.verifyIntentHmac(app, notify));
		// The default is false, so the assertion also fails when the extra is missing.
		assertTrue(notify.getBooleanExtra("LOCATION_FIRST_ROUND", false));
		IMLocation sent = (IMLocation) Util.deserializeObject(notify.getByteArrayExtra("location"));
		// The location is deserialized from the byte-array extra, and the latitude must come back
		// within 1e-6 of 40.7585.
		assertEquals(40.7585, sent.getUserLatitude(), 1e-6);
	}
}
