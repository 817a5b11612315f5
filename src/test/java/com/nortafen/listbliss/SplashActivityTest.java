/*
 * Checks the launch path. The manifest must name ListBliss as the application. SplashActivity is
 * built from the package's launch intent with an action extra added, and the check is that it
 * starts Home_Page with that extra passed on. Home_Page is then built from the recorded intent and
 * its two tile titles are read. Last, the test waits for a remote config value and scans the log
 * for invalid-key messages from remote config.
 */
package com.nortafen.listbliss;

import static com.nortafen.m2m.internal.geofence.LocationManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.nortafen.listbliss.app.ListBliss;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import shopping.list.grocery.recipes.coupons.R;

/** The application (with its remote config defaults) and the launcher open the home screen with its grocery and pantry tiles. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void launcherOpensHomeWithItsTiles() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		assertEquals(ListBliss.class, RuntimeEnvironment.getApplication().getClass());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The extra is checked on the next intent to show that the splash forwards it unchanged.
		launch.putExtra("action", 3);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

		// Only recorded by the splash's shadow, so the home screen is built from this intent by
		// hand.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Home_Page.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("action", 0));
		Home_Page home = Robolectric.buildActivity(Home_Page.class, next).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		// Each tile holds its own view with the id title, so the search starts from the tile
		// rather than the activity.
		assertEquals("Grocery List", ((TextView) home.findViewById(R.id.groceryButton).findViewById(R.id.title)).getText().toString());
		assertEquals("Pantry", ((TextView) home.findViewById(R.id.pantryButton).findViewById(R.id.title)).getText().toString());

		// the application's remote config defaults loaded whole
		await("defaults", () -> FirebaseRemoteConfig.getInstance().getLong("rateus_total_shows") == 1L);
		// The awaited value alone does not show that every default parsed, so the remote config
		// log is also scanned.
		assertTrue(ShadowLog.getLogsForTag("FirebaseRemoteConfig").stream().noneMatch(log -> log.msg.contains("invalid key")));
	}
}
