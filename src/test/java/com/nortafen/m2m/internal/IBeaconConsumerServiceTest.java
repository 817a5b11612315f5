package com.nortafen.m2m.internal;

import static com.nortafen.m2m.internal.geofence.LocationManagerTest.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.nortafen.m2m.geofence.GeofencingBroadcastReceiverTest;
import com.nortafen.m2m.internal.radiusnetworks.ibeacon.IBeaconManager;
import com.nortafen.m2m.internal.radiusnetworks.ibeacon.Region;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkapi.SdkApiServer;

/** The older consumer service notifies for an iBeacon the library hands it. */
@RunWith(RobolectricTestRunner.class)
public class IBeaconConsumerServiceTest {
	@Test
	public void leavingTheRegionOfAHandedBeaconNotifiesTheExit() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SdkApiServer server = GeofencingBroadcastReceiverTest.startSdk(app);
		try {
			shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

			// the static start signs and starts the service, which binds to the library and monitors
			IBeaconConsumerService.startService2(app);
			// the SDK's start may have started other services before it
			Intent start;
			do {
				start = shadowOf(app).getNextStartedService();
			} while (!IBeaconConsumerService.class.getName().equals(start.getComponent().getClassName()));
			Robolectric.buildService(IBeaconConsumerService.class, start).create().startCommand(0, 1);

			// the library reports that the region of beacon 7/9 was left
			String uuid = "F7826DA6-4FA2-4E98-8024-BC5B71E0893E";
			IBeaconManager.getInstanceForApplication(app).getMonitoringNotifier().didExitRegion(new Region(uuid, uuid, 7, 9));

			await("notify exit", () -> server.requests.stream().anyMatch(r -> "/i-beacon/notify-exit".equals(r.optString("path"))));
			JSONObject body = server.requests.stream().filter(r -> "/i-beacon/notify-exit".equals(r.optString("path")))
					.findFirst().get().getJSONObject("body");
			assertTrue(body.getJSONObject("uuids").getJSONObject(uuid).getJSONObject("7").getJSONObject("9").has("timestamp"));
		} finally {
			System.clearProperty("sdkapi.url");
			server.stop();
		}
	}
}
