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

import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.daodatamodel.Category;
import com.nortafen.listbliss.daodatamodel.LBList;
import com.nortafen.listbliss.daodatamodel.ListItem;
import com.nortafen.listbliss.daodatamodel.Player;
import com.nortafen.listbliss.datamodel.DataManager;
import com.nortafen.listbliss.util.LBConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import backend.BackendServer;

/** Jobs 4 and 32 against the backend stand-in: the app's init, and sync between two installs of one account. */
@RunWith(RobolectricTestRunner.class)
// the JDK's TLS on both ends: the stand-in's HttpsServer takes no handshake from Conscrypt
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NetworkManagerTest {
	private static BackendServer backend;
	private static String apiHost;

	@BeforeClass
	public static void startBackend() {
		backend = BackendServer.start(0);
		apiHost = System.getProperty("listbliss.api.host");
		System.setProperty("listbliss.api.host", "localhost:" + backend.getPort());
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
		System.setProperty("listbliss.api.host", apiHost);
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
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
		assertEquals(3, ListBliss.getLBApplication().getAppStatusInfo().getBannerSettings().getMinDelay());
	}

	/** An empty database with the account logged in, as a new install has after login. */
	private static void newInstallLoggedIn(DataManager dataManager, NetworkManager networkManager) throws Exception {
		dataManager.resetDatabase();
		dataManager.loadOrCreateSettings();
		Player player = dataManager.loadOrCreatePlayer();
		player.setLogin("ann@example.com");
		player.setPassword("secret");
		networkManager.loginPlayer(player);
		await(() -> dataManager.getSettings().getFormat() != null);
	}

	private static void sync(NetworkManager networkManager, List<String> results) throws Exception {
		int before = results.size();
		networkManager.syncNow();
		await(() -> results.size() > before);
		assertEquals("success", results.get(results.size() - 1));
	}

	@Test
	public void aListReachesASecondInstallThroughSyncAndSoDoesItsDeletion() throws Exception {
		ListBliss app = ListBliss.getLBApplication();
		DataManager dataManager = app.getDataManager();
		NetworkManager networkManager = app.getNetworkManager();
		List<String> results = syncResults();

		Player player = dataManager.getPlayer();
		player.setEmail("ann@example.com");
		player.setPassword("secret");
		player.setOptIn(0);
		networkManager.createAccount(player);
		await(() -> dataManager.getSettings().getFormat() != null && results.size() > 0);

		LBList list = dataManager.createList("Shared", "grocery");
		ListItem milk = dataManager.createItem("Milk", list, "list_view", "manual");
		milk.setCategory(list.getDefaultCat());
		dataManager.deleteItem(milk);
		sync(networkManager, results);

		newInstallLoggedIn(dataManager, networkManager);
		sync(networkManager, results);
		LBList received = dataManager.findListByUuid(list.getUuid());
		assertEquals("Shared", received.getName());
		assertEquals("Milk", dataManager.findItemByUuid(milk.getUuid()).getName());

		dataManager.setListStatus(received, LBConstants.LIST_STATUS_DELETED);
		dataManager.updateList(received, true);
		sync(networkManager, results);

		newInstallLoggedIn(dataManager, networkManager);
		sync(networkManager, results);
		assertNull(dataManager.findListByUuid(list.getUuid()));
	}
}
