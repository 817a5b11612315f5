/*
 * Exercises NetworkManager against the TestBackend HTTPS server: the init the application starts
 * by itself, a logged-out heartbeat and product lookup, list sync between two installs of one
 * account, share-link tokens, and a sync while the backend can't be reached. Results are read from
 * local broadcasts of sync, share and product requests and from LISTBLISS log lines, polled with
 * TestBackend.await. A second install is simulated on the same process by resetting the database
 * and logging in again, so the list data can only come back through the server.
 */
package com.nortafen.listbliss.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nortafen.listbliss.Home_Page;
import com.nortafen.listbliss.TestBackend;
import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.daodatamodel.Category;
import com.nortafen.listbliss.daodatamodel.LBList;
import com.nortafen.listbliss.daodatamodel.ListItem;
import com.nortafen.listbliss.daodatamodel.Player;
import com.nortafen.listbliss.datamodel.DataManager;
import com.nortafen.listbliss.util.LBCacheManager;
import com.nortafen.listbliss.util.LBConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;


/** Against the backend stand-in: the app's init, and sync between two installs of one account. */
@RunWith(RobolectricTestRunner.class)
// the JDK's TLS on both ends: the stand-in's HttpsServer takes no handshake from Conscrypt
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NetworkManagerTest {
	@BeforeClass
	public static void startBackend() {
		TestBackend.start();
	}

	@AfterClass
	public static void stopBackend() {
		TestBackend.stop();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		TestBackend.await(condition);
	}

	private static List<String> syncResults() {
		List<String> results = new ArrayList<>();
		LocalBroadcastManager.getInstance(ListBliss.getLBApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				results.add(intent.getStringExtra("result"));
			}
		}, new IntentFilter("SyncRequestCompleted"));
		return results;
	}

	/**
	 * getMasterCategories returns plain objects, so each is cast to Category to take its name.
	 */
	private static List<String> masterCategoryNames(DataManager dataManager) {
		List<String> names = new ArrayList<>();
		for (Object category : dataManager.getMasterCategories()) {
			names.add(((Category) category).getName());
		}
		return names;
	}

	@Test
	public void initStoresTheServersSettingsAndUnpaidFlags() throws Exception {
		DataManager dataManager = ListBliss.getLBApplication().getDataManager();
		// the application starts the init itself; its answer replaces the master categories
		await(() -> masterCategoryNames(dataManager).contains("Produce"));
		assertEquals(1, (int) dataManager.getSettings().getPageIndex());
		assertFalse(dataManager.isFlagOneSet());
		assertFalse(dataManager.isFlagTwoSet());
		// The init's answer also sets page index 1, both unpaid flags to false, and a banner
		// minimum delay of 3.
		assertEquals(3, ListBliss.getLBApplication().getAppStatusInfo().getBannerSettings().getMinDelay());
		// the init's follow-up fetches fill the auto-complete and share-template caches
		await(() -> LBCacheManager.readCachedFile("AutoCompleteItems.json") != null
				&& LBCacheManager.readCachedFile("ShareEmailTemplate.json") != null);
		// Once the auto-complete file is cached, "milk" must be among the loaded entries.
		assertTrue(dataManager.getAutoCompleteItems().containsKey("milk"));
	}

	@Test
	public void loggedOutTheSyncTimerSendsAHeartbeatAndProductIdsFetchTheirProducts() throws Exception {
		DataManager dataManager = ListBliss.getLBApplication().getDataManager();
		NetworkManager networkManager = ListBliss.getLBApplication().getNetworkManager();
		// No session is stored, so the app is logged out and the sync timer sends only a
		// heartbeat, whose logged result contains server_dtime.
		assertNull(dataManager.getSettings().getFormat());
		networkManager.startSync();
		await(() -> ShadowLog.getLogsForTag("LISTBLISS").stream().anyMatch(l -> l.msg.startsWith("results ") && l.msg.contains("server_dtime")));

		List<String> products = new ArrayList<>();
		LocalBroadcastManager.getInstance(ListBliss.getLBApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				products.add(intent.getStringExtra("result") + " " + intent.getStringExtra("item"));
			}
		}, new IntentFilter("ProductRequestCompleted"));
		// Two ids in one comma-separated call give one broadcast: the known id yields the product
		// name and the unknown one "not found".
		networkManager.fetchProducts("100000000011,999");
		await(() -> !products.isEmpty());
		assertTrue(products.get(0), products.get(0).startsWith("success ") && products.get(0).contains("Whole Milk 1 gal")
				&& products.get(0).contains("not found"));
	}

	/** An empty database with the account logged in, as a new install has after login. */
	private static void newInstallLoggedIn(DataManager dataManager, NetworkManager networkManager, String login) throws Exception {
		// Resetting drops all local lists and settings; the new settings and player are then
		// logged in with the same login and the password "secret" that the account was created
		// with.
		dataManager.resetDatabase();
		dataManager.loadOrCreateSettings();
		Player player = dataManager.loadOrCreatePlayer();
		player.setLogin(login);
		player.setPassword("secret");
		networkManager.loginPlayer(player);
		// The login has finished once a session is stored in the settings.
		await(() -> dataManager.getSettings().getFormat() != null);
	}

	private static void sync(NetworkManager networkManager, List<String> results) throws Exception {
		// The size is taken before syncNow so only this sync's broadcast ends the wait, and that
		// last result must be "success".
		int before = results.size();
		networkManager.syncNow();
		await(() -> results.size() > before);
		assertEquals("success", results.get(results.size() - 1));
	}

	/** A new account (login) whose list "Shared" with the item "Milk" has been synced. */
	private static LBList syncedListOfNewAccount(DataManager dataManager, NetworkManager networkManager, List<String> results, String login) throws Exception {
		Player player = dataManager.getPlayer();
		player.setEmail(login);
		player.setPassword("secret");
		player.setOptIn(0);
		networkManager.createAccount(player);
		// Waits for the account's session and for at least one sync result after the account was
		// created.
		await(() -> dataManager.getSettings().getFormat() != null && results.size() > 0);

		LBList list = dataManager.createList("Shared", "grocery");
		ListItem milk = dataManager.createItem("Milk", list, "list_view", "manual");
		// The item gets the list's default category before saving, and the sync then uploads list
		// and item together.
		milk.setCategory(list.getDefaultCat());
		dataManager.saveItem(milk);
		sync(networkManager, results);
		return list;
	}

	@Test
	public void aListReachesASecondInstallThroughSyncAndSoDoesItsDeletion() throws Exception {
		ListBliss app = ListBliss.getLBApplication();
		DataManager dataManager = app.getDataManager();
		NetworkManager networkManager = app.getNetworkManager();
		List<String> results = syncResults();
		LBList list = syncedListOfNewAccount(dataManager, networkManager, results, "ann@example.com");

		newInstallLoggedIn(dataManager, networkManager, "ann@example.com");
		// On the fresh install only this sync can bring the list back, so finding it by uuid with
		// its item shows it went through the server.
		sync(networkManager, results);
		LBList received = dataManager.findListByUuid(list.getUuid());
		assertEquals("Shared", received.getName());
		assertEquals("Milk", ((ListItem) dataManager.getAllItemsOfLists().get(0)).getName());

		dataManager.setListStatus(received, LBConstants.LIST_STATUS_DELETED);
		// Marking the list deleted and saving it flags it for upload; the following sync sends the
		// deletion.
		dataManager.updateList(received, true);
		sync(networkManager, results);

		newInstallLoggedIn(dataManager, networkManager, "ann@example.com");
		sync(networkManager, results);
		// A third install no longer receives the list, since the server now holds it as deleted.
		assertNull(dataManager.findListByUuid(list.getUuid()));
	}

	@Test
	public void aShareLinksTokenOpensTheSharedListAndAnUnknownTokenIsRefused() throws Exception {
		// Needed here because a Home_Page is opened, which plays sounds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ListBliss app = ListBliss.getLBApplication();
		DataManager dataManager = app.getDataManager();
		LBList list = syncedListOfNewAccount(dataManager, app.getNetworkManager(), syncResults(), "bob@example.com");
		List<String> shared = new ArrayList<>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				shared.add(intent.getStringExtra("results"));
			}
		}, new IntentFilter("ShareRequestCompleted"));
		app.getNetworkManager().shareList(list.getUuid());
		await(() -> shared.size() == 1);
		String token = new JSONObject(shared.get(0)).getString("token_uuid");

		Intent link = new Intent(app, Home_Page.class).putExtra("token", token);
		Home_Page home = Robolectric.buildActivity(Home_Page.class, link).setup().get();
		// The list appears only after home has fetched it by token from the server.
		await(() -> home.currentList != null);
		assertEquals("Shared", home.currentList.getName());

		// An unknown token makes the server refuse, so home shows the "Problem getting list"
		// dialog and sets no current list.
		Home_Page refused = Robolectric.buildActivity(Home_Page.class, new Intent(app, Home_Page.class).putExtra("token", "no-such-token")).setup().get();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Problem getting list", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(refused.currentList);
	}

	@Test
	public void theBackendDownGivesTheFailureAndTheAppKeepsItsData() throws Exception {
		DataManager dataManager = ListBliss.getLBApplication().getDataManager();
		List<String> results = syncResults();
		// A session value is set directly so the sync runs as if logged in, without any account on
		// the server.
		dataManager.getSettings().setFormat("session-1");
		LBList list = dataManager.createList("Offline", "grocery");
		// The API host now points at a port where the backend isn't listening, so the sync cannot
		// connect.
		System.setProperty("listbliss.api.host", "localhost:9");
		try {
			int before = results.size();
			ListBliss.getLBApplication().getNetworkManager().syncNow();
			await(() -> results.size() > before);
			assertEquals("failure", results.get(results.size() - 1));
		} finally {
			// Restored in finally so later tests reach the backend again even if an assertion
			// failed.
			System.setProperty("listbliss.api.host", "localhost:" + TestBackend.port());
		}
		assertEquals("Offline", dataManager.findListByUuid(list.getUuid()).getName());
		// The list is still there with its dirty flag set, so it stays marked for upload on a
		// later sync.
		assertTrue(dataManager.findListByUuid(list.getUuid()).getDirtyFlag());
	}
}
