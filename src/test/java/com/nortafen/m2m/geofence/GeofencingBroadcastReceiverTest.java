package com.nortafen.m2m.geofence;

import static com.nortafen.m2m.internal.geofence.LocationManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.nortafen.geofencing.Util;
import com.nortafen.geofencing.locations.IMLocation;
import com.nortafen.geofencing.locations.LocationFixServiceTest;
import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.M2MListener;
import com.nortafen.m2m.internal.data.M2MSvcConfig;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkapi.SdkApiServer;

/** The older engine's location fix reaches its broadcast receiver and the server. */
@RunWith(RobolectricTestRunner.class)
public class GeofencingBroadcastReceiverTest {
	/**
	 * Starts the SDK API stand-in, points the SDK at it and starts the SDK as home does, up to its publisher init.
	 * The SDK's start also binds the beacon library's scan service, which takes Bluetooth: a messenger stands in.
	 */
	public static SdkApiServer startSdk(Application app) throws Exception {
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, org.altbeacon.beacon.service.BeaconService.class),
				new Messenger(new Handler(Looper.getMainLooper(), message -> true)).getBinder());
		SdkApiServer server = new SdkApiServer(0);
		System.setProperty("sdkapi.url", server.url());
		M2MBeaconMonitor.setListener(new M2MListener() {
		});
		assertTrue(M2MBeaconMonitor.initApplication(app));
		M2MBeaconMonitor.startService(null);
		await("publisher init", () -> M2MSvcConfig.loadInstance(app).getInstanceId() != null);
		return server;
	}

	@Test
	public void firstFixFetchesTheStoresAndHandsThemToTheEngine() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SdkApiServer server = startSdk(app);
		try {
			LocationFixServiceTest.deliverFix(app, 40.7585, -73.9850);

			// the signed LOCATION_NOTIFY_ACTION_NEW reaches the manifest receiver, whose first round fetches the stores
			await("store fetch", () -> server.requests.stream().anyMatch(r -> "/location/loc".equals(r.optString("path"))));
			JSONObject fetch = server.requests.stream().filter(r -> "/location/loc".equals(r.optString("path"))).findFirst().get();
			assertEquals(40.7585, fetch.getJSONObject("body").getDouble("lat"), 1e-4);
			// the stores found go back to the engine, signed
			await("stores handed to the engine", () -> shadowOf(app).getBroadcastIntents().stream()
					.anyMatch(i -> "LOCATIONS_REQUEST_ACTION_NEW".equals(i.getAction())));
			Intent stores = shadowOf(app).getBroadcastIntents().stream()
					.filter(i -> "LOCATIONS_REQUEST_ACTION_NEW".equals(i.getAction())).findFirst().get();
			assertTrue(Util.verifyIntentHmac(app, stores));
			List<IMLocation> fences = (List<IMLocation>) Util.deserializeObject(stores.getByteArrayExtra("locations"));
			assertTrue(fences.stream().anyMatch(l -> Math.abs(l.getLatitude() - 40.7580) < 1e-6));
		} finally {
			System.clearProperty("sdkapi.url");
			server.stop();
		}
	}
}
