/*
 * Stand-in for Urban Airship's FCM integration (urbanairship-fcm is served by no registry). A push that
 * carries a message-center message ("title" or Airship's alert key "com.urbanairship.push.ALERT" in its data,
 * or a notification) goes to the inbox.
 */
package com.urbanairship.push.fcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.urbanairship.messagecenter.MessageCenter;

import java.util.Map;

public final class AirshipFirebaseIntegration {
	private AirshipFirebaseIntegration() {}

	public static void processMessageSync(Context context, RemoteMessage message) {
		Map<String, String> data = message.getData();
		String title = data.get("title");
		String body = data.get("com.urbanairship.push.ALERT");
		RemoteMessage.Notification n = message.getNotification();
		if (n != null) {
			if (title == null) title = n.getTitle();
			if (body == null) body = n.getBody();
		}
		if (title == null && body == null) return;
		MessageCenter.shared().getInbox().deliverPush(title != null ? title : body, body != null ? body : "");
	}

	public static void processNewToken(Context context, String newToken) {
		Log.d("Airship", "push token " + newToken);
	}
}
