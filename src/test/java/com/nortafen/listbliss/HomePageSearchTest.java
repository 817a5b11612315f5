/*
 * Drives the home screen's search end to end under Robolectric. It seeds one list holding one item
 * through DataManager, opens Home_Page, types a query and counts the result adapter's rows. It
 * then clicks the item's row and reads the Firebase bundle the listener caught. The listener has
 * to be registered before the click, and the RecyclerView has to be laid out before a view holder
 * can be found.
 */
package com.nortafen.listbliss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.nortafen.listbliss.adapter.ListAndItemSearchAdapter;
import com.nortafen.listbliss.analytics.FirebaseEvents;
import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.daodatamodel.LBList;
import com.nortafen.listbliss.daodatamodel.ListItem;
import com.nortafen.listbliss.datamodel.DataManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import shopping.list.grocery.recipes.coupons.R;

/** Typing in the home search shows the matching lists and items; a pick goes to Firebase Analytics. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FirebaseEvents.App.class)
public class HomePageSearchTest {

	@Test
	public void searchShowsMatchingListsAndItemsAndAPickIsLoggedWithItsValues() throws Exception {
		// Registered before anything is logged so the click's event is caught; the map keeps only
		// the first bundle for each event name.
		Map<String, Bundle> firebase = FirebaseEvents.listen(ListBliss.getLBApplication());
		// Every sound the home screen prepares reports a length of 300 ms and no preparation
		// delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		DataManager dataManager = ListBliss.getLBApplication().getDataManager();
		LBList list = dataManager.createList("Milk run", "grocery");
		ListItem milk = dataManager.createItem("Oat milk", list, "list_view", "manual");
		// The item is given its list's default category before the save, so it is stored with one.
		milk.setCategory(list.getDefaultCat());
		dataManager.saveItem(milk);

		Home_Page home = Robolectric.buildActivity(Home_Page.class).setup().get();
		// Runs the main-thread work the activity posted while starting, before the query is typed.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) home.findViewById(R.id.searchEditText)).setText("milk");

		RecyclerView results = home.findViewById(R.id.searchResults);
		// A non-empty query is what makes the results list visible.
		assertEquals(View.VISIBLE, results.getVisibility());
		ListAndItemSearchAdapter adapter = (ListAndItemSearchAdapter) results.getAdapter();
		// "Lists" header, the list, "Items" header, the item
		assertEquals(4, adapter.getItemCount());

		// picking the item logs the search with what was typed and what was picked
		results.measure(0, 0);
		// Measuring and laying out creates and binds the view holders; without this pass
		// findViewHolderForAdapterPosition returns null. Position 3 is the item's row, behind the
		// two headers and the list.
		results.layout(0, 0, 1000, 2000);
		results.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.itemLayout).performClick();
		// The event arrives asynchronously, so this polls up to 200 times at 50 ms, idling the
		// main looper between tries.
		TestBackend.await(() -> firebase.containsKey("search_le"));
		Bundle search = firebase.get("search_le");
		// The bundle joins the item's list name and type, as created above, with the typed text
		// and the kind of result picked.
		assertEquals("Oat milk", search.getString("list_item"));
		assertEquals("Milk run", search.getString("list"));
		assertEquals("grocery", search.getString("type"));
		assertEquals("milk", search.getString("search_text"));
		assertEquals("list_item", search.getString("result"));
	}
}
