package com.nortafen.listbliss.app;

import static com.nortafen.m2m.internal.geofence.LocationManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.nortafen.listbliss.Home_Page;
import com.nortafen.listbliss.analytics.MixpanelEvents;
import com.nortafen.listbliss.util.LBUtil;
import com.nortafen.util.consentflow.ConsentFlowActivity;
import com.nortafen.util.tools.StorageHelper;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Opening and leaving the app, permission changes, and the consent check once Airship is ready. */
@RunWith(RobolectricTestRunner.class)
// AppsFlyer keeps its start in static state, which the next test's application doesn't reset: the test that hears
// it runs first in the class's own JVM (the build forks one a class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ListBlissLifeCycleCallbacksTest {
	private ListBliss app;

	@Before
	public void setUp() {
		app = ListBliss.getLBApplication();
		MixpanelEvents.forgetService();
		// offline, as on a machine without the analytics services: Mixpanel keeps its events queued
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	@Test
	public void openingAndLeavingTheAppTracksItAndCountsTheSession() throws Exception {
		ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals(1, prefs.getLong("app_lovin_sessions", 0));
		long firstSession = prefs.getLong("app_lovin_timestamp", 0);
		assertTrue(firstSession > 0);
		assertNotNull(MixpanelEvents.await(app, "application_opened"));

		controller.pause().stop();
		assertNotNull(MixpanelEvents.await(app, "application_closed"));

		// a rotation's stop and start is no new session
		ActivityController<AppCompatActivity> second = Robolectric.buildActivity(AppCompatActivity.class).setup();
		assertEquals(2, prefs.getLong("app_lovin_sessions", 0));
		second.configurationChange(new android.content.res.Configuration());
		assertEquals(2, prefs.getLong("app_lovin_sessions", 0));
		assertEquals(firstSession, prefs.getLong("app_lovin_timestamp", 0));
	}

	@Test
	public void aPermissionGrantedSinceTheLastResumeSendsItsEvent() throws Exception {
		// the install source Android knows for an installed app; AppsFlyer reads it before it sends
		shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
		ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
		controller.pause();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLog.clear();
		controller.resume();
		await("AppsFlyer's answer", () -> logged("Event Failure: optin_location") || logged("Event Published: optin_location"));
		// AppsFlyer was started with the app (it counted the launch) and knows its key
		assertEquals(1, app.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE).getInt("appsFlyerCount", 0));
		assertFalse(logged("No dev key"));
		assertTrue(!logged("optin_push") && !logged("optin_background"));
	}

	@Test
	public void theConsentFlowStartsOnTheFirstResumeAfterAirshipIsReady() throws Exception {
		LBUtil.markTutorialShown(app);
		shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(ConsentFlowActivity.class.getName(), next.getComponent().getClassName());
		// the flow's steps reach the app's analytics
		Robolectric.buildActivity(ConsentFlowActivity.class, next).setup();
		assertEquals("ConsentFlowActivity", MixpanelEvents.await(app, "intro_viewed").getString("screen"));

		// only once per entry into the foreground
		Robolectric.buildActivity(AppCompatActivity.class).setup();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void theHomeScreenAsksForRateUsOnceTheConsentCheckIsDone() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		LBUtil.markTutorialShown(app);
		// what remote config hands on: three shows, one day apart; installed two days ago
		StorageHelper.Companion.setRateusTotalShows(app, 3);
		StorageHelper.Companion.setRateusIntervalBetweenShow(app, 1);
		app.getSharedPreferences("storage_helper", Context.MODE_PRIVATE).edit()
				.putLong("fresh_install", System.currentTimeMillis() - 2 * 86_400_000L).commit();
		ActivityController<Home_Page> home = Robolectric.buildActivity(Home_Page.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// the first resume of this foreground was the consent check's
		assertNull(home.get().getSupportFragmentManager().findFragmentByTag("rateUsDialog"));

		home.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment stars = (DialogFragment) home.get().getSupportFragmentManager().findFragmentByTag("rateUsDialog");
		assertNotNull(stars);

		// the rating reaches Mixpanel as a number
		stars.requireDialog().findViewById(com.nortafen.util.R.id.rate_us_star_5).performClick();
		stars.requireDialog().findViewById(com.nortafen.util.R.id.rate_us_button).performClick();
		assertEquals(5, MixpanelEvents.await(app, "rateus_rated").opt("rating"));
	}

	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg != null && item.msg.contains(text)) return true;
		}
		return false;
	}
}
