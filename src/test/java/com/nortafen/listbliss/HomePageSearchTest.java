package com.nortafen.listbliss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.nortafen.listbliss.adapter.ListAndItemSearchAdapter;
import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.daodatamodel.LBList;
import com.nortafen.listbliss.daodatamodel.ListItem;
import com.nortafen.listbliss.datamodel.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import shopping.list.grocery.recipes.coupons.R;

/** Job 7: typing in the home search shows the matching lists and items. */
@RunWith(RobolectricTestRunner.class)
public class HomePageSearchTest {

	@Test
	public void searchShowsMatchingListsAndItems() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		DataManager dataManager = ListBliss.getLBApplication().getDataManager();
		LBList list = dataManager.createList("Milk run", "grocery");
		ListItem milk = dataManager.createItem("Oat milk", list, "list_view", "manual");
		milk.setCategory(list.getDefaultCat());
		dataManager.deleteItem(milk);

		Home_Page home = Robolectric.buildActivity(Home_Page.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) home.findViewById(R.id.searchEditText)).setText("milk");

		RecyclerView results = home.findViewById(R.id.searchResults);
		assertEquals(View.VISIBLE, results.getVisibility());
		ListAndItemSearchAdapter adapter = (ListAndItemSearchAdapter) results.getAdapter();
		// "Lists" header, the list, "Items" header, the item
		assertEquals(4, adapter.getItemCount());
	}
}
