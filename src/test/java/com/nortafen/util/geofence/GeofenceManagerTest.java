package com.nortafen.util.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;
import com.google.gson.Gson;
import com.nortafen.util.broadcastreceiver.OnBootCompletedBroadcastReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The app's own geofences, registered at start and boot, dwell notifications under their cooldown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GeofenceManagerTest.GeoApp.class)
public class GeofenceManagerTest {
	/** The host's part: an Application that is the GeofenceListener and starts the manager. */
	public static class GeoApp extends Application implements GeofenceListener {
		final List<Long> triggered = new ArrayList<>();
		final List<Long> restricted = new ArrayList<>();

		@Override
		public void onTriggered(GeofenceWrapper geofence) {
			triggered.add(geofence.getRequestId());
		}

		@Override
		public void onRestricted(GeofenceWrapper geofence) {
			restricted.add(geofence.getRequestId());
		}
	}

	private GeoApp app;

	@Before
	public void setUp() {
		app = (GeoApp) RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
	}

	/** A geofence as the storage keeps it (JSON of the wrapper's fields); frequency 1 = once an hour. */
	private void store(long id, Long lastNotification) {
		store(id, 1, lastNotification);
	}

	private void store(long id, int frequency, Long lastNotification) {
		String json = "{\"_id\":" + id + ",\"_latitude\":\"40.758\",\"_longitude\":\"-73.9855\",\"_radius\":500,\"_frequency\":" + frequency
				+ (lastNotification == null ? "" : ",\"lastNotification\":" + lastNotification) + "}";
		GeofenceManager.Companion.saveGeofence(app, new Gson().fromJson(json, GeofenceWrapper.class));
	}

	/** The intent Play services sends to the registered PendingIntent for a dwell. */
	private static Intent dwell(Context context, String requestId) {
		Geofence fence = new Geofence.Builder().setRequestId(requestId).setCircularRegion(40.758, -73.9855, 150)
				.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_DWELL).setLoiteringDelay(1000).setExpirationDuration(Geofence.NEVER_EXPIRE).build();
		Parcel parcel = Parcel.obtain();
		((Parcelable) fence).writeToParcel(parcel, 0);
		ArrayList<byte[]> fences = new ArrayList<>(Collections.singletonList(parcel.marshall()));
		parcel.recycle();
		return new Intent(context, GeofenceBroadcastReceiver.class)
				.putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_DWELL)
				.putExtra("com.google.android.location.intent.extra.geofence_list", fences)
				.putExtra("com.google.android.location.intent.extra.triggering_location", new Location("fused"));
	}

	@Test
	public void dwellPastItsCooldownCallsTheListenerAndInsideItIsRestricted() {
		store(7, System.currentTimeMillis() - 2 * 60 * 60 * 1000L);
		GeofenceManager.Companion.startFromApplication(app);

		app.sendBroadcast(dwell(app, "7"));
		ShadowLooper.idleMainLooper();
		assertEquals(Collections.singletonList(7L), app.triggered);
		assertTrue(app.restricted.isEmpty());

		// the trigger stamped the geofence: a second dwell falls inside the hour
		app.sendBroadcast(dwell(app, "7"));
		ShadowLooper.idleMainLooper();
		assertEquals(1, app.triggered.size());
		assertEquals(Collections.singletonList(7L), app.restricted);
	}

	@Test
	public void frequencyZeroNeverCoolsDownAndUnknownFencesAreDropped() {
		// frequency 0 is allowed whatever the stamp, even one ahead of the clock
		store(9, 0, System.currentTimeMillis() + 60 * 1000L);
		GeofenceManager.Companion.startFromApplication(app);

		app.sendBroadcast(dwell(app, "9"));
		app.sendBroadcast(dwell(app, "404"));
		ShadowLooper.idleMainLooper();
		assertEquals(Collections.singletonList(9L), app.triggered);
		assertTrue(app.restricted.isEmpty());
	}

	@Test
	public void bootRegistersTheStoredGeofencesAgain() {
		store(8, null);
		ShadowLog.clear();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, OnBootCompletedBroadcastReceiver.class));
		ShadowLooper.idleMainLooper();

		// the fence is built from storage (500 ft = 152.4 m) and handed to the GeofencingClient
		assertTrue(ShadowLog.getLogsForTag("GEOFENCE_MGR").stream()
				.anyMatch(l -> l.msg.startsWith("Adding geofence at lat: 40.758 long: -73.9855 radius: 152.4")));
	}
}
