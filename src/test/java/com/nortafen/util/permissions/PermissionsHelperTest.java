/*
 * Checks the two change detectors of PermissionsHelper on a Robolectric activity.
 * getConsentStateChange reports a permission only in the call after it turns granted, and
 * hasPromptStateChanged reports any change of the notification state, whether it turns on or off.
 * Each call compares against the snapshot the previous call left. So the first call in a test only
 * records the state, and the order of the assertions matters.
 */
package com.nortafen.util.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** On each resume the newly granted permissions are reported once; a prompt-state change counts either way. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsHelperTest {

	@Test
	public void reportsANewGrantOnceAfterTheFirstSnapshot() {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		// Notifications are turned off before the first snapshot and never changed afterwards, so
		// that field stays false in every result of this test.
		shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
		// With no earlier snapshot to compare against, the first call reports no change.
		assertEquals(new StateChanged(false, false, false), PermissionsHelper.Companion.getConsentStateChange(activity));

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		assertEquals(new StateChanged(true, false, false), PermissionsHelper.Companion.getConsentStateChange(activity));
		// Asking again with nothing changed gives all false, because a grant is reported only
		// once.
		assertEquals(new StateChanged(false, false, false), PermissionsHelper.Companion.getConsentStateChange(activity));

		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Losing a permission is not a new grant, so it is reported as no change.
		assertEquals(new StateChanged(false, false, false), PermissionsHelper.Companion.getConsentStateChange(activity));
	}

	@Test
	public void promptStateChangeCountsInEitherDirection() {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		assertFalse(PermissionsHelper.Companion.hasPromptStateChanged(activity)); // first snapshot
		// Turning notifications off after the first snapshot counts as a change, even though it is
		// a loss rather than a grant. The next call compares against the updated snapshot and
		// finds nothing new.
		shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
		assertTrue(PermissionsHelper.Companion.hasPromptStateChanged(activity));
		assertFalse(PermissionsHelper.Companion.hasPromptStateChanged(activity));
	}
}
