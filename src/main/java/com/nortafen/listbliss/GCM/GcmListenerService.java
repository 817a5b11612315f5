package com.nortafen.listbliss.GCM;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.nortafen.listbliss.SplashActivity;
import com.nortafen.m2m.M2MBeaconMonitor;

import shopping.list.grocery.recipes.coupons.R;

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
        // Tapping the notification opens the app at its launcher.
        PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(
                this, SplashActivity.class), PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The app's channel, the one Home_Page gives the SDK.
        String channelId = "LIST_EASE_CHANNEL_ID";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(channelId) == null) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId).setContentTitle(title)
                .setContentText(message).setAutoCancel(true).setContentIntent(pi).setSmallIcon(R.drawable.ic_launcher);
        // The fixed id 200 means each new notification replaces the one still showing instead of
        // adding another.
        notificationManager.notify(200, mBuilder.build());
    }
}
