package com.nortafen.listbliss.util;

import static com.nortafen.m2m.internal.geofence.LocationManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.urbanairship.messagecenter.MessageCenter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkapi.SdkApiServer;

/**
 * A push broadcast reaches the app's messaging service through Firebase's receiver; the service hands SDK
 * pushes to the SDK (also in a process the push started), the rest to the message center.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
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
	public void sdkPushGoesToTheSdkOtherPushToTheInboxTokenToTheSdkApi() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Firebase's receiver binds the messaging service of the app; Android would create it and hand back its binder
		MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyFirebaseMessagingService.class),
				service.onBind(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		int unread = MessageCenter.shared().getInbox().getUnreadCount();

		// the push starts the process: no screen has opened, nothing has started the SDK
		push(app, "inm_push_id", "p-0", "title", "Fresh deals", "message", "Save on fruit");
		await("notification", () -> shadowOf(nm).getNotification(323000003) != null);
		assertEquals("Fresh deals", shadowOf(nm).getNotification(323000003).extras.getString(Notification.EXTRA_TITLE));
		assertEquals(unread, MessageCenter.shared().getInbox().getUnreadCount());

		M2MBeaconMonitor.initApplication(app);
		M2MBeaconMonitor.startService(app);
		await("publisher init", () -> M2MSvcConfig.loadInstance(app).getInstanceId() != null);
		push(app, "inm_push_id", "p-1", "title", "Fresh deals", "message", "Save on fruit");
		await("prepared ad", () -> "p-1".equals(State.getInstance().getDecisionData().getInterstitial().optString("impression_id")));

		push(app, "com.urbanairship.push.ALERT", "Plan your meals");
		await("inbox", () -> MessageCenter.shared().getInbox().getUnreadCount() == unread + 1);
		assertEquals("Plan your meals", MessageCenter.shared().getInbox().getMessages().get(0).getTitle());
		runStartedServices(app);

		service.onNewToken("token-42");
		await("device init", () -> server.requests.stream().anyMatch(r -> "/device/init".equals(r.optString("path"))
				&& r.toString().contains("token-42")));
		// the broadcast took one route: the push is in the inbox once, and nothing else posted it
		assertEquals(unread + 1, MessageCenter.shared().getInbox().getUnreadCount());
		assertTrue(shadowOf(nm).getAllNotifications().stream()
				.noneMatch(n -> "ListBliss".equals(n.extras.getString(Notification.EXTRA_TITLE))));
	}

	/** Runs each service that the app started, as Android would. */
	private static void runStartedServices(Application app) throws Exception {
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
			ResolveInfo resolved = app.getPackageManager().resolveService(started, 0);
			if (resolved != null) {
				Robolectric.buildService(Class.forName(resolved.serviceInfo.name).asSubclass(Service.class), started)
						.create().startCommand(0, 1);
			}
		}
	}

	/** A data push as Google Play services broadcasts it to the app. */
	private static void push(Application app, String... data) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("from", "000000000000");
		for (int i = 0; i < data.length; i += 2) {
			intent.putExtra(data[i], data[i + 1]);
		}
		app.sendBroadcast(intent);
	}
}
