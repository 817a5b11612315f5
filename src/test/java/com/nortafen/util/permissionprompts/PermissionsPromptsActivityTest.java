package com.nortafen.util.permissionprompts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.nortafen.util.R;
import com.nortafen.util.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Job 42: the permission prompts screen advances its score as permissions are granted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PermissionsPromptsActivityTest {

	@Test
	public void progressAdvancesAsNotificationsAreGranted() {
		TestApp app = (TestApp) RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
		PermissionsPromptsConfig config = new PermissionsPromptsConfig("Power up", "Lists that remind you", "Deals near you",
				false, false, "Notifications", null, "Allow", "Later",
				false, false, "Location", null, "Allow", "Later",
				false, "Always", null, "Allow", "Later", "Allow", "Later",
				true, "Privacy", "http://localhost/privacy", "Terms", "http://localhost/terms", null, null, true, 1000L,
				new PermissionsPromptsConfig.ColorConfig(Color.WHITE, Color.BLACK, Color.BLUE, Color.LTGRAY, Color.DKGRAY, Color.GREEN, Color.GRAY, Color.BLACK, Color.BLACK, null));
		Intent intent = new Intent(app, PermissionsPromptsActivity.class).putExtra("permissionsPromptsConfig", config);
		PermissionsPromptsActivity activity = Robolectric.buildActivity(PermissionsPromptsActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TextView percentage = activity.findViewById(R.id.X);
		assertEquals("0%", percentage.getText().toString());
		assertEquals("permisson_screen_shown", app.events.get(0));

		activity.findViewById(R.id.B).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals("50%", percentage.getText().toString());
	}
}
