/*
 * Tests PrivacyCenterActivity, built through createIntent with one privacy resource. setUp grants
 * the camera and turns notifications off. The tests cover the permission switches, opening a link
 * in a WebViewFragment, and deleting the account through the app. On that path TestApp receives
 * the SHA-1 of the password, and the app's answer comes back through sendDeleteResult. Dialogs are
 * driven by confirmLatestDialog, which clicks the positive button of the newest AlertDialog and
 * then drains the main looper.
 */
package com.nortafen.util.privacycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nortafen.listbliss.util.PrivacyCenterConfigHelper;
import com.nortafen.util.R;
import com.nortafen.util.TestApp;
import com.nortafen.util.webview.WebViewFragment;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The privacy center shows and changes the permissions, opens its links, and deletes the account through the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PrivacyCenterActivityTest {
	private TestApp app;
	/**
	 * The controller is kept so tests can deliver a new intent to the activity or destroy it.
	 */
	private ActivityController<PrivacyCenterActivity> controller;
	private PrivacyCenterActivity activity;

	@Before
	public void setUp() {
		app = (TestApp) RuntimeEnvironment.getApplication();
		// Notifications off, camera granted and location left ungranted give the three switches
		// the distinct states the first test checks.
		shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		AppCompatActivity settings = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		PrivacyResource[] resources = {new PrivacyResource("Privacy Policy", "http://localhost/privacy/")};
		// The bypass type privacyCenterDeletePassword sends the delete through the app rather than
		// to a delete URL. That is why the last two arguments (the delete URL and its query
		// parameters, which the direct-delete test passes) can stay null.
		Intent intent = PrivacyCenterActivity.Companion.createIntent(PrivacyCenterConfigHelper.Companion.buildConfig(settings, "privacyCenterDeletePassword"),
				resources, settings, true, null, null);
		controller = Robolectric.buildActivity(PrivacyCenterActivity.class, intent).setup();
		activity = controller.get();
		// Drains the work posted during setup so the views are settled before a test reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void confirmLatestDialog() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Draining after the click runs whatever the click posts, such as the next dialog, before
		// the caller looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsThePermissionStatesAndATogglePromptsForThePermission() {
		SwitchCompat location = activity.findViewById(R.id.location_switch);
		assertFalse(location.isChecked());
		// Because location is not granted, its switch is off and the location_update view is
		// shown.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.location_update).getVisibility());
		assertTrue(((SwitchCompat) activity.findViewById(R.id.camera_switch)).isChecked());
		assertFalse(((SwitchCompat) activity.findViewById(R.id.notification_switch)).isChecked());

		location.performClick(); // the explanation first, then the system request
		confirmLatestDialog();
		// Confirming the explanation dialog leads to the system request for fine location.
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

		((SwitchCompat) activity.findViewById(R.id.camera_switch)).performClick(); // turning off goes to the settings
		// Turning off a permission that is already granted ends, after its dialog, in the system's
		// app details settings rather than in a permission request.
		confirmLatestDialog();
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void aLinkOpensInTheWebView() {
		RecyclerView list = activity.findViewById(R.id.privacy_resources_recycler_view);
		// The list is measured and laid out by hand so that row 0 has a view holder to click.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 1000);
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The link opens in a WebViewFragment inside the activity, and the opening is logged in
		// TestApp's event list.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.l0) instanceof WebViewFragment);
		assertTrue(app.events.contains("privacy_resource_opened"));
	}

	@Test
	public void deleteThroughTheAppHandsOnTheHashedPasswordAndReportsTheResult() throws Exception {
		// Deleting takes two confirmations: a warning, then a password dialog whose a0 field holds
		// the typed text.
		activity.findViewById(R.id.delete_layout).performClick();
		confirmLatestDialog(); // the warning
		AlertDialog password = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) password.findViewById(R.id.a0)).setText("secret1");
		confirmLatestDialog();
		// Expected value: the SHA-1 of the UTF-8 password as 40 lower-case hex digits. %040x puts
		// back the leading zeros that BigInteger's hex form drops.
		String sha1 = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest("secret1".getBytes("UTF-8"))));
		assertEquals(sha1, app.validatedDelete);

		// the app's answer to its delete request
		PrivacyCenterActivity.Companion.sendDeleteResult(app, "privacyCenterDeleteSuccess", null, null);
		// sendDeleteResult starts the center with the result. Handing that started intent to the
		// running activity as a new intent stands in for the system routing it there.
		controller.newIntent(shadowOf(app).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle();
		confirmLatestDialog();
		// Confirming the result dialog finishes the center with RESULT_OK and privacyCenterResult
		// set to true for the settings screen.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("privacyCenterResult", false));
	}

	@Test
	public void aDeleteResultWithTheCenterClosedOpensIt() {
		// With the center destroyed, the intent that sendDeleteResult starts builds a fresh one,
		// which stays open instead of finishing.
		controller.pause().stop().destroy();
		PrivacyCenterActivity.Companion.sendDeleteResult(app, "privacyCenterDeleteFailure", "Try again later", "500");
		PrivacyCenterActivity opened = Robolectric.buildActivity(PrivacyCenterActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertFalse(opened.isFinishing());
	}
}
