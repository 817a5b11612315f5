package com.nortafen.m2m.internal;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.core.app.NotificationCompat;

import com.nortafen.m2m.R;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.services.NotificationActionService;
import com.nortafen.m2m.internal.webview.M2MWebViewActivity;

public class UiUtil {
    private UiUtil() {
    }

    /*
     * Shortens the given String for use as a title. Strings of 30 characters or less are returned
     * unchanged. If the text before the first ',', '!' or '.' is longer than 30 characters, the
     * first 30 characters are kept and cut back to the last space in them, if any. Otherwise the
     * text up to and including the first of those characters is returned. Null gives "".
     *
     * @param stringToTruncate The String to shorten.
     */
    public static String truncateTitle(String stringToTruncate) {
        String truncatedString;
        if (stringToTruncate == null)
            return "";
        if (stringToTruncate.length() <= 30)
            return stringToTruncate;
        // "Save now on cereal, bread and milk at this store" gives "Save now on cereal,". The
        // delimiter is kept.
        String splitString[] = stringToTruncate.split("[,!.]");
        if (splitString[0].length() > 30) {
            truncatedString = stringToTruncate.substring(0, 30);
            // "Big weekend savings on all fresh produce today" has no delimiter. Its first 30
            // characters end "all fre", and cutting at the last space gives "Big weekend savings
            // on all". With no space, all 30 characters stay.
            int firstSpacePosition = truncatedString.lastIndexOf(" ");
            if (firstSpacePosition != -1) {
                truncatedString = truncatedString.substring(0, firstSpacePosition);
            }
            return truncatedString;
        } else {
            if (stringToTruncate.length() > splitString[0].length()) {
                truncatedString = stringToTruncate.substring(0, splitString[0].length() + 1);
                return truncatedString;
            }
            return "";
        }
    }

    /**
     * Drops prefix.length() leading characters without checking that fullstr starts with prefix:
     * ("abcdef", "xy") gives "cdef". A prefix longer than fullstr gives "". A null prefix throws
     * NullPointerException.
     */
    public static String removePrefix(String fullstr, String prefix) {
        if (fullstr == null) {
            return "";
        } else if (prefix.length() > fullstr.length()) {
            return "";
        } else {
            return fullstr.substring(prefix.length(), fullstr.length());
        }
    }

    /**
     * Show Android System Notification for the given id, title and message
     */
    @SuppressLint("InlinedApi")
    public static void showNotification(Context ctx, int id, String msgTitle, String message) {
        Context applicationContext = ctx.getApplicationContext();
        int notificationIconId = M2MSvcConfig.loadInstance(applicationContext).getNotificationDrawableId();

        Context context = applicationContext;
        M2MSvcConfig.loadInstance(ctx);
        String entryIntentPackageName = context.getPackageName();


        // prepare intent which is triggered if the
        // notification is selected
        Intent intent = new Intent(applicationContext, M2MWebViewActivity.class);
        intent.setPackage(entryIntentPackageName);
        intent.setAction("com.nortafen.m2m.internal.M2MWebViewActivity.DISPLAY_INTERSTITIAL");
        // Calling startActivity() from outside of an Activity context requires the
        // FLAG_ACTIVITY_NEW_TASK flag to be set.
        intent.addFlags(0x50000000);
        intent.putExtra("id", id);
        // m2m_entry makes M2MWebViewActivity start the service and finish instead of loading a
        // page, so no url extra is set.
        intent.putExtra("m2m_entry", true);
        intent.putExtra("message", message);
        intent.putExtra("title", msgTitle);
        M2MServiceUtil.signIntent(ctx, intent);

        // id is the request code. A later call with the same id and an equal intent gets the
        // existing PendingIntent, and its extras are replaced with the new ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                applicationContext,
                id,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE     // int flags
        );
        Uri soundUri;

        String channelId = M2MSvcConfig.loadInstance(applicationContext).getNotificationChannelId();
        if (channelId != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager channelManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (channelManager.getNotificationChannel(channelId) == null) {
                channelManager.createNotificationChannel(new android.app.NotificationChannel(channelId,
                        applicationContext.getApplicationInfo().loadLabel(applicationContext.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(applicationContext, channelId == null ? "" : channelId)
                .setContentTitle(msgTitle)
                .setContentIntent(pendingIntent)
                .setSmallIcon(notificationIconId)
                .setContentText(message);
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(message);
        notificationBuilder.setStyle(bigStyle);


        Notification notification = notificationBuilder.build();

        // These fields are set after build(), so they replace whatever the builder put there.
        soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.two);
        notification.sound = soundUri;
        notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // show notification
        NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // A later notification with the same id replaces this one.
        notificationManager.notify(id, notification);
    }

    /**
     * Shows a notification whose tap goes to NotificationActionService, which logs the tap by
     * type ("local_push", "pub_push", "server_push") and opens the app. A notification already
     * acted on (tapped) is shown silently.
     */
    public static void showNotification(Context ctx, int id, String msgTitle, String message, boolean tapped, String type, String pushId) {
        Context context = ctx.getApplicationContext();
        M2MSvcConfig config = M2MSvcConfig.loadInstance(context);

        Intent intent = new Intent(context, NotificationActionService.class);
        intent.putExtra("id", id);
        intent.putExtra("notificationType", type);
        intent.putExtra("impresion_id", pushId);
        intent.putExtra("message", message);
        intent.putExtra("title", msgTitle);
        PendingIntent pendingIntent = PendingIntent.getService(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = config.getNotificationChannelId();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (channelId != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
                && notificationManager.getNotificationChannel(channelId) == null) {
            notificationManager.createNotificationChannel(new android.app.NotificationChannel(channelId,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId == null ? "" : channelId)
                .setContentTitle(msgTitle)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setSmallIcon(config.getNotificationDrawableId())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setSilent(tapped);
        if (!tapped) {
            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.two));
        }
        notificationManager.notify(id, builder.build());
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    /**
     * Cancels all the SDK's notifications; the message says why (for the log).
     */
    public static void cancelNotifications(Context context, String message) {
        com.nortafen.m2m.internal.log.Log.debug("inmarket.UiUtil", "cancelNotifications() - " + message);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(323000001);
        notificationManager.cancel(323000002);
        notificationManager.cancel(323000003);
    }
}
