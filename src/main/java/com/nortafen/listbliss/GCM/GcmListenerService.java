package com.nortafen.listbliss.GCM;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.nortafen.listbliss.LBActivity;
import com.nortafen.m2m.M2MBeaconMonitor;

/**
 *
 * Custom class that can be used override onMessageReceived
 */
public class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService {
    private static final Object classLock = GcmListenerService.class;
    private static final String logTag = GcmListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        Log.d(logTag, "From: " + from);
        Log.d(logTag, "Message: " + message);

        // Pass the message data to M2M and check whether it handled it.
        Intent passBackIntent = new Intent();
        passBackIntent.putExtras(data);
        // If M2M does not claim the message, it is shown as an app notification. The whole bundle
        // is copied into the intent so M2M sees every extra.
        if (M2MBeaconMonitor.handleGcmMessage(this, passBackIntent)) {
            // This message was from M2M and has been handled
        } else {
            // Show a preset notification for custom code usage
            showNotification("ListBliss", data.getString("message"));
        }
    }

    /**
     * This method deals with showing the notification for the app.
     *
     * @param title   - Title we want the notification to have
     * @param message - Message that we will show when they view the notification.
     */
    protected void showNotification(String title, String message) {
        // Tapping the notification opens LBActivity.
        PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(
                this, LBActivity.class), 0);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).a(title)
                .b(message).a(true).a(pi);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 200 means each new notification replaces the one still showing instead of
        // adding another.
        notificationManager.notify(200, mBuilder.a());
    }
}
