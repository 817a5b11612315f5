package com.nortafen.listbliss.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.nortafen.listbliss.analytics.MixpanelEvents;
import com.nortafen.listbliss.util.LBUtil;
import com.nortafen.util.consentflow.ConsentFlowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Job 3: opening and leaving the app, permission changes, and the consent check once Airship is ready. */
@RunWith(RobolectricTestRunner.class)
public class ListBlissLifeCycleCallbacksTest {
	private ListBliss app;

	@Before
	public void setUp() {
		app = ListBliss.getLBApplication();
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
	public void aPermissionGrantedSinceTheLastResumeSendsItsEvent() {
		ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
		controller.pause();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLog.clear();
		controller.resume();
		assertTrue(logged("Event Failure: optin_location") || logged("Event Published: optin_location"));
		assertTrue(!logged("optin_push") && !logged("optin_background"));
	}

	@Test
	public void theConsentFlowStartsOnTheFirstResumeAfterAirshipIsReady() {
		LBUtil.markTutorialShown(app);
		app.getSystemService(NotificationManager.class);
		shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(ConsentFlowActivity.class.getName(), next.getComponent().getClassName());

		// only once per entry into the foreground
		Robolectric.buildActivity(AppCompatActivity.class).setup();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg != null && item.msg.contains(text)) return true;
		}
		return false;
	}
}
