/*
 * Launches PermissionsPromptsActivity with a config built by the config helpers and checks its
 * score, its notification explanation dialog, its logo, its session counting and how remote config
 * is applied. Permission answers are simulated as elsewhere: grant through the shadow application,
 * enable the notification manager, then call onRequestPermissionsResult by hand. The last test
 * seeds Firebase Remote Config defaults, passes them to applyRemoteConfig, and reads each value
 * back through StorageHelper.
 */
package com.nortafen.util.permissionprompts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nortafen.util.R;
import com.nortafen.util.TestApp;
import com.nortafen.util.tools.StorageHelper;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The permission prompts screen advances its score as permissions are granted; remote config sets the skip and rate-us values. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PermissionsPromptsActivityTest {

	/** With a notificationMessage, the notification explanation shows, untitled, with that message. */
	private static PermissionsPromptsConfig config(String notificationMessage) {
		// The one-argument form leaves the logo unset.
		return config(notificationMessage, null);
	}

	private static PermissionsPromptsConfig config(String notificationMessage, String logoImageUri) {
		// The arguments are positional. The fourth is derived from notificationMessage,
		// logoImageUri goes in the slot after the terms url, and every other value is the same for
		// all tests.
		return new PermissionsPromptsConfig("Power up", "Lists that remind you", "Deals near you",
				notificationMessage != null, false, "Notifications", notificationMessage, "Allow", "Later",
				false, false, "Location", null, "Allow", "Later",
				false, "Always", null, "Allow", "Later", "Allow", "Later",
				true, "Privacy", "http://localhost/privacy", "Terms", "http://localhost/terms", logoImageUri, null, true, 1000L,
				new PermissionsPromptsConfig.ColorConfig(Color.WHITE, Color.BLACK, Color.BLUE, Color.LTGRAY, Color.DKGRAY, Color.GREEN, Color.GRAY, Color.BLACK, Color.BLACK, null));
	}

	@Test
	public void progressAdvancesAsNotificationsAreGranted() {
		TestApp app = (TestApp) RuntimeEnvironment.getApplication();
		// With notifications off and nothing granted, the score starts at 0%.
		shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
		Intent intent = new Intent(app, PermissionsPromptsActivity.class).putExtra("permissionsPromptsConfig", config(null));
		PermissionsPromptsActivity activity = Robolectric.buildActivity(PermissionsPromptsActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TextView percentage = activity.findViewById(R.id.X);
		assertEquals("0%", percentage.getText().toString());
		assertEquals("permisson_screen_shown", app.events.get(0));

		activity.findViewById(R.id.B).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		// The grant and the enabled manager are both set before the result is delivered, and one
		// grant moves the score from 0% to 50%.
		shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals("50%", percentage.getText().toString());
	}

	@Test
	public void theUntitledNotificationExplanationShowsItsMessage() {
		TestApp app = (TestApp) RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
		Intent intent = new Intent(app, PermissionsPromptsActivity.class).putExtra("permissionsPromptsConfig", config("Hear about deals"));
		PermissionsPromptsActivity activity = Robolectric.buildActivity(PermissionsPromptsActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		activity.findViewById(R.id.B).performClick();
		// With a message configured, the click shows the explanation dialog, and idling lets it
		// show before getLatestDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog explanation = ShadowDialog.getLatestDialog();
		assertTrue(explanation.isShowing());
		assertEquals("Hear about deals", ((TextView) explanation.findViewById(R.id.C0)).getText().toString());
	}

	@Test
	public void theConfiguredLogoShowsOverTheWave() throws Exception {
		TestApp app = (TestApp) RuntimeEnvironment.getApplication();
		// Width and height differ, so a swap would fail the assertions below.
		Bitmap logo = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
		// openFileOutput writes into the app's files directory, and the config then names the file
		// by its bare name.
		try (FileOutputStream out = app.openFileOutput("logo.png", Context.MODE_PRIVATE)) {
			logo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent intent = new Intent(app, PermissionsPromptsActivity.class).putExtra("permissionsPromptsConfig", config(null, "logo.png"));
		PermissionsPromptsActivity activity = Robolectric.buildActivity(PermissionsPromptsActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Drawable shown = ((ImageView) activity.findViewById(R.id.S)).getDrawable();
		assertEquals(7, shown.getIntrinsicWidth());
		assertEquals(5, shown.getIntrinsicHeight());
	}

	@Test
	public void recreatingTheScreenCountsOneSessionAndOneShownEvent() {
		TestApp app = (TestApp) RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, PermissionsPromptsActivity.class).putExtra("permissionsPromptsConfig", config(null));
		// recreate destroys and rebuilds the screen; the second creation must add no session and
		// no further shown event.
		Robolectric.buildActivity(PermissionsPromptsActivity.class, intent).setup().recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, StorageHelper.Companion.getSessions(app));
		assertEquals(List.of("permisson_screen_shown"), app.events);
	}

	@Test
	public void remoteConfigSetsTheSkipAndRateUsValues() throws Exception {
		TestApp app = (TestApp) RuntimeEnvironment.getApplication();
		// Firebase must be initialized before getInstance, and the guard avoids initializing it
		// twice when another test in the same JVM already has.
		if (FirebaseApp.getApps(app).isEmpty()) // as the app starts it
			FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("key").setProjectId("local").build());
		FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
		Map<String, Object> defaults = new HashMap<>();
		defaults.put("permission_onboarding_skip_days", 7L);
		defaults.put("permission_onboarding_skip_sessions", 9L);
		defaults.put("rateus_interval_between_show", 3L);
		defaults.put("rateus_total_shows", 2L);
		defaults.put("rateus_enabled", false);
		// setDefaultsAsync completes as a task, so the loop waits up to 300 rounds of about 10 ms
		// each, idling the main looper, before the values are read.
		Task<Void> set = remoteConfig.setDefaultsAsync(defaults);
		for (int i = 0; i < 300 && !set.isComplete(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		// The values are Longs and a Boolean, as remote config serves them, and each one must come
		// back unchanged from StorageHelper.
		PermissionsPromptsActivity.Companion.applyRemoteConfig(app, remoteConfig);
		assertEquals(7L, StorageHelper.Companion.getSkipDays(app));
		assertEquals(9L, StorageHelper.Companion.getSkipSessions(app));
		assertEquals(3L, StorageHelper.Companion.getRateusIntervalBetweenShow(app));
		assertEquals(2L, StorageHelper.Companion.getRateusTotalShows(app));
		assertEquals(false, StorageHelper.Companion.isRateusEnabled(app));
	}
}
