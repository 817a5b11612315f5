package com.nortafen.m2m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.nortafen.listbliss.GroceryPantryList;
import com.nortafen.listbliss.Home_Page;
import com.nortafen.listbliss.SplashActivity;
import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.util.LBUtil;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.network.LocationNotifyNetTask;
import com.nortafen.m2m.internal.webview.M2MWebView;
import com.nortafen.m2m.internal.webview.M2MWebViewActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import sdkapi.SdkApiServer;
import shopping.list.grocery.recipes.coupons.R;

/** A flexible moment's answer reaches the list screen: an interstitial, or its banner when there is none. */
@RunWith(RobolectricTestRunner.class)
public class FlexibleMomentsTest {
    private SdkApiServer server;
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new SdkApiServer(0);
        System.setProperty("sdkapi.url", server.url());
        M2MBeaconMonitor.setListener(new M2MListener() {
            @Override
            public void onStartM2MService() {
                events.add("started");
            }

            @Override
            public void engagementNotAvailable() {
                events.add("notAvailable:" + getCurrentEventType());
            }

            @Override
            public void engagementReceived() {
                events.add("received");
            }
        });
        // the SDK registers its activity callbacks once a process; each test has its own application
        ReflectionHelpers.setStaticField(M2MServiceUtil.class, "lifecycleCallbacks", null);
    }

    private void startSdk() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        M2MBeaconMonitor.initApplication(app);
        M2MBeaconMonitor.startService(app);
        await(() -> events.contains("started"));
    }

    @After
    public void tearDown() {
        System.clearProperty("sdkapi.url");
        server.stop();
    }

    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void placementWithoutAnAdIsNotAvailable() throws Exception {
        startSdk();
        M2MBeaconMonitor.startFlexibleMoments("settings_screen");
        await(() -> events.stream().anyMatch(e -> e.startsWith("notAvailable")));
        assertTrue(events.contains("notAvailable:FLEXIBLE_MOMENTS_AD"));
        assertFalse(events.contains("received"));
    }

    @Test
    public void placementWithAnAdQueuesTheEngagement() throws Exception {
        startSdk();
        M2MBeaconMonitor.startFlexibleMoments("list_screen");
        await(() -> events.contains("received"));
        assertTrue(events.contains("received"));
        assertEquals(0, events.stream().filter(e -> e.startsWith("notAvailable")).count());
    }

    private static long bannerLoads() {
        return ShadowLog.getLogsForTag("LISTBLISS").stream().filter(log -> log.msg.equals("Load ad.")).count();
    }

    @Test
    public void onTheListScreenAnUnavailableMomentLoadsTheBannerAgain() throws Exception {
        startSdk();
        server.placements.remove("list_screen");
        String list = ListBliss.getLBApplication().getDataManager().createList("Party", "grocery").getUuid();
        ActivityController<GroceryPantryList> screen = Robolectric.buildActivity(GroceryPantryList.class, new Intent().putExtra("list_uuid", list)).setup();
        // onResume loads the banner once; the answer without an engagement loads it again
        await(() -> bannerLoads() == 2);
        assertEquals(2, bannerLoads());
        assertTrue(server.requests.stream().anyMatch(r -> r.optString("path").equals("/flexible-moment/ad")));
        screen.pause().stop().destroy();
    }

    /** The next activity the screen started of the given class (other screens, e.g. the consent flow, are skipped). */
    private static Intent started(Activity from, Class<?> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent next = shadowOf(from).getNextStartedActivity(); next != null && found[0] == null; next = shadowOf(from).getNextStartedActivity()) {
                found[0] = type.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A store's geofence entry is notified; the answer is a local push. */
    private static void notifyStore() {
        LocationNotifyNetTask notify = new LocationNotifyNetTask();
        notify.locationId = "1001";
        notify.run();
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg != null && log.msg.contains(text));
    }

    /**
     * As a user goes: the launcher opens home, whose resume starts the SDK; a
     * store's local push is held back while home shows. The grocery tile opens the list screen, and
     * its moment's interstitial opens over it; back closes it, the screen hears it and shows its
     * banner again. Once the app is in the background, the store's local push is posted.
     */
    @Test
    public void fromTheLauncherTheListScreensInterstitialOpensOverItAndLocalPushesWaitForTheBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LBUtil.markTutorialShown(app);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        ActivityController<Home_Page> home = Robolectric.buildActivity(Home_Page.class, shadowOf(splash.get()).getNextStartedActivity()).setup();
        splash.pause().stop().destroy();
        await(() -> events.contains("started"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyStore();
        await(() -> logged("App is in Foreground, no local push"));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        home.get().findViewById(R.id.groceryButton).performClick();
        Intent open = started(home.get(), GroceryPantryList.class);
        home.pause();
        ActivityController<GroceryPantryList> list = Robolectric.buildActivity(GroceryPantryList.class, open).setup();
        home.stop();
        // the moment's answer prepares the interstitial page; it reports its load and preload (no script runs here)
        M2MWebView page = M2MWebView.obtainInstance(app);
        await(() -> shadowOf(page).getLastLoadedUrl() != null);
        page.getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        page.getWebViewClient().shouldOverrideUrlLoading(page, "m2m://interstitial/didFinishPreload");
        Intent ad = started(list.get(), M2MWebViewActivity.class);
        assertTrue(ad != null);

        list.pause();
        ActivityController<M2MWebViewActivity> interstitial = Robolectric.buildActivity(M2MWebViewActivity.class, ad).setup();
        list.stop();
        long loads = bannerLoads();
        interstitial.get().onBackPressed();
        assertTrue(interstitial.get().isFinishing());
        // as on a device, what the close posted runs before the screens change
        shadowOf(Looper.getMainLooper()).idle();
        interstitial.pause();
        list.restart().resume();
        interstitial.stop().destroy();
        // the screen resumes (banner), hears the dismissal (banner) and its next moment brings no second ad (banner)
        await(() -> bannerLoads() == loads + 3);
        assertEquals(loads + 3, bannerLoads());

        list.pause().stop();
        notifyStore();
        await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }
}
