package com.nortafen.listbliss.util;

import static com.nortafen.m2m.internal.geofence.LocationManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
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

/** Job 48: the app's messaging service hands SDK pushes to the SDK, the rest to the message center. */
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
		M2MBeaconMonitor.initApplication(app);
		M2MBeaconMonitor.startService(app);
		await("publisher init", () -> M2MSvcConfig.loadInstance(app).getInstanceId() != null);
		MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		int unread = MessageCenter.shared().getInbox().getUnreadCount();

		service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("inm_push_id", "p-1")
				.addData("title", "Fresh deals").addData("message", "Save on fruit").build());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertEquals(unread, MessageCenter.shared().getInbox().getUnreadCount());
		await("prepared ad", () -> "p-1".equals(State.getInstance().getDecisionData().getInterstitial().optString("impression_id")));

		service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("title", "Weekly tips")
				.addData("alert", "Plan your meals").build());
		assertEquals(unread + 1, MessageCenter.shared().getInbox().getUnreadCount());
		assertEquals("Weekly tips", MessageCenter.shared().getInbox().getMessages().get(0).getTitle());

		service.onNewToken("token-42");
		await("device init", () -> server.requests.stream().anyMatch(r -> "/device/init".equals(r.optString("path"))
				&& r.toString().contains("token-42")));
	}
}
