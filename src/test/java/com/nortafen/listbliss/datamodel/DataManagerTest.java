/*
 * Exercises DataManager against the app's SQLite database. It covers creating lists and items, the
 * modification rows they queue for sync, search, rename and status changes, and clearing sent
 * modifications. A second test builds the tables in an in-memory database and calls
 * DevOpenHelper.onUpgrade directly for two version steps. keys turns a modification list into its
 * keys in order, so the queues can be compared as sequences.
 */
package com.nortafen.listbliss.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.daodatamodel.CategoryDao;
import com.nortafen.listbliss.daodatamodel.DaoMaster;
import com.nortafen.listbliss.daodatamodel.LBList;
import com.nortafen.listbliss.daodatamodel.LBListDao;
import com.nortafen.listbliss.daodatamodel.ListItem;
import com.nortafen.listbliss.daodatamodel.ListItemDao;
import com.nortafen.listbliss.daodatamodel.Modifications;
import com.nortafen.listbliss.daodatamodel.PlayerDao;
import com.nortafen.listbliss.daodatamodel.SettingsDao;
import com.nortafen.listbliss.util.LBConstants;
import com.nortafen.listbliss.util.SearchItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lists, items and categories in SQLite, and the changes a sync sends. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
	/**
	 * Takes a raw List and casts each element to Modifications, keeping their order; any other
	 * element type throws ClassCastException.
	 */
	private static List<String> keys(List modifications) {
		List<String> keys = new ArrayList<>();
		for (Object modification : modifications) {
			keys.add(((Modifications) modification).getKey());
		}
		return keys;
	}

	@Test
	public void listsAndItemsAreStoredAndQueueTheirChangesForSync() {
		DataManager dataManager = ListBliss.getLBApplication().getDataManager();
		// nothing is queued for sync before a session
		LBList before = dataManager.createList("Before", "grocery");
		// Without a session in the settings, a new list queues no modification.
		assertEquals(0, dataManager.getListModifications(before.getUuid()).size());

		// Setting the format is how the test opens a session; from here, changes are queued.
		dataManager.getSettings().setFormat("session-1");
		LBList grocery = dataManager.createList("Weekly", "grocery");
		assertTrue(grocery.getDirtyFlag());
		assertEquals("Other", grocery.getDefaultCat().getName());
		// Compared as a sequence, so the order in which creation queues the keys matters too.
		assertEquals(Arrays.asList("name", "status", "listtype"), keys(dataManager.getListModifications(grocery.getUuid())));

		// Not created by the test: asked for, the pantry list comes back named My Pantry with two
		// items.
		LBList pantry = dataManager.getCurrentPantryList();
		assertEquals("My Pantry", pantry.getName());
		assertEquals(2, pantry.getItems().size());

		ListItem milk = dataManager.createItem("Milk", grocery, "list_view", "manual");
		milk.setCategory(grocery.getDefaultCat());
		dataManager.setItemPlacementAndUnit(milk, grocery);
		dataManager.saveItem(milk);
		// queued when created and again when saved
		assertEquals(26, dataManager.getListItemModifications(milk.getUuid()).size());
		assertEquals("of them", dataManager.findItemByUuid(milk.getUuid()).getUnit());

		// Both searches match one list or one item, and each match is read at index 1.
		List<SearchItem> found = dataManager.searchListsAndItems("week");
		assertEquals("Weekly", found.get(1).getTitle());
		found = dataManager.searchListsAndItems("mil");
		assertEquals("Milk", found.get(1).getTitle());

		dataManager.renameList(grocery, "Weekend");
		dataManager.setItemStatus(milk, LBConstants.ITEM_STATUS_CHECKED);
		assertEquals("Weekend", dataManager.findListByUuid(grocery.getUuid()).getName());
		assertEquals(LBConstants.ITEM_STATUS_CHECKED, dataManager.findItemByUuid(milk.getUuid()).getStatus());
		// The status change adds exactly one row to the item's queue (26 to 27); the rename goes
		// to the list's queue, not the item's.
		assertEquals(27, dataManager.getListItemModifications(milk.getUuid()).size());
		// Milk is the only dirty item in the renamed list.
		assertEquals(1, dataManager.getDirtyItemsForList(grocery.getUuid()).size());

		// a sync's reply deletes what was sent
		dataManager.cleanUpSentModifications();
		// All of the item's queued rows are gone, the ones from creation and save included.
		assertEquals(0, dataManager.getListItemModifications(milk.getUuid()).size());
	}

	@Test
	public void upgradeFromOneToTwoKeepsTheDataAndAnyOtherRecreatesTheTables() {
		// create(null) opens an in-memory database apart from the app's own, and createTable with
		// false builds each table without IF NOT EXISTS.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		PlayerDao.createTable(db, false);
		LBListDao.createTable(db, false);
		CategoryDao.createTable(db, false);
		ListItemDao.createTable(db, false);
		SettingsDao.createTable(db, false);
		// A single list row shows whether an upgrade kept the data.
		db.execSQL("INSERT INTO LBLIST (NAME, DEFAULT_CAT_ID, DIRTY_FLAG) VALUES (?, 0, 0)", new Object[] {"Kept"});
		// onUpgrade is called on db directly, so the database name given to the helper is never
		// opened here.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(ListBliss.getLBApplication(), "upgrade-db", null);

		// From 1 to 2 the list row survives, and MODIFICATIONS can be counted at 0, which shows
		// the step created that table empty.
		helper.onUpgrade(db, 1, 2);
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "LBLIST"));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "MODIFICATIONS"));

		// Any other step drops and recreates the tables, so the row is gone.
		helper.onUpgrade(db, 2, 3);
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "LBLIST"));
	}
}
