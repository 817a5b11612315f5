package com.nortafen.appswitcher.sidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortafen.appswitcher.CacheManager;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import appswitcher.AppSwitcherServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

/** The side menu lists the maker's apps from the app-list service, and a tap opens the app or its store page. */
@RunWith(RobolectricTestRunner.class)
// The JDK's TLS for the app's https request and the stand-in: Conscrypt's provider can't serve the stand-in's handshake.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppSwitcherActivityTest {
	private static AppSwitcherServer server;

	@BeforeClass
	public static void startServer() {
		server = AppSwitcherServer.start(0);
		System.setProperty("appswitcher.host", "localhost:" + server.getPort());
	}

	@AfterClass
	public static void stopServer() {
		System.clearProperty("appswitcher.host");
		server.stop();
	}

	@Before
	public void resetSharedList() {
		// The list and the request flag are static and the test classes stay loaded between tests.
		AppSwitcherActivity.apps.clear();
		AppSwitcherActivity.requestInProgress = false;
	}

	private static AppSwitcherActivity start() {
		Context context = RuntimeEnvironment.getApplication();
		return Robolectric.buildActivity(AppSwitcherActivity.class, new Intent(context, AppSwitcherActivity.class)).setup().get();
	}

	/** Runs the main looper (and draws frames of the screen, which move the drawer) until the condition holds. */
	private static void await(View screen, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			screen.draw(canvas);
		}
	}

	private static List<String> labels(GridView grid) {
		List<String> labels = new ArrayList<>();
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			View row = grid.getAdapter().getView(i, null, grid);
			labels.add(((TextView) row.findViewById(R.id.grid_item_label)).getText().toString());
		}
		return labels;
	}

	@Test
	public void listsTheServicesAppsForAndroid() throws Exception {
		AppSwitcherActivity activity = start();
		GridView grid = (GridView) activity.findLeftDrawerViewById(R.id.gridView1);
		View screen = activity.getWindow().getDecorView();

		await(screen, () -> labels(grid).contains("CheckPoints"));
		assertEquals(List.of("CheckPoints", "ListBliss", "Extra Extra"), labels(grid));
		// the icons load from the URLs the service gives (its placeholder is a blue disc)
		await(screen, () -> grid.getChildCount() > 0 && ((ImageView) grid.getChildAt(0).findViewById(R.id.grid_item_image)).getDrawable()
				instanceof BitmapDrawable icon && icon.getBitmap().getPixel(32, 32) == 0xFF1565C0);
		// This app is the current one and shows no install label; the others are not installed.
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.blue_label).getVisibility());
		assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.blue_label).getVisibility());
	}

	@Test
	public void aFreshCacheIsShownWithoutARequest() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		CacheManager.writeCache(context, "[{\"name\":\"Cached\",\"display_name\":\"Cached App\"}]", "appInfo.json");
		context.getSharedPreferences("APPSWITCHER_PREFS", Context.MODE_PRIVATE).edit()
				.putString("appInfoModTime", DateFormat.getDateTimeInstance().format(new java.util.Date())).commit();

		AppSwitcherActivity activity = start();
		GridView grid = (GridView) activity.findLeftDrawerViewById(R.id.gridView1);
		View screen = activity.getWindow().getDecorView();

		await(screen, () -> !labels(grid).isEmpty());
		assertEquals(List.of("Cached App"), labels(grid));
		assertFalse(AppSwitcherActivity.requestInProgress);
	}

	/** Opens the menu with the app-list service unreachable and returns the labels it shows. */
	private static List<String> labelsWithTheServiceClosed() throws Exception {
		System.setProperty("appswitcher.host", "localhost:9");
		ActivityController<AppSwitcherActivity> controller = Robolectric.buildActivity(AppSwitcherActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AppSwitcherActivity.class)).setup();
		try {
			AppSwitcherActivity activity = controller.get();
			GridView grid = (GridView) activity.findLeftDrawerViewById(R.id.gridView1);
			await(activity.getWindow().getDecorView(), () -> !labels(grid).isEmpty());
			// the refresh has gone to the closed port before the next test resets the flag
			await(activity.getWindow().getDecorView(), () -> AppSwitcherActivity.requestInProgress);
			return labels(grid);
		} finally {
			// its receiver would load this test's cache into the shared list on the next test's broadcasts
			controller.destroy();
			System.setProperty("appswitcher.host", "localhost:" + server.getPort());
		}
	}

	@Test
	public void withNoCacheAndNoServiceTheDefaultAppsShowTheirOwnNames() throws Exception {
		assertEquals(List.of("checkpoints", "listbliss", "extra2"), labelsWithTheServiceClosed());
	}

	@Test
	public void aStaleCacheIsShownWhenTheRefreshFails() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		CacheManager.writeCache(context, "[{\"name\":\"Cached\",\"display_name\":\"Cached App\"}]", "appInfo.json");
		context.getSharedPreferences("APPSWITCHER_PREFS", Context.MODE_PRIVATE).edit()
				.putString("appInfoModTime", DateFormat.getDateTimeInstance().format(new java.util.Date(System.currentTimeMillis() - 2 * 60 * 60 * 1000))).commit();
		assertEquals(List.of("Cached App"), labelsWithTheServiceClosed());
	}

	@Test
	public void aTapOpensTheInstalledAppOrTheStorePageAndCloseClosesTheMenu() throws Exception {
		PackageInfo deals = new PackageInfo();
		deals.packageName = "com.example.dealsapp";
		deals.applicationInfo = new android.content.pm.ApplicationInfo();
		deals.applicationInfo.packageName = deals.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(deals);
		AppSwitcherActivity activity = start();
		GridView grid = (GridView) activity.findLeftDrawerViewById(R.id.gridView1);
		View screen = activity.getWindow().getDecorView();
		await(screen, () -> labels(grid).contains("CheckPoints"));

		activity.getPullTab().performClick();
		await(screen, activity::isLeftDrawerOpen);
		grid.performItemClick(null, 2, 0);
		assertEquals("dealsapp://", shadowOf(activity).getNextStartedActivity().getDataString());
		await(screen, () -> !activity.isLeftDrawerOpen());

		activity.getPullTab().performClick();
		await(screen, activity::isLeftDrawerOpen);
		grid.performItemClick(null, 0, 0);
		assertEquals("market://details?id=com.example.checkpoints", shadowOf(activity).getNextStartedActivity().getDataString());
		await(screen, () -> !activity.isLeftDrawerOpen());

		activity.getPullTab().performClick();
		await(screen, activity::isLeftDrawerOpen);
		activity.findLeftDrawerViewById(R.id.close_button).performClick();
		await(screen, () -> !activity.isLeftDrawerOpen());
	}
}
