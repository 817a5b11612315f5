/*
 * Robolectric tests that take the home, list, item-details, popup, category and list-details
 * screens through their intents, clicks and results, and check what ends up in the DataManager and
 * in analytics. Each test starts from Home_Page or from a link intent and builds every next
 * activity from the intent the previous one started. Results are handed back with receiveResult,
 * because Robolectric does not carry them between activities by itself. The helpers find adapter
 * rows by type and name and look up items in an LBList by name. After clicks, the main looper's
 * clock is advanced by hand so delayed work runs.
 */
package com.nortafen.listbliss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.mobeta.android.dslv.DragSortListView;
import com.nortafen.listbliss.analytics.MixpanelEvents;
import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.util.LBUtil;
import com.nortafen.listbliss.daodatamodel.Category;
import com.nortafen.listbliss.daodatamodel.LBList;
import com.nortafen.listbliss.daodatamodel.ListItem;
import com.nortafen.listbliss.datamodel.DataManager;
import com.nortafen.listbliss.datamodel.GPListItemModel;
import com.nortafen.listbliss.util.LBCacheManager;
import com.nortafen.listbliss.util.LBConstants;
import com.urbanairship.UAirship;
import com.urbanairship.analytics.CustomEvent;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import shopping.list.grocery.recipes.coupons.R;

