/*
 * Drives RateUsManager.showRateUs on a plain activity, with limits of three shows one day apart
 * stored in StorageHelper. show() makes the call, drains the main looper and returns the
 * rateUsDialog fragment, or null when nothing was shown. installedDaysAgo moves the stored
 * fresh_install time back. rate() picks a star and presses the rate button. Five stars open the
 * store listing and two stars open the feedback dialog. Either a five-star rating or submitted
 * feedback marks rate-us completed, and neither dialog survives a recreated activity.
 */
package com.nortafen.util.rateus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.nortafen.listbliss.util.RateUsConfigHelper;
import com.nortafen.util.R;
import com.nortafen.util.TestApp;
import com.nortafen.util.tools.StorageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Rate-us shows once its interval has passed; a high rating opens the store, a low one the feedback form. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RateUsManagerTest {
	private TestApp app;
	private ActivityController<AppCompatActivity> controller;
	private AppCompatActivity activity;

	@Before
	public void setUp() {
		app = (TestApp) RuntimeEnvironment.getApplication();
		// The controller is kept so that a test can recreate the activity.
		controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
		activity = controller.get();
		// what remote config hands on: three shows, one day apart
		StorageHelper.Companion.setRateusTotalShows(app, 3);
		StorageHelper.Companion.setRateusIntervalBetweenShow(app, 1);
	}

	private DialogFragment show() {
		RateUsManager.Companion.showRateUs(activity, activity.getSupportFragmentManager(), app, RateUsConfigHelper.Companion.buildConfig(activity));
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rateUsDialog");
	}

	private void installedDaysAgo(int days) {
		// days * 86_400_000L is the number of milliseconds in the given days, kept as a long; for
		// example, 2 gives 172,800,000 ms. commit writes at once, so the next show() reads the new
		// time.
		app.getSharedPreferences("storage_helper", Context.MODE_PRIVATE).edit()
				.putLong("fresh_install", System.currentTimeMillis() - days * 86_400_000L).commit();
	}

	private void rate(DialogFragment stars, int starId) {
		// A star is chosen first; the rate button then acts on it.
		stars.requireDialog().findViewById(starId).performClick();
		stars.requireDialog().findViewById(R.id.rate_us_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsAfterTheIntervalAndAHighRatingOpensTheStore() {
		assertNull(show()); // the first call marks the install
		assertNull(show()); // within a day of it
		installedDaysAgo(2);
		// Two days back passes the one-day interval, so this call shows the dialog and counts it
		// as the first show.
		DialogFragment stars = show();
		assertNotNull(stars);
		assertEquals(1L, StorageHelper.Companion.getRateusShows(app));

		rate(stars, R.id.rate_us_star_5);
		Intent store = shadowOf(activity).getNextStartedActivity();
		// The data URI is the store listing for this app's package.
		assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
		assertEquals(true, StorageHelper.Companion.isRateusCompleted(app));
		assertNull(show()); // completed: not again
	}

	@Test
	public void aLowRatingOpensTheFeedbackForm() {
		// The first call only marks the install, as in the test above.
		show();
		installedDaysAgo(2);
		rate(show(), R.id.rate_us_star_2);
		// A low rating starts no activity and opens the feedback dialog instead.
		assertNull(shadowOf(activity).getNextStartedActivity());
		DialogFragment feedback = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rateUsFeedbackDialog");
		assertNotNull(feedback);

		((EditText) feedback.requireDialog().findViewById(R.id.feedbackEditText)).setText("more units");
		feedback.requireDialog().findViewById(R.id.feedbackSubmitButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Submitting feedback marks rate-us completed and logs rateus_feedback in TestApp's event
		// list.
		assertEquals(true, StorageHelper.Companion.isRateusCompleted(app));
		assertEquals(true, app.events.contains("rateus_feedback"));
	}

	@Test
	public void recreatedDialogsCloseAtOnce() {
		show();
		installedDaysAgo(2);
		assertNotNull(show());
		// recreate() destroys and rebuilds the activity. Once the looper is drained, the restored
		// rating dialog is gone.
		activity = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("rateUsDialog"));

		StorageHelper.Companion.setRateusLastShown(app, 0L); // the interval has passed again
		rate(show(), R.id.rate_us_star_2);
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("rateUsFeedbackDialog"));
		// The feedback dialog is likewise gone after recreation.
		activity = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("rateUsFeedbackDialog"));
	}
}
