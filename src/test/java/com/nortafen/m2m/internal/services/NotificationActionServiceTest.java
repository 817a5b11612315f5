/*
 * Follows a store notification from the server's answer to an opened launcher activity, using a
 * local SdkApiServer. The test registers a MAIN/LAUNCHER activity with Robolectric's package
 * manager so the tap has a target. It starts the M2M service and waits for onStartM2MService, runs
 * LocationNotifyNetTask on the test thread, and polls NotificationManager until a notification has
 * been posted. The notification's content intent is then handed straight to
 * NotificationActionService, and the activity it starts is checked for its component, its extras
 * and a signature that M2MServiceUtil verifies.
 */
package com.nortafen.m2m.internal.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.M2MListener;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.network.LocationNotifyNetTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkapi.SdkApiServer;

/**
 * A store notification's answer carries a local_push action,
 * the SDK posts the notification, and its tap opens the launcher with signed extras (a tampered
 * signature does not verify).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationActionServiceTest {
    private SdkApiServer server;

    @After
    public void tearDown() {
        System.clearProperty("sdkapi.url");
        server.stop();
    }

    @Test
    public void localPushFromAStoreNotifyOpensTheLauncherWhenTapped() throws Exception {
        server = new SdkApiServer(0);
        System.setProperty("sdkapi.url", server.url());
        Application app = RuntimeEnvironment.getApplication();
        // Without an activity in this package that matches MAIN/LAUNCHER, the tap has no launcher
        // to open. android.app.Activity serves as the class name because the test compares only
        // the component.
        ComponentName launcher = new ComponentName(app.getPackageName(), android.app.Activity.class.getName());
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);

        // A one-element array lets the anonymous listener set a flag that the waiting loop below
        // can read.
        boolean[] started = new boolean[1];
        M2MBeaconMonitor.setListener(new M2MListener() {
            @Override
            public void onStartM2MService() {
                started[0] = true;
            }
        });
        // A framework drawable is used as the notification icon and is set before the SDK starts.
        M2MBeaconMonitor.setNotificationDrawableId(android.R.drawable.ic_dialog_info);
        M2MBeaconMonitor.initApplication(app);
        // The service starts asynchronously, so the loop idles the main looper until
        // onStartM2MService has run or 20 seconds have passed.
        M2MBeaconMonitor.startService(null);
        long end = System.currentTimeMillis() + 20000;
        while (!started[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(started[0]);

        // the app is in the background; a store's geofence entry notifies the server
        LocationNotifyNetTask notify = new LocationNotifyNetTask();
        // The location id chooses the store notify that is sent. run() is called directly, so the
        // request goes out on the test thread.
        notify.locationId = "1001";
        notify.run();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        end = System.currentTimeMillis() + 20000;
        // No looper idling here: the loop only waits for the post to happen elsewhere. get(0)
        // below throws if nothing was posted before the deadline.
        while (shadowOf(nm).getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Deals today at Green Grocer.", shadowOf(notification).getContentTitle().toString());

        // getSavedIntent returns the intent wrapped in the PendingIntent, so the tap can be
        // replayed without the system sending it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("local_push", tap.getStringExtra("notificationType"));
        // create().handleIntent() runs the service's handling of this one intent on the test
        // thread, and the shadow application records any activity it starts.
        Robolectric.buildIntentService(NotificationActionService.class, tap).create().handleIntent();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(launcher, opened.getComponent());
        assertTrue(opened.getBooleanExtra("m2m_entry", false));
        assertEquals(323000002, opened.getIntExtra("id", 0));
        // The signature the service attached must verify against the extras as they were
        // delivered.
        assertTrue(M2MServiceUtil.verifySignature(app, opened));
        // Replacing the signed uuid extra with a fresh random value must make verification fail,
        // which shows that this extra is covered by the signature.
        Intent tampered = new Intent(opened).putExtra("m2m.sign.uuid", java.util.UUID.randomUUID().toString());
        assertFalse(M2MServiceUtil.verifySignature(app, tampered));
    }
}