/** The lists and items screens, opened from the home screen as a user goes. */
@RunWith(RobolectricTestRunner.class)
// the sync the screens schedule goes to the backend stand-in over the JDK's TLS
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GroceryPantryListTest {
	/**
	 * Started once for the class, because the screens schedule syncs and init fetches against it.
	 */
	@BeforeClass
	public static void startBackend() {
		TestBackend.start();
	}

	@AfterClass
	public static void stopBackend() {
		TestBackend.stop();
	}

	/**
	 * Advances the main looper's clock by millis and runs every posted or delayed task that falls
	 * due within that time.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * The application's DataManager, shared by every screen, which the tests read to check what
	 * was saved.
	 */
	private static DataManager data() {
		return ListBliss.getLBApplication().getDataManager();
	}

	private static Home_Page home(Intent intent) {
		// Gives every media source a 300 ms duration and no preparation delay, so that any player
		// the home screen sets up is accepted by Robolectric's shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// home's 500 ms tutorial timer would otherwise put the tutorial among the screens the taps start
		LBUtil.markTutorialShown(ListBliss.getLBApplication());
		Home_Page home = Robolectric.buildActivity(Home_Page.class, intent).setup().get();
		// Lets the work that home posted during setup run before the caller taps anything.
		idle(100);
		return home;
	}

	/** Taps a home tile and opens the screen it starts. */
	private static GroceryPantryList openFromHome(int tile) {
		Home_Page home = home(new Intent());
		home.findViewById(tile).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(GroceryPantryList.class.getName(), next.getComponent().getClassName());
		return start(GroceryPantryList.class, next);
	}

	/**
	 * Builds any activity from its intent through create, start and resume, then lets 100 ms of
	 * posted work run.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle(100);
		return activity;
	}

	/**
	 * Returns the first adapter position whose row has the given type and whose item or category
	 * has exactly the given name; a null name matches the first row of that type, and -1 means no
	 * match. For example, rowOf(screen, 0, "Bread") finds Bread's item row, while rowOf(screen, 6,
	 * null) finds the row that holds the footer's uncheck, delete and move buttons.
	 */
	private static int rowOf(GroceryPantryList screen, int type, String name) {
		for (int i = 0; i < screen.listView.getAdapter().getCount(); i++) {
			GPListItemModel row = (GPListItemModel) screen.listView.getAdapter().getItem(i);
			if (row.getType() == type && (name == null || (row.getItem() != null && name.equals(row.getItem().getName()))
					|| (row.getCategory() != null && name.equals(row.getCategory().getName())))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Builds a fresh row view for the position; clicks on its children reach the handlers that the
	 * adapter bound when it made the row.
	 */
	private static View rowView(GroceryPantryList screen, int position) {
		return screen.listView.getAdapter().getView(position, null, screen.listView);
	}

	/**
	 * Calls resetItems before reading the list's items, because the screens change items between
	 * lookups. The match ignores case and returns the first hit whatever its status, so deleted
	 * items are still found; it returns null when no item matches.
	 */
	private static ListItem item(LBList list, String name) {
		list.resetItems();
		for (ListItem item : (List<ListItem>) list.getItems()) {
			if (item.getName().equalsIgnoreCase(name)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Goes through the same editor action that the keyboard's done key fires, after filling the
	 * search box.
	 */
	private static void typeAndDone(GroceryPantryList screen, String text) {
		screen.searchBoxText.setText(text);
		screen.searchBoxText.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	@Test
	public void groceryTileOpensTheGroceryListAndTypingAddsAnItemWithAutoComplete() throws Exception {
		// the entries the backend's auto-complete hands the app at start
		TestBackend.await(() -> LBCacheManager.readCachedFile("AutoCompleteItems.json") != null);
		// openFromHome waits on nothing, so the cached auto-complete file has to be present before
		// the screen opens.
		GroceryPantryList screen = openFromHome(R.id.groceryButton);
		assertEquals("Grocery List", ((Button) screen.findViewById(R.id.listmenu_button_id)).getText().toString());

		screen.findViewById(R.id.add_button).performClick();
		// Gives the search box's activation 1000 ms of looper time to finish.
		idle(1000);
		assertTrue(screen.searchActive);
		// no name holds "fruit": a keyword of a suggested search brings its entry
		screen.searchBoxText.setText("fruit");
		ListView suggestions = screen.findViewById(R.id.searchMenuList);
		assertEquals(1, suggestions.getAdapter().getCount());
		// Picking the only suggestion adds its item to the current grocery list.
		suggestions.performItemClick(null, 0, 0);

		ListItem bananas = item(data().getCurrentGroceryList(), "Bananas");
		assertEquals("Produce", bananas.getCategory().getName());
		// The result must be above 0 because position 0 holds a different row ahead of Bananas.
		assertTrue(rowOf(screen, 0, "Bananas") > 0);

		// the IME's done key adds what was typed; the same name again is refused
		typeAndDone(screen, "Candles");
		// The second name differs only in case and is refused, so the list ends with two items:
		// Bananas and Candles.
		typeAndDone(screen, "candles");
		LBList list = data().getCurrentGroceryList();
		assertEquals("Other", item(list, "Candles").getCategory().getName());
		list.resetItems();
		assertEquals(2, list.getItems().size());

		// Airship holds an event of each item added, and the counts
		UAirship[] airship = new UAirship[1];
		// UAirship.shared hands over the instance through a callback; the one-element array
		// carries it out of the lambda, and the idle below lets the callback run.
		UAirship.shared(ready -> airship[0] = ready);
		idle(100);
		List<CustomEvent> events = airship[0].getAnalytics().getEvents();
		// The most recent event recorded is the one for the last item added.
		CustomEvent added = events.get(events.size() - 1);
		assertEquals("item_added", added.getEventName());
		assertEquals("Candles", added.getProperties().get("item_name"));
		assertEquals(list.getName(), added.getProperties().get("list_name"));
		assertEquals("list_view", added.getProperties().get("source"));
		// The contact attributes must match the counts that the data manager gives right now.
		assertEquals(data().countCheckedItems(), airship[0].getContact().getAttributes().get("item_count"));
		assertEquals(data().getAllActiveLists().size(), airship[0].getContact().getAttributes().get("list_count"));
	}

	@Test
	public void theShareButtonSendsTheTemplateWithTheListsNameAndActiveItems() throws Exception {
		// logged in, with the template the app's init fetched from the backend
		data().getSettings().setFormat("session-1");
		// The share text comes from the cached template, so the test waits until the init has
		// written it.
		TestBackend.await(() -> LBCacheManager.readCachedFile("ShareEmailTemplate.json") != null);
		GroceryPantryList screen = openFromHome(R.id.groceryButton);
		typeAndDone(screen, "Eggs");
		typeAndDone(screen, "Bread");
		rowView(screen, rowOf(screen, 0, "Bread")).findViewById(R.id.gListItemCheckBox).performClick();
		// A check takes effect only after some looper time, so 500 ms pass before sharing.
		idle(500);

		screen.findViewById(R.id.share_button).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The text is the template's header, the list's name, and then only the unchecked items;
		// Bread is checked and left out.
		assertEquals("Here is my shopping list:\n\n" + data().getCurrentGroceryList().getName() + "\nEggs", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aNameLinkAddsTheItemWithItsCachedCategory() {
		// Seeds the auto-complete cache, which supplies categories for names that arrive through a
		// link.
		LBCacheManager.writeCache("{\"items\":[{\"name\":\"Bread\",\"category_name\":\"Bakery\"}]}", "AutoCompleteItems.json");
		LBList list = data().createList("Party", "grocery");
		// action 1 with a list_uuid makes home start the list screen for that list.
		Home_Page home = home(new Intent().putExtra("action", 1).putExtra("list_uuid", list.getUuid()));
		Intent next = shadowOf(home).getNextStartedActivity();
		// The lower-case "bread" matches the cached entry regardless of case, so the item gets the
		// category Bakery.
		start(GroceryPantryList.class, next.putExtra("name", "bread"));
		assertEquals("Bakery", item(list, "Bread").getCategory().getName());

		// Copies the intent so that a second screen opens for the same list; the percent-encoded
		// name is added as "Paper Towels".
		start(GroceryPantryList.class, new Intent(next).putExtra("name", "Paper%20Towels"));
		assertNotNull(item(list, "Paper Towels"));
	}

	@Test
	public void checkingEveryItemCompletesTheListAndTheFooterDeletesOrUnchecksPurchased() throws Exception {
		// this application's analytics, offline: Mixpanel keeps its events queued
		MixpanelEvents.forgetService();
		// With no active network, Mixpanel keeps its events queued, which lets
		// MixpanelEvents.await read them back from the app.
		shadowOf(ListBliss.getLBApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		GroceryPantryList screen = openFromHome(R.id.groceryButton);
		typeAndDone(screen, "Apples");
		typeAndDone(screen, "Pears");
		for (String name : new String[]{"Apples", "Pears"}) {
			rowView(screen, rowOf(screen, 0, name)).findViewById(R.id.gListItemCheckBox).performClick();
			// Each check needs 500 ms of looper time before it takes effect.
			idle(500);
		}
		LBList list = data().getCurrentGroceryList();
		assertEquals(LBConstants.ITEM_STATUS_CHECKED, item(list, "Apples").getStatus());
		// Once every item is checked, the screen starts the completed-items animation.
		Intent completed = shadowOf(screen).getNextStartedActivity();
		assertEquals(CompletedAnimationActivity.class.getName(), completed.getComponent().getClassName());

		// the check reached the analytics with the item, its list and the list's type
		JSONObject checked = MixpanelEvents.await(ListBliss.getLBApplication(), "list_item_completed");
		assertEquals("Apples", checked.getString("list_item_name"));
		assertEquals(list.getName(), checked.getString("list_name"));
		assertEquals("grocery", checked.getString("list_type"));

		// The footer's uncheck button returns all checked items to active, so Pears is listed
		// again as a type 0 row.
		rowView(screen, rowOf(screen, 6, null)).findViewById(R.id.unCheckItemsBg).performClick();
		assertEquals(LBConstants.ITEM_STATUS_ACTIVE, item(list, "Apples").getStatus());
		assertTrue(rowOf(screen, 0, "Pears") > 0);

		rowView(screen, rowOf(screen, 0, "Pears")).findViewById(R.id.gListItemCheckBox).performClick();
		idle(500);
		// The footer's delete button deletes only checked items: Pears becomes deleted and leaves
		// the list, while Apples, unchecked above, stays active.
		rowView(screen, rowOf(screen, 6, null)).findViewById(R.id.deleteButtonBg).performClick();
		assertEquals(LBConstants.ITEM_STATUS_DELETED, item(list, "Pears").getStatus());
		assertEquals(-1, rowOf(screen, 3, "Pears"));
		assertEquals(LBConstants.ITEM_STATUS_ACTIVE, item(list, "Apples").getStatus());
	}

	@Test
	public void draggingAnItemAndACategoryStoresTheNewOrder() throws Exception {
		// the pantry list reached from the grocery list's menu: the drop follows the type of the list shown
		LBList pantry = data().getCurrentPantryList();
		GroceryPantryList screen = openFromHome(R.id.groceryButton);
		screen.findViewById(R.id.listmenu_button_id).performClick();
		ListView menu = screen.findViewById(R.id.searchMenuList);
		// Picking the pantry list's name in the list menu switches the screen to that list, so the
		// drops below act on pantry rows.
		menu.performItemClick(null, indexOf(menu, pantry.getName()), 0);
		assertEquals(pantry.getName(), ((Button) screen.findViewById(R.id.listmenu_button_id)).getText().toString());
		DragSortListView view = screen.findViewById(R.id.list);
		// DragSortListView keeps its drop listener in a private field; calling it directly stands
		// in for a finger drag.
		Field field = DragSortListView.class.getDeclaredField("mDropListener");
		field.setAccessible(true);
		DragSortListView.DropListener drop = (DragSortListView.DropListener) field.get(view);

		// The first and last category header rows, with type 1.
		int first = rowOf(screen, 1, null);
		int last = -1;
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			if (((GPListItemModel) view.getAdapter().getItem(i)).getType() == 1) {
				last = i;
			}
		}
		String lastCategory = ((GPListItemModel) view.getAdapter().getItem(last)).getCategory().getName();
		// the last category dropped onto the first header moves before it
		drop.drop(last, first);
		// This holds only with at least two categories, so the move above really changed the
		// order.
		assertTrue(first < last);
		assertEquals(first, rowOf(screen, 1, lastCategory));

		// Works out which of the two pantry items, both rows of type 2, is currently higher, so
		// the drop below always goes upward.
		String upper = rowOf(screen, 2, "Ketchup") < rowOf(screen, 2, "Salt") ? "Ketchup" : "Salt";
		String lower = upper.equals("Ketchup") ? "Salt" : "Ketchup";
		// the lower item dropped onto the upper one lands before it, in its category
		drop.drop(rowOf(screen, 2, lower), rowOf(screen, 2, upper));
		LBList list = data().getCurrentPantryList();
		// The moved item takes on the category of the row it was dropped on.
		assertEquals(item(list, upper).getCategory(), item(list, lower).getCategory());
		assertTrue(rowOf(screen, 2, lower) < rowOf(screen, 2, upper));
	}

	/**
	 * Matches with equals, since these menus hold plain names; returns -1 when none matches.
	 */
	private static int indexOf(ListView list, String value) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (value.equals(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void editingAnItemSavesNameQuantityUnitPriceNoteAndCategoryAndDeletesIt() {
		GroceryPantryList screen = openFromHome(R.id.groceryButton);
		typeAndDone(screen, "Rice");
		// Creates the category on the current grocery list, so the category popup has a Grains
		// entry to pick.
		data().findOrCreateCategory(data().getCurrentGroceryList(), "Grains");
		screen.listView.performItemClick(null, rowOf(screen, 0, "Rice"), 0);
		Intent detailsIntent = shadowOf(screen).getNextStartedActivity();
		assertEquals(ListItemDetails.class.getName(), detailsIntent.getComponent().getClassName());
		// Keeps the controller so the details screen can be paused and resumed after the popups.
		ActivityController<ListItemDetails> controller = Robolectric.buildActivity(ListItemDetails.class, detailsIntent).setup();
		ListItemDetails details = controller.get();
		// no sponsor ad: its frame stays hidden
		assertEquals(View.GONE, details.findViewById(R.id.sponsorFrameBody).getVisibility());

		details.unitButton.performClick();
		PopUpActivity units = start(PopUpActivity.class, shadowOf(details).getNextStartedActivity());
		ListView unitList = units.findViewById(R.id.popupList);
		unitList.performItemClick(null, indexOf(unitList, "lbs"), 0);
		// No result is delivered for the unit pick; details is paused and resumed instead, and
		// unitText reads lbs once both picks are done.
		controller.pause().resume();

		details.categoryButton.performClick();
		Intent categoryIntent = shadowOf(details).getNextStartedActivity();
		PopUpActivity categories = start(PopUpActivity.class, categoryIntent);
		ListView categoryList = categories.findViewById(R.id.popupList);
		categoryList.performItemClick(null, indexOf(categoryList, "Grains"), 0);
		// The category pick, by contrast, comes back as a result delivered to details by hand.
		shadowOf(details).receiveResult(categoryIntent, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
		controller.pause().resume();
		assertEquals("lbs", details.unitText.getText().toString());

		details.listItemNameText.setText("Brown Rice");
		EditText quantity = details.quantityText;
		quantity.setText("2.50");
		// Appending a 5 would make 2.505; the field refuses it and keeps 2.50.
		quantity.append("5");
		// the decimal filter refuses a third decimal
		assertEquals("2.50", quantity.getText().toString());
		details.pricePerText.setText("3.25");
		details.notesEdit.setText("long grain");
		details.doneButton.performClick();
		// Done answers with result code 901, the code that the list screen is given back below.
		assertEquals(901, shadowOf(details).getResultCode());
		ListItem rice = item(data().getCurrentGroceryList(), "Brown Rice");
		assertEquals(2.5f, rice.getQuantity(), 0.001f);
		assertEquals("lbs", rice.getUnit());
		assertEquals(3.25f, rice.getCost(), 0.001f);
		assertEquals("long grain", rice.getNotes());
		assertEquals("Grains", rice.getCategory().getName());

		// Hands the 901 result to the list screen, as the system would, before the item is opened
		// again.
		shadowOf(screen).receiveResult(detailsIntent, 901, new Intent());
		screen.listView.performItemClick(null, rowOf(screen, 0, "Brown Rice"), 0);
		ListItemDetails again = start(ListItemDetails.class, shadowOf(screen).getNextStartedActivity());
		again.deleteButton.performClick();
		assertEquals(LBConstants.ITEM_STATUS_DELETED, item(data().getCurrentGroceryList(), "Brown Rice").getStatus());
	}

	@Test
	public void aPriceShownWithADecimalCommaKeepsItsCostWhenTheFieldIsLeft() {
		Locale locale = Locale.getDefault();
		// The German locale writes decimals with a comma; the finally block restores the old
		// default for the other tests.
		Locale.setDefault(Locale.GERMANY);
		try {
			GroceryPantryList screen = openFromHome(R.id.groceryButton);
			typeAndDone(screen, "Rice");
			screen.listView.performItemClick(null, rowOf(screen, 0, "Rice"), 0);
			Intent detailsIntent = shadowOf(screen).getNextStartedActivity();
			ListItemDetails details = start(ListItemDetails.class, detailsIntent);
			details.pricePerText.setText("3.25");
			details.doneButton.performClick();
			shadowOf(screen).receiveResult(detailsIntent, 901, new Intent());
			screen.listView.performItemClick(null, rowOf(screen, 0, "Rice"), 0);
			details = start(ListItemDetails.class, shadowOf(screen).getNextStartedActivity());
			// The saved 3.25 is shown as 3,25 in this locale.
			assertEquals("3,25", details.pricePerText.getText().toString());
			details.pricePerText.requestFocus();
			// Moving focus from the price to the notes leaves the price field; the comma text must
			// parse back to the same cost, 3.25, rather than change it.
			details.notesEdit.requestFocus();
			assertEquals(3.25f, item(data().getCurrentGroceryList(), "Rice").getCost(), 0.001f);
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void checkedItemsMoveToAnotherList() {
		GroceryPantryList screen = openFromHome(R.id.groceryButton);
		LBList other = data().getCurrentPantryList();
		typeAndDone(screen, "Nails");
		rowView(screen, rowOf(screen, 0, "Nails")).findViewById(R.id.gListItemCheckBox).performClick();
		idle(500);
		// Takes the completed-items animation off the queue, since checking the only item
		// completes the list.
		shadowOf(screen).getNextStartedActivity();
		rowView(screen, rowOf(screen, 6, null)).findViewById(R.id.removeCheckedItemsBg).performClick();
		Intent popup = shadowOf(screen).getNextStartedActivity();
		// The move button opens the popup with POPUP_TYPE 0, which lists the lists to move to.
		assertEquals(0, popup.getIntExtra("POPUP_TYPE", -1));
		PopUpActivity chooser = start(PopUpActivity.class, popup);
		ListView lists = chooser.findViewById(R.id.popupList);
		int target = -1;
		// Finds the pantry list's row by uuid.
		for (int i = 0; i < lists.getAdapter().getCount(); i++) {
			if (((LBList) lists.getAdapter().getItem(i)).getUuid().equals(other.getUuid())) {
				target = i;
			}
		}
		lists.performItemClick(null, target, 0);
		assertNotNull(item(other, "Nails"));
		ListItem left = item(data().getCurrentGroceryList(), "Nails");
		// The item now sits in the pantry list; the grocery list either no longer has it or holds
		// it unchecked.
		assertTrue(left == null || !LBConstants.ITEM_STATUS_CHECKED.equals(left.getStatus()));
	}

	@Test
	public void theListMenuCreatesRenamesAndDeletesListsAndEditsCategories() {
		GroceryPantryList screen = openFromHome(R.id.groceryButton);
		screen.findViewById(R.id.listmenu_button_id).performClick();
		ListView menu = screen.findViewById(R.id.searchMenuList);

		// New list
		menu.performItemClick(null, 2, 0);
		Intent newList = shadowOf(screen).getNextStartedActivity();
		ListDetails details = start(ListDetails.class, newList);
		((EditText) details.findViewById(R.id.listNameText)).setText("Camping");
		details.findViewById(R.id.saveListButton).performClick();
		// The save result comes back with no data, and the screen switches to the new list.
		shadowOf(screen).receiveResult(newList, shadowOf(details).getResultCode(), null);
		assertEquals("Camping", ((Button) screen.findViewById(R.id.listmenu_button_id)).getText().toString());

		// List properties: rename
		screen.findViewById(R.id.listmenu_button_id).performClick();
		menu.performItemClick(null, 0, 0);
		Intent properties = shadowOf(screen).getNextStartedActivity();
		details = start(ListDetails.class, properties);
		((EditText) details.findViewById(R.id.listNameText)).setText("Camping Trip");
		details.findViewById(R.id.saveListButton).performClick();
		shadowOf(screen).receiveResult(properties, shadowOf(details).getResultCode(), null);
		assertEquals("Camping Trip", ((Button) screen.findViewById(R.id.listmenu_button_id)).getText().toString());

		// Categories: add, rename, delete
		screen.findViewById(R.id.listmenu_button_id).performClick();
		menu.performItemClick(null, 1, 0);
		CategoriesActivity categories = start(CategoriesActivity.class, shadowOf(screen).getNextStartedActivity());
		ListView categoryList = categories.findViewById(R.id.categoryList);
		// Tapping the last category row opens an AlertDialog whose view is an EditText for a new
		// name.
		categoryList.performItemClick(null, categoryList.getAdapter().getCount() - 1, 0);
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("Tents");
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		// The list is looked up by the uuid in the properties intent, which names the Camping
		// list.
		LBList camping = data().findListByUuid(properties.getStringExtra("list_uuid"));
		assertNotNull(data().findOrCreateCategory(camping, "Tents").getId());
		int tents = -1;
		for (int i = 0; i < categoryList.getAdapter().getCount(); i++) {
			if ("Tents".equals(categoryList.getAdapter().getItem(i))) {
				tents = i;
			}
		}
		// Tapping the Tents row opens the same kind of dialog, this time to rename it.
		categoryList.performItemClick(null, tents, 0);
		dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("Shelter");
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(categoryList.getAdapter().getCount() > 0);
		assertEquals("Shelter", categoryList.getAdapter().getItem(tents));
		categoryList.performItemClick(null, tents, 0);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
		idle(100);
		assertFalse(categoryList.getAdapter().getCount() > 0 && "Shelter".equals(categoryList.getAdapter().getItem(tents)));

		// List properties: delete; the screen goes back to the last list left
		screen.findViewById(R.id.listmenu_button_id).performClick();
		menu.performItemClick(null, 0, 0);
		properties = shadowOf(screen).getNextStartedActivity();
		details = start(ListDetails.class, properties);
		// Deleting marks the list as deleted, and the screen switches to the last of the active
		// lists.
		details.findViewById(R.id.deleteListButton).performClick();
		shadowOf(screen).receiveResult(properties, shadowOf(details).getResultCode(), null);
		assertEquals(LBConstants.LIST_STATUS_DELETED, camping.getStatus());
		List<LBList> left = data().getAllActiveLists();
		assertEquals(left.get(left.size() - 1).getName(), ((Button) screen.findViewById(R.id.listmenu_button_id)).getText().toString());
	}

	@Test
	public void aNamedProductLinkAsksForAListAndOpensItWithTheProduct() {
		LBList pantry = data().getCurrentPantryList();
		// action 4 with a product_name makes home show a dialog that asks which list gets the
		// product.
		Home_Page home = home(new Intent().putExtra("action", 4).putExtra("product_name", "Olive Oil"));
		androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		RecyclerView lists = dialog.findViewById(R.id.selectListRecyclerView);
		// The dialog's RecyclerView has no child rows until it is measured and laid out; a 1000 by
		// 2000 frame leaves room for them.
		lists.measure(0, 0);
		lists.layout(0, 0, 1000, 2000);
		View pantryRow = null;
		for (int i = 0; i < lists.getChildCount(); i++) {
			View row = lists.getChildAt(i);
			View name = row.findViewById(R.id.listNameTextview);
			if (name != null && pantry.getName().equals(((android.widget.TextView) name).getText().toString())) {
				pantryRow = row;
			}
		}
		// Tapping the pantry row closes the dialog and starts the list screen with the pantry's
		// uuid; if no row matched, pantryRow is null and the test fails here.
		pantryRow.performClick();
		assertFalse(dialog.isShowing());
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(pantry.getUuid(), open.getStringExtra("list_uuid"));
		// The list screen adds the product when it opens.
		start(GroceryPantryList.class, open);
		assertNotNull(item(pantry, "Olive Oil"));
	}

	/**
	 * A product link as the launcher hands it on: Home_Page starts the popup, the products arrive, the chooser
	 * (when shown) gets a tap on the list to pick, and Home_Page opens the list the popup hands back.
	 */
	private static GroceryPantryList openedByProductLink(LBList pick) throws Exception {
		// The splash screen passes the link's action and product ids on to the Home_Page it
		// starts.
		SplashActivity splash = start(SplashActivity.class, new Intent().putExtra("action", 0).putExtra("pids", "100000000011,100000000028,999"));
		Home_Page home = home(shadowOf(splash).getNextStartedActivity());
		Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
		// the tutorial of a first start may come first
		if (!PopUpActivity.class.getName().equals(request.getComponent().getClassName())) {
			request = shadowOf(home).getNextStartedActivityForResult().intent;
		}
		// POPUP_TYPE 3 is the popup that fetches the products.
		assertEquals(3, request.getIntExtra("POPUP_TYPE", -1));
		PopUpActivity popup = start(PopUpActivity.class, request);
		// The products arrive from the backend off the main looper; the popup's requestStatus goes
		// past 1 once the request has finished.
		TestBackend.await(() -> popup.requestStatus > 1);
		// With no list to pick, the popup closes on its own; with a pick, its lists become visible
		// and the row with the matching uuid is tapped.
		if (pick != null) {
			ListView lists = popup.findViewById(R.id.popupList);
			assertEquals(View.VISIBLE, lists.getVisibility());
			for (int i = 0; i < lists.getAdapter().getCount(); i++) {
				if (((LBList) lists.getAdapter().getItem(i)).getUuid().equals(pick.getUuid())) {
					lists.performItemClick(null, i, 0);
				}
			}
		}
		assertTrue(popup.isFinishing());
		// Delivers the popup's result to home, which then starts the list screen for the list it
		// names.
		shadowOf(home).receiveResult(request, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
		return start(GroceryPantryList.class, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void aProductLinkFillsANewGroceryListOrTheListPickedAndOpensIt() throws Exception {
		// The test relies on a fresh database with no lists, so the first link has to create one.
		assertEquals(0, data().getAllActiveLists().size());
		// no list yet: "Grocery List" is made, gets the products and opens
		GroceryPantryList screen = openedByProductLink(null);
		assertEquals("Grocery List", ((Button) screen.findViewById(R.id.listmenu_button_id)).getText().toString());
		// The first and only active list gets the products with their categories; for example,
		// Whole Milk 1 gal is filed under Dairy.
		assertEquals("Dairy", item((LBList) data().getAllActiveLists().get(0), "Whole Milk 1 gal").getCategory().getName());

		// two lists: the chooser shows once the products arrived, and the pick gets them
		LBList camping = data().createList("Camping", "pantry");
		// With two lists, the popup shows the chooser, and the test picks Camping.
		screen = openedByProductLink(camping);
		assertEquals("Camping", ((Button) screen.findViewById(R.id.listmenu_button_id)).getText().toString());
		assertEquals("Household", item(camping, "Paper Towels 6 rolls").getCategory().getName());
		camping.resetItems();
		// Camping ends up with two items from the link's three product ids.
		assertEquals(2, camping.getItems().size());
	}
}
