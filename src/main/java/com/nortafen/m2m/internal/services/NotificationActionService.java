/*
 * Handles the intent fired when a user taps one of the SDK's notifications, then brings the host
 * app to the front. It first records a tap event named after the notificationType extra; for
 * server pushes it also sends a log event carrying the impression id. It then builds an explicit
 * intent for the host package's launch activity, copies the notification's id, title and message
 * into it, signs it and starts it through the ad-click detection wrapper.
 */
package com.nortafen.m2m.internal.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.di.ComponentManager;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.network.LogEventNetTask;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

/**
 * This Class is responsible handling the notification intent which includes opening the main application & log event from Local Push
 *
 */

public class NotificationActionService extends IntentService {
    /**
     * Set by the members injector during construction; if it stays null, track throws and the
     * catch around the switch absorbs it, so the app still launches.
     */
    AnalyticsManager analyticsManager;

    public NotificationActionService() {
        super(NotificationActionService.class.getSimpleName());
        try {
            // Any failure while building the component or injecting is only printed, so the
            // service is still created.
            ComponentManager.instance.getOrCreateAppComponent(getApplication()).injectNotificationActionService(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.debug("INTENT_TEST", "INTENT" +intent.getAction());
        try {

            // Switching on a null String throws, so a missing notificationType extra skips
            // tracking through the catch below; unknown types track nothing.
            switch (intent.getStringExtra("notificationType")) {
                case "pub_push":
                    analyticsManager.track("publisher_push_notification_tap");

                    break;
                case "local_push":
                    analyticsManager.track("local_push_notification_tap");

                    break;
                case "server_push":

                    analyticsManager.track("server_push_notification_tap");
                    String impressionId = intent.getStringExtra("impresion_id");

                    M2MServiceUtil.sendLogEvent2(LogEventNetTask.Companion.getPushReceivedEvent(),"server_push",impressionId);  // this will log action taken against server push
                    break;


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Context context = getApplicationContext();
        String packageName = context.getPackageName();


        PackageManager packageManager = context.getPackageManager();

        Intent launchIntent;
        Intent m2mIntent=null;

            launchIntent = packageManager.getLaunchIntentForPackage(packageName);

            try {
                String launchActivity = launchIntent.getComponent().getClassName();
                // If the app has no launch activity, or its class cannot be loaded, m2mIntent
                // stays null and no activity is started.
                m2mIntent = new Intent(context, Class.forName(launchActivity));

            } catch (Exception e) {
                e.printStackTrace();
            }


        if (m2mIntent != null) {
            m2mIntent.setPackage(packageName);

            // NEW_TASK is needed to start an activity from a service context, and with CLEAR_TASK
            // it replaces the app's existing task with a fresh one.
            m2mIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
            );

            // A missing id extra becomes 0, m2m_entry is always true, and absent title or message
            // extras are copied as null.
            int id = intent.getIntExtra("id", 0);
            m2mIntent.putExtra("id", id);
            m2mIntent.putExtra("m2m_entry",true);

            m2mIntent.putExtra("message",intent.getStringExtra("message"));
            m2mIntent.putExtra("title",intent.getStringExtra("title"));


            M2MServiceUtil.signIntent(context, m2mIntent); // this will sign the intent

            PendingIntent.getService(context, 0,m2mIntent,PendingIntent.FLAG_IMMUTABLE);

            startActivityWithAdClickDetection(context,m2mIntent);


        }
    }

    /**
     * Ignores a null intent; otherwise it hands the intent to ad-click detection under this SDK's
     * package name and then starts the activity.
     */
    public static void startActivityWithAdClickDetection(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "com.nortafen.m2m");
        context.startActivity(intent);
    }

}
