package com.nortafen.m2m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.nortafen.listbliss.GroceryPantryList;
import com.nortafen.listbliss.app.ListBliss;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import sdkapi.SdkApiServer;

/** Job 64: a flexible moment without an ad tells the listener (the list screen shows its banner). */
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
        M2MBeaconMonitor.startFlexibleMoments("settings_screen");
        await(() -> events.stream().anyMatch(e -> e.startsWith("notAvailable")));
        assertTrue(events.contains("notAvailable:FLEXIBLE_MOMENTS_AD"));
        assertFalse(events.contains("received"));
    }

    @Test
    public void placementWithAnAdQueuesTheEngagement() throws Exception {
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
        server.placements.remove("list_screen");
        String list = ListBliss.getLBApplication().getDataManager().createList("Party", "grocery").getUuid();
        Robolectric.buildActivity(GroceryPantryList.class, new Intent().putExtra("list_uuid", list)).setup();
        // onResume loads the banner once; the answer without an engagement loads it again
        await(() -> bannerLoads() == 2);
        assertEquals(2, bannerLoads());
        assertTrue(server.requests.stream().anyMatch(r -> r.optString("path").equals("/flexible-moment/ad")));
    }
}
