/*
 * Checks when the list screen shows a banner and how AdBannerManager schedules the next one. setUp
 * raises the settings page index above the threshold, and openList creates a grocery list and
 * opens GroceryPantryList on its uuid. The first test closes the banner and waits for the
 * EVENT_SHOWBANNER broadcast after shortened delays. The second checks the threshold and the paid
 * flag. The third reads the big-banner delays AdBannerManager logs for two install ages.
 */
package com.nortafen.listbliss.adengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.applovin.mediation.ads.MaxAdView;
import com.nortafen.listbliss.GroceryPantryList;
import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.datamodel.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import shopping.list.grocery.recipes.coupons.R;

/** The list screen's banner unless the account is pro; a closed one is asked for again after its delay. */
@RunWith(RobolectricTestRunner.class)
public class AdBannerManagerTest {
	private ListBliss app;
	private DataManager dataManager;

	@Before
	public void setUp() {
		app = ListBliss.getLBApplication();
		dataManager = app.getDataManager();
		// the app has been started more often than the banner threshold (10 inits)
		dataManager.getSettings().setPageIndex(11);
	}

	/**
	 * Each call creates a new list, so the screen always opens on a uuid that exists.
	 */
	private GroceryPantryList openList() {
		String uuid = dataManager.createList("Party", "grocery").getUuid();
		return Robolectric.buildActivity(GroceryPantryList.class, new Intent().putExtra("list_uuid", uuid)).setup().get();
	}

	@Test
	public void anUnpaidListScreenShowsTheBannerAndAClosedOneIsAskedForAgainAfterItsDelay() throws Exception {
		GroceryPantryList screen = openList();
		ViewGroup container = screen.findViewById(R.id.adView);
		// When ads are shown, the banner view is the container's first child.
		assertTrue(container.getChildAt(0) instanceof MaxAdView);

		// the delays /app/init hands over (seconds): one second at most
		BannerSettings settings = app.getAppStatusInfo().getBannerSettings();
		// Both delays are set to 1 s so the reschedule can land within the 5 s the loop below
		// waits (50 × 100 ms).
		settings.setBaseDelay(1);
		settings.setMinDelay(1);
		List<String> asked = new ArrayList<>();
		// Registered before the close click so the scheduled broadcast is caught; each broadcast's
		// result extra is recorded in order.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				asked.add(intent.getStringExtra("result"));
			}
		}, new IntentFilter("EVENT_SHOWBANNER"));

		// the banner's close button: the banner goes and the next one is scheduled
		screen.findViewById(R.id.closeAdView).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.bannerAdView).getVisibility());
		// The ready flag drops on close and must be back once the banner is asked for again.
		assertFalse(AdBannerManager.regularBannerReady);
		// The delay runs off the main thread, so the loop sleeps and idles the main looper until a
		// broadcast arrives.
		for (int i = 0; i < 50 && asked.isEmpty(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Exactly one request, and of the regular banner kind.
		assertEquals("[REGULAR_BANNER]", asked.toString());
		assertTrue(AdBannerManager.regularBannerReady);
	}

	@Test
	public void aProAccountOrTooFewInitsGetNoBanner() {
		// 10 is at the threshold, not above it, so no banner.
		dataManager.getSettings().setPageIndex(10);
		assertFalse(AdBannerManager.shouldShowBanner());

		dataManager.getSettings().setPageIndex(11);
		// paid, set by the test alone
		dataManager.setFlagTwo(true);
		assertFalse(AdBannerManager.shouldShowBanner());
		// The paid account's list screen adds nothing to the banner container.
		assertEquals(0, ((ViewGroup) openList().findViewById(R.id.adView)).getChildCount());
	}

	@Test
	public void theDelayShrinksWithTheDaysSinceInstallDownToItsMinimum() throws Exception {
		android.content.pm.PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// Ten days and a minute ago, so the install counts as 10 whole days; the delay logged for
		// it is 249000 ms.
		info.firstInstallTime = System.currentTimeMillis() - java.util.concurrent.TimeUnit.DAYS.toMillis(10) - 60000;
		// defaults: 300 s, less 5 s a day, at least 120 s
		AdBannerManager.scheduleBigBanner();
		// 40 days: 300 − 5 × 40 = 100 s, below the 120 s floor, so 120000 ms is logged.
		info.firstInstallTime = System.currentTimeMillis() - java.util.concurrent.TimeUnit.DAYS.toMillis(40);
		AdBannerManager.scheduleBigBanner();
		// Stops the timer the scheduling started, so no big banner fires later in the test's JVM.
		AdBannerManager.bigBannerTimer.cancel();
		List<String> delays = new ArrayList<>();
		for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("LISTBLISS")) {
			// The prefix is 25 characters long, so only the delay in milliseconds is kept.
			if (item.msg.startsWith("current Big Banner Delay ")) delays.add(item.msg.substring(25));
		}
		assertEquals("[249000, 120000]", delays.toString());
	}
}
