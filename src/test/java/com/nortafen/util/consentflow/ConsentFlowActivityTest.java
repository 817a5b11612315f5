/*
 * Walks the consent flow screen by screen: landing, notifications, location, then "always"
 * location. setUp turns notifications off, builds the flow's intent from the host's config helper
 * and launches it. The helpers read the fragment in fragment_container after idling, click
 * buttons, confirm child dialogs by tag, and answer the last permission request by granting
 * through the shadow application and calling onRequestPermissionsResult by hand. The notification
 * manager and the rationale flags are set in the order the next step reads them. TestApp's
 * recorded events show which steps were viewed, allowed or continued.
 */
package com.nortafen.util.consentflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.nortafen.listbliss.util.ConsentFlowConfigHelper;
import com.nortafen.util.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import shopping.list.grocery.recipes.coupons.R;

/** The consent flow asks for notifications, then location, then "always" location. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ConsentFlowActivityTest {
	/**
	 * Records analytics event names in the order they arrive, and the tests compare that list
	 * exactly.
	 */
	private TestApp app;
	private ActivityController<ConsentFlowActivity> controller;
	private ConsentFlowActivity activity;

	@Before
	public void setUp() {
		app = (TestApp) RuntimeEnvironment.getApplication();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// Notifications start disabled, and each test enables them itself after granting.
		shadowOf(nm).setNotificationsEnabled(false);
		// createIntent needs a host context, so a fully set-up AppCompatActivity is built first.
		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		Intent intent = ConsentFlowActivity.Companion.createIntent(host, ConsentFlowConfigHelper.Companion.buildConsentFlowConfig(app));
		controller = Robolectric.buildActivity(ConsentFlowActivity.class, intent).setup();
		activity = controller.get();
	}

	private Fragment shown() {
		// Fragment transactions are committed on the main looper, so it is idled first; otherwise
		// the previous step could still be in the container.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(com.nortafen.util.R.id.fragment_container);
	}

	private void click(Fragment fragment, int buttonId) {
		fragment.requireView().findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void confirmDialog(Fragment fragment, String tag, int buttonId) {
		// The dialog lives in the step fragment's child manager, not the activity's, so it is
		// looked up there by the tag that step uses.
		DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(tag);
		assertNotNull(dialog);
		dialog.requireDialog().findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int answer(String permission, boolean granted) {
		// Only the last request is read, and only its first permission is compared with the
		// expected one.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(permission, request.requestedPermissions[0]);
		if (granted) {
			// Granting on the shadow application makes later permission checks report granted. A
			// denial leaves the permission as it was.
			shadowOf(app).grantPermissions(request.requestedPermissions);
		}
		// as the system does when it hands the result over: the request is no longer pending
		org.robolectric.util.ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
		// One result code is passed, for the first requested permission, which matches the single
		// permission compared above.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
		return request.requestCode;
	}

	@Test
	public void walksLandingNotificationLocationAlwaysWhenGranted() {
		Fragment landing = shown();
		assertTrue(landing instanceof ConsentFlowLandingFragment);
		assertEquals(app.getString(R.string.consent_landing_title), ((TextView) landing.requireView().findViewById(com.nortafen.util.R.id.E0)).getText().toString());
		click(landing, com.nortafen.util.R.id.primary_button);

		Fragment notification = shown();
		assertTrue(notification instanceof ConsentFlowNotificationFragment);
		click(notification, com.nortafen.util.R.id.primary_button);
		answer(Manifest.permission.POST_NOTIFICATIONS, true);
		// Enabled only after the answer, so the flow sees the grant and the enabled manager
		// together when it moves on.
		shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);

		Fragment location = shown();
		assertTrue(location instanceof ConsentFlowLocationFragment);
		click(location, com.nortafen.util.R.id.primary_button);
		confirmDialog(location, "LOCATION_DIALOG", com.nortafen.util.R.id.locationDialogButton);
		// Set before the fine-location answer so that it is already in place when the flow decides
		// on its next step.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION, true);
		answer(Manifest.permission.ACCESS_FINE_LOCATION, true);

		Fragment always = shown();
		assertTrue(always instanceof ConsentFlowAlwaysFragment);
		click(always, com.nortafen.util.R.id.primary_button);
		confirmDialog(always, "ALWAYS_DIALOG", com.nortafen.util.R.id.always_dialog_button);
		answer(Manifest.permission.ACCESS_BACKGROUND_LOCATION, true);

		// The final grant finishes the activity. The events must match in exactly this order,
		// including a viewed and continued pair for each of the two consent dialogs.
		assertTrue(activity.isFinishing());
		assertEquals(java.util.Arrays.asList("intro_viewed", "enable_push_viewed", "enable_push_allowed", "enable_location_viewed",
				"enable_location_allowed", "enable_location_consent1_viewed", "enable_location_consent1_continued", "enable_background_viewed",
				"enable_background_allowed", "enable_location_consent2_viewed", "enable_location_consent2_continued"), app.events);
	}

	@Test
	public void deniedNotificationsEndTheFlow() {
		// The first click leaves the landing step, and the second asks for notifications.
		click(shown(), com.nortafen.util.R.id.primary_button);
		click(shown(), com.nortafen.util.R.id.primary_button);
		answer(Manifest.permission.POST_NOTIFICATIONS, false);

		assertTrue(activity.isFinishing());
		// After the denial the container still holds the notification step; no further step is
		// shown before the activity finishes.
		assertTrue(shown() instanceof ConsentFlowNotificationFragment);
		assertFalse(app.events.contains("enable_location_viewed"));
	}

	@Test
	public void deniedLocationEndsTheFlow() {
		click(shown(), com.nortafen.util.R.id.primary_button);
		click(shown(), com.nortafen.util.R.id.primary_button);
		answer(Manifest.permission.POST_NOTIFICATIONS, true);
		shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);

		Fragment location = shown();
		assertTrue(location instanceof ConsentFlowLocationFragment);
		click(location, com.nortafen.util.R.id.primary_button);
		confirmDialog(location, "LOCATION_DIALOG", com.nortafen.util.R.id.locationDialogButton);
		// Set before the denial, so the flow reads a rationale flag for the permission that was
		// just refused.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
		answer(Manifest.permission.ACCESS_FINE_LOCATION, false);

		assertTrue(activity.isFinishing());
		assertFalse(app.events.contains("enable_background_viewed"));
	}

	@Test
	public void recreatedDialogsStillAskForTheirPermission() {
		click(shown(), com.nortafen.util.R.id.primary_button);
		click(shown(), com.nortafen.util.R.id.primary_button);
		answer(Manifest.permission.POST_NOTIFICATIONS, true);
		shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
		// This click opens the location dialog, which must survive the recreate below.
		click(shown(), com.nortafen.util.R.id.primary_button);

		// recreate destroys and rebuilds the activity. The field is updated so that answer() reads
		// the new activity's request, and the restored dialog must still be found by its tag and
		// still ask for its permission.
		activity = controller.recreate().get();
		confirmDialog(shown(), "LOCATION_DIALOG", com.nortafen.util.R.id.locationDialogButton);
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION, true);
		answer(Manifest.permission.ACCESS_FINE_LOCATION, true);

		click(shown(), com.nortafen.util.R.id.primary_button);
		// Same check for the always step: its dialog is open at the moment of recreation.
		activity = controller.recreate().get();
		confirmDialog(shown(), "ALWAYS_DIALOG", com.nortafen.util.R.id.always_dialog_button);
		answer(Manifest.permission.ACCESS_BACKGROUND_LOCATION, true);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aReplacedStepStopsItsWave() {
		// frames come only as the clock moves on, not all at once on idle
		// (where Robolectric would run the wave, which it repeats only twice, to its end)
		ShadowChoreographer.setPaused(true);
		click(shown(), com.nortafen.util.R.id.primary_button);
		ConsentFlowNotificationFragment notification = (ConsentFlowNotificationFragment) shown();
		click(notification, com.nortafen.util.R.id.primary_button);
		answer(Manifest.permission.POST_NOTIFICATIONS, true);
		shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the replaced step leaves on a frame
		assertTrue(shown() instanceof ConsentFlowLocationFragment);

		// The fragment kept from before the replacement is read; its wave must not advance once it
		// has been replaced.
		float ratio = notification.waveView.getWaveShiftRatio();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// A delta of 0 over 300 ms of frames shows that the animation stopped, not just that it
		// slowed.
		assertEquals(ratio, notification.waveView.getWaveShiftRatio(), 0f);
	}

	@Test
	public void skipRuleHoldsTheFlowBackOnTheNextForeground() {
		// setUp's launch counted a session and stamped the time, as a shown flow does
		assertFalse(ConsentFlowActivity.Companion.shouldShowConsentFlow(app));
		// once the skip days (5 by default) have passed it shows again
		app.getSharedPreferences("storage_helper", android.content.Context.MODE_PRIVATE).edit()
				.putLong("permissions_prompts_shown", System.currentTimeMillis() - 6 * 86_400_000L).commit();
		// Six days back is one day past the limit; commit() writes synchronously, so the check
		// reads the new stamp.
		assertTrue(ConsentFlowActivity.Companion.shouldShowConsentFlow(app));
	}
}
