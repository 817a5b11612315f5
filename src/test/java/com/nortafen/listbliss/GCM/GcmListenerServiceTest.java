package com.nortafen.listbliss.GCM;

import static com.nortafen.m2m.internal.geofence.LocationManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.nortafen.listbliss.SplashActivity;
import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.internal.data.M2MSvcConfig;


import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkapi.SdkApiServer;

/** Job 50: a legacy GCM message as the receiver hands it on, and a token refresh that registers with the SDK. */
@RunWith(RobolectricTestRunner.class)
public class GcmListenerServiceTest {
	private static SdkApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new SdkApiServer(0);
		System.setProperty("sdkapi.url", server.url());
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty("sdkapi.url");
		server.stop();
	}

	@Test
	public void messageShowsItsNotificationAndRefreshedTokenReachesTheSdk() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		M2MBeaconMonitor.initApplication(app);
		M2MBeaconMonitor.startService(app);
		await("publisher init", () -> M2MSvcConfig.loadInstance(app).getInstanceId() != null);

		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "000000000000")
				.putExtra("message", "Your list was shared");
		app.sendBroadcast(message);
		shadowOf(Looper.getMainLooper()).idle();
		Intent handedOn = nextStartedService(app);
		Robolectric.buildService(GcmListenerService.class, handedOn).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		await("notification", () -> shadowOf(nm).getNotification(200) != null);
		Notification shown = shadowOf(nm).getNotification(200);
		assertEquals("ListBliss", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your list was shared", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(SplashActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		// a token FCM issued before, in Firebase Messaging's own store (no push service here)
		app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
				.putString("|T|000000000000|*", new JSONObject().put("token", "gcm-token-7").put("appVersion", "1")
						.put("timestamp", System.currentTimeMillis()).toString()).commit();
		Robolectric.buildService(IDListenerService.class).create().startCommand(0, 1);
		Intent registration = nextStartedService(app);
		assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
		Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
		await("device init", () -> server.requests.stream().anyMatch(r -> "/device/init".equals(r.optString("path"))
				&& r.toString().contains("gcm-token-7")));
	}

	/** The next service the app started; Firebase's receiver, which hears the same broadcast, binds its messaging service besides. */
	private static Intent nextStartedService(Application app) {
		Intent intent = shadowOf(app).getNextStartedService();
		while (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
			intent = shadowOf(app).getNextStartedService();
		}
		return intent;
	}
}
