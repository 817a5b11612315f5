/*
 * Shows one grocery or pantry list as a drag-sortable list view and lets the user add, reorder,
 * share and barcode-scan items into it. onCreate picks the list, from a list_uuid extra or else
 * the current grocery or pantry list, and refreshAdapter builds a GroceryPantryListAdapter for it
 * and sets listType and headerOffset. The drop listener uses headerOffset to map a row's model
 * position to its category header row. Item additions come from quick add, the keyboard Done key,
 * suggestion taps, the add button and a deep-link name; they end in adapter.refreshWithCallback
 * with this activity as callback, and onRefreshed then scrolls to searchItem and clears it. Sync
 * and share replies arrive as local broadcasts that walk an awaitingSync then awaitingShare chain
 * before a mail chooser opens, and child screens report back through onActivityResult request
 * codes 900, 9999 and the scanner's code.
 */
package com.nortafen.listbliss;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.nortafen.listbliss.adengine.AdBannerManager;
import com.nortafen.listbliss.ads.AppLovinAd;
import com.nortafen.listbliss.analytics.MixPanelEvent;
import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.daodatamodel.Category;
import com.nortafen.listbliss.daodatamodel.LBList;
import com.nortafen.listbliss.daodatamodel.ListItem;
import com.nortafen.listbliss.daodatamodel.Settings;
import com.nortafen.listbliss.datamodel.AutoCompleteItem;
import com.nortafen.listbliss.datamodel.DataManager;
import com.nortafen.listbliss.datamodel.GPListItemModel;
import com.nortafen.listbliss.datamodel.GroceryPantryListAdapter;
import com.nortafen.listbliss.datamodel.MenuSearchListAdapter;
import com.nortafen.listbliss.network.NetworkManager;
import com.nortafen.listbliss.util.AutoCompleteHelper;
import com.nortafen.listbliss.util.LBCacheManager;
import com.nortafen.listbliss.util.LBConstants;
import com.nortafen.listbliss.util.LBJSONUtil;
import com.nortafen.listbliss.util.LBUtil;
import com.mobeta.android.dslv.DragSortListView;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import shopping.list.grocery.recipes.coupons.R;

public class GroceryPantryList extends LBActivity implements
		View.OnFocusChangeListener,
		ActivityCompat.OnRequestPermissionsResultCallback,
		ListBliss.FlexibleMomentsListener,
		GroceryPantryListAdapter.RefreshCallback,
		AppLovinAd.Companion.GroceryPantryAdCallback {

	/**
	 * The list on screen; every add, share, save and title update reads it. onCreate, switchList
	 * and showLastList replace it, and refreshAdapter must follow each replacement.
	 */
	private LBList currentList;
	/**
	 * Active lists from dataManager2. Menu rows after the separator map by index into this list,
	 * so it has to be reloaded (populateSearchMenu does so) before selectListFromMenu uses an
	 * index.
	 */
	ArrayList lists;
	/**
	 * Rows of the overflow menu: four fixed actions, a separator row, then one name per active
	 * list, in the order of lists.
	 */
	private ArrayList menuItems;

	private NetworkManager networkManager;
	private DataManager dataManager2;
	public ProgressDialog progressDialog2;

	private Button listMenuButton;
	private GroceryPantryListAdapter adapter;

	public AutoCompleteHelper autoCompleteHelper;

	public RelativeLayout bannerAdView;
	private RelativeLayout adView;
	public ImageView closeAdButton;

	public RelativeLayout listPageLayout;
	public RelativeLayout searchMenuView;
	public RelativeLayout searchMenuListLayout;
	public ListView searchMenuList;
	public EditText searchBoxText;
	public RelativeLayout basicListHeader;
	public RelativeLayout searchAndAdd;
	public DragSortListView listView;
	public ImageView addItemOverlay;
	public ImageView quickAddButton;
	public ImageView addButton;
	public String catId;
	public SwipeRefreshLayout swipeRefresh;

	/**
	 * When true, flushPendingSync commits selectedItem's pending status to its final active or
	 * inactive status, then clears the flag.
	 */
	public boolean pendingSync = false;
	/**
	 * Cleared in onPause; onResume uses the cleared value to reset the header, the search box and
	 * the add button and to reload the list.
	 */
	public boolean isActive = true;
	public boolean searchActive = false;
	public boolean menuOpen = false;
	/**
	 * awaitingSync makes a successful SyncRequestCompleted broadcast start a share request when
	 * the network is up; awaitingShare then lets one share or email-template broadcast open the
	 * mail chooser.
	 */
	public boolean awaitingSync = false;
	public boolean awaitingShare = false;
	/**
	 * Checked before banners are shown; being private and static, one value covers every instance
	 * of this screen.
	 */
	private static boolean adsDisabled = false;

	public View clickCatcher;
	private ListItem searchItem;
	private int pendingPosition = -1;

	/**
	 * listType and headerOffset are reset by refreshAdapter from the shown list's icon key. A
	 * model's getPosition() plus headerOffset is the row of its category header, e.g. position 3
	 * in a grocery list (offset 1) maps to header row 4.
	 */
	int listType = 0;
	int headerOffset = 1;
	public FrameLayout listFragment;
	public ListItem selectedItem;

	/**
	 * Preference key for a counter of camera denials: it is reset to 0 when a scan starts with
	 * permission granted and incremented on each denial in onRequestPermissionsResult.
	 */
	private static String cameraInstructionsKey = "showCameraInstructions";

	/**
	 * Handles the three sync and share actions registered in onCreate. A failure result only
	 * dismisses the progress dialog and, for a sync, reloads the list and the title button.
	 */
	private BroadcastReceiver syncReceiver2 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("result");
			String action = intent.getAction();

			if (result.equalsIgnoreCase("failure")) {
				if (progressDialog2 != null)
					progressDialog2.dismiss();

				if (action.contentEquals("SyncRequestCompleted")) {
					adapter.reloadList();
					listMenuButton.setText(currentList.getName());
				}
			} else if (result.equalsIgnoreCase("success")) {

				if (action.contentEquals("SyncRequestCompleted")) {
					Log.d("LIST_SYNC", "Sync Complete - Success");
					adapter.reloadList();
					listMenuButton.setText(currentList.getName());

					// A sync that was being waited on chains into a share request: the dialog is
					// replaced and awaitingShare lets the ShareRequestCompleted branch below
					// finish the flow.
					if (awaitingSync) {
						if (progressDialog2 != null)
							progressDialog2.dismiss();
						awaitingSync = false;
						// Offline, awaitingShare stays false, so the flow stops here with no
						// dialog left open.
						if (networkManager.isNetworkAvailable()) {
							awaitingShare = true;
							progressDialog2 = ProgressDialog
									.show(GroceryPantryList.this,
											"Generating Share Request",
											"Processing ...", true, false);
							syncList();
						}
					}

				} else if (action.contentEquals("ShareRequestCompleted")) {
					// Every successful share reply starts a sync, whether or not a share was
					// awaited; only an awaited one opens the chooser.
					networkManager.syncNow();
					// The results extra is handed to shareList as the template JSON with optional
					// subject and body.
					String results = intent.getStringExtra("results");

					if (awaitingShare) {
						if (progressDialog2 != null)
							progressDialog2.dismiss();
						awaitingShare = false;
						shareList(results);
					}

				} else if (action
						.contentEquals("ShareEmailTemplateRequestCompleted")) {

					// Here the template is not taken from the intent; shareEmailTemplate reads the
					// cached template file instead.
					if (awaitingShare) {
						if (progressDialog2 != null)
							progressDialog2.dismiss();
						awaitingShare = false;
						shareEmailTemplate();
					}

				}

			}
		}
	};

	/**
	 * Listens for EVENT_SHOWBANNER; only a REGULAR_BANNER result is acted on, and only while
	 * adsDisabled is false.
	 */
	private BroadcastReceiver bannerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("result");
			LBUtil.logMessage(Log.DEBUG, "Got Banner message: " + result + " "
					+ intent.getAction());

			if (result.equalsIgnoreCase("REGULAR_BANNER")) {
				// regular banner
				if (!adsDisabled) {
					AdBannerManager.shouldShowBanner().booleanValue();
				}

			}

		}
	};

	/**
	 * Turns a drag-sort drop into a data-model reorder. drop records the two rows and their
	 * models, finishDrag dispatches on the dragged row's type (type 1 through reorderCategory,
	 * types 0 and 2 through reorderItem or placeWithoutCategory), and the helpers find the
	 * neighbour rows that bracket the new spot before calling dataManager2.
	 */
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		// Drop state shared by the helpers below; drop overwrites all of it on each call, so the
		// helpers are valid only inside one drop.
		private int headerCount = -1;
		private int fromPosition = -1;
		private int toPosition = -1;
		private GPListItemModel fromItem;
		private GPListItemModel toItem;

		// Places the dragged category between the categories found before and after the drop row.
		// Moving down onto a type 1 row, the next header is toPosition plus that row's subIndex
		// plus 1, e.g. row 5 with subIndex 3 gives previous row 5 and next row 9. Onto an item
		// row, the item's own header row is used the same way.
		private void reorderCategory(int toType) {
			Category fromCategory = fromItem.getCategory();
			int prevPosition = 0;
			int nextPosition = 0;
			boolean nextPositionFlag = false;
			boolean prevPositionFlag = false;
			boolean nextCatFlag = false;
			boolean prevCatFlag = false;
			Category prevCat = null;
			Category nextCat = null;

			if (fromPosition < toPosition) {
				if (toType == 1) {
					prevPosition = toPosition;
					nextPosition = toPosition + toItem.getSubIndex() + 1;
					nextPositionFlag = true;
					prevPositionFlag = true;
				} else if (toType == 0 || toType == 2) {
					int headerPosition = toItem.getPosition() + headerOffset;
					int catItemCount = adapter.getItem(headerPosition)
							.getSubIndex();
					prevPosition = headerPosition;
					nextPosition = headerPosition + catItemCount + 1;
					nextPositionFlag = true;
					prevPositionFlag = true;
				} else if (toType == 7) {
					// Moving down onto a type 7 row counts only when the adapter has no completed
					// items; the header of the row above becomes the previous category and there
					// is no next one.
					if (adapter.noCompletedItems) {
						prevPosition = adapter.getItem(toPosition - 1)
								.getPosition() + headerOffset;
						prevPositionFlag = true;
					}
				}
			} else if (fromPosition > toPosition) {
				// Moving up onto a type 1 row puts the category before it; the row above is mapped
				// to its own header through getPosition plus headerOffset, if isValidMove accepts
				// it.
				if (toType == 1) {
					nextPosition = toPosition;
					prevPosition = toPosition - 1;

					if (adapter.isValidMove(prevPosition, listType)) {
						prevPosition = adapter.getItem(prevPosition)
								.getPosition() + headerOffset;
						prevPositionFlag = true;
					}
					nextPositionFlag = true;
				} else if (toType == 0 || toType == 2) {
					int headerPosition = toItem.getPosition() + headerOffset;
					int catItemCount = adapter.getItem(headerPosition)
							.getSubIndex();
					prevPosition = headerPosition;
					nextPosition = headerPosition + catItemCount + 1;
					prevPositionFlag = true;
					nextPositionFlag = true;
				}
			}

			// The position flags keep the zero defaults from being used when a branch set no
			// neighbour; if neither neighbour passes isValidMove, no reorder is saved.
			if (adapter.isValidMove(prevPosition, listType)
					&& prevPositionFlag == true) {

				prevCat = adapter.getItem(prevPosition).getCategory();
				prevCatFlag = true;
			}

			if (adapter.isValidMove(nextPosition, listType)
					&& nextPositionFlag == true) {

				nextCat = adapter.getItem(nextPosition).getCategory();
				nextCatFlag = true;
			}

			if (prevCatFlag || nextCatFlag) {
				dataManager2.reorderCategory(fromCategory, prevCat, nextCat);
			}

		}

		// Targets that are not selectable save nothing, but reloadList runs for every drop, so the
		// view is rebuilt after each drag.
		private void finishDrag() {
			Category category = null;

			int fromType = fromItem.getType();
			if (toItem.isSelectable()) {
				int toType = toItem.getType();
				if (fromType == 1) {
					reorderCategory(toType);
				} else if (fromType == 2 || fromType == 0) {
					// An item's category is read from its header row; a header with no category
					// sends the item through placeWithoutCategory, which uses neighbour items
					// only.
					int headerPosition = fromItem.getPosition() + headerOffset;
					category = adapter.getItem(headerPosition).getCategory();
					if (category != null) {
						reorderItem(category, toType);
					} else {
						placeWithoutCategory();
					}
				}
			}

			adapter.reloadList();
		}

		// Reorders an item without a category by its adjacent rows: moving down it goes after the
		// target (previous = to, next = to + 1), moving up before it (previous = to - 1, next =
		// to), and onto a type 7 row moving down only the row above counts. It passes true in the
		// argument where reorderItem passes sameCategory.
		private void placeWithoutCategory() {
			ListItem item = fromItem.getItem();
			int prevPosition = 0;
			int nextPosition = 0;
			boolean nextPositionFlag = false;
			boolean prevPositionFlag = false;
			boolean nextItemFlag = false;
			boolean prevItemFlag = false;
			ListItem prevItem = null;
			ListItem nextItem = null;

			if (fromPosition < toPosition) {
				if (toItem.getType() == 7) {
					nextPositionFlag = false;
					nextItemFlag = false;
					prevPositionFlag = true;
					prevPosition = toPosition - 1;
				} else {
					nextPositionFlag = true;
					prevPositionFlag = true;
					prevPosition = toPosition;
					nextPosition = prevPosition + 1;
				}
			} else if (fromPosition > toPosition) {
				nextPositionFlag = true;
				prevPositionFlag = true;
				prevPosition = toPosition - 1;
				nextPosition = toPosition;
			}

			// nextPosition is checked against getCount, while prevPosition is checked with
			// isValidMove; with neither found nothing is saved.
			if (adapter.getCount() <= nextPosition || nextPositionFlag == false) {
				nextItemFlag = false;
			} else {
				nextItemFlag = true;
				nextItem = adapter.getItem(nextPosition).getItem();
			}

			if (adapter.isValidMove(prevPosition, listType)
					&& prevPositionFlag == true) {

				prevItemFlag = true;
				prevItem = adapter.getItem(prevPosition).getItem();
			}

			if (prevItemFlag || nextItemFlag) {

				dataManager2.reorderItem(item, prevItem, nextItem, true);
			}
		}

		// Same neighbour search for an item that has a category. sameCategory records whether the
		// target's header row holds the dragged item's own category and is passed on to
		// dataManager2.reorderItem.
		private void reorderItem(Category category, int toType) {
			ListItem item = fromItem.getItem();
			int prevPosition = 0;
			int nextPosition = 0;
			boolean nextPositionFlag = false;
			boolean prevPositionFlag = false;
			boolean nextItemFlag = false;
			boolean prevItemFlag = false;
			boolean sameCategory = false;
			ListItem prevItem = null;
			ListItem nextItem = null;

			if (fromPosition < toPosition) {
				if (toType == 1) {
					// Dropping down onto its own category's header does nothing; onto another
					// header the item becomes that category's first item, with only the row after
					// it as neighbour and sameCategory left false.
					if (category == adapter.getItem(toPosition).getCategory()) {
						return;
					}
					prevPosition = toPosition;
					nextPosition = prevPosition + 1;
					prevPositionFlag = false;
					nextPositionFlag = true;
				} else if (toType == 0 || toType == 2) {
					int headerPosition = adapter.getItem(toPosition)
							.getPosition() + headerOffset;
					sameCategory = (category == adapter
							.getItem(headerPosition).getCategory());
					prevPosition = toPosition;
					nextPosition = prevPosition + 1;
					nextPositionFlag = true;
					prevPositionFlag = true;
				} else if (toType == 7) {
					if (adapter.noCompletedItems) {
						GPListItemModel destItem = adapter
								.getItem(toPosition - 1);

						// A row above whose position is -1 has no header to compare, so it is
						// counted as the same category.
						if (destItem.getPosition() == -1) {
							sameCategory = true;
						} else {
							sameCategory = (category == adapter.getItem(
									destItem.getPosition() + headerOffset)
									.getCategory());
						}

						prevPosition = toPosition - 1;
						prevPositionFlag = true;
						nextPositionFlag = false;
					}
				}
			} else if (fromPosition > toPosition) {
				// Moving up onto a header keeps only the row above as neighbour; nextPositionFlag
				// is false, so no next item is used and sameCategory stays false.
				if (toType == 1) {
					nextPosition = 0;
					prevPosition = toPosition - 1;
					nextPositionFlag = false;
					prevPositionFlag = true;
				} else if (toType == 0 || toType == 2) {
					int headerPosition = adapter.getItem(toPosition)
							.getPosition() + headerOffset;
					sameCategory = (category == adapter
							.getItem(headerPosition).getCategory());
					nextPosition = toPosition;
					prevPosition = nextPosition - 1;
					nextPositionFlag = true;
					prevPositionFlag = true;
				}
			}

			if (adapter.getCount() <= nextPosition || nextPositionFlag == false) {
				nextItemFlag = false;
			} else {
				nextItemFlag = true;
				nextItem = adapter.getItem(nextPosition).getItem();
			}

			if (adapter.isValidMove(prevPosition, listType)
					&& prevPositionFlag == true) {

				prevItemFlag = true;
				prevItem = adapter.getItem(prevPosition).getItem();
			}

			if (prevItemFlag || nextItemFlag) {

				dataManager2.reorderItem(item, prevItem, nextItem, sameCategory);
			}

		}

		// headerCount, fromItem and toItem are all refreshed here; a null model at either row
		// skips finishDrag and so also skips the reload.
		@Override
		public void drop(int from, int to) {
			fromPosition = from;
			toPosition = to;
			headerCount = adapter.getActiveItemCount();
			fromItem = adapter.getItem(fromPosition);
			toItem = adapter.getItem(toPosition);
			if (fromItem != null && toItem != null) {
				finishDrag();
			}
		}
	};

	/**
	 * A swipe-remove hands the row's model to the adapter's removeModel and redraws the list.
	 */
	private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			adapter.removeModel(adapter.getItem(which));
			adapter.notifyDataSetChanged();
		}
	};
	
    private static void onBannerClicked(View view) {
        Log.d("APP_LOVIN", "bannerView click");
    }
    
    private void onShareClicked(View view) {
		this.shareEmailTemplate();
	}
    
    /**
     * With the camera already granted, the denial counter is reset before the scanner opens;
     * otherwise the permission request runs and onRequestPermissionsResult opens the scanner on a
     * grant.
     */
    private void onScanClicked(View view) {
    	if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
    	        == PackageManager.PERMISSION_GRANTED) {
    		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    		pref.edit().putInt(cameraInstructionsKey, 0).apply();
    		openBarcodeScanner();
    	} else {
    		requestCameraPermission();
    	}
	}
    
    /**
     * The refresh spinner is stopped right after the sync is requested, not when a
     * SyncRequestCompleted broadcast arrives.
     */
    private void onRefreshRequested(){
        ListBliss.getLBApplication().getNetworkManager().syncNow();
    	swipeRefresh.setRefreshing(false);
    }

	/**
	 * Passes the chosen items to PopUpActivity as an array of item UUIDs with popup type 0 and
	 * view list_view; an empty selection still opens the popup with an empty array.
	 */
	public void shareItems(ArrayList<GPListItemModel> itemsToShare) {
		ArrayList<String> itemUuidList = new ArrayList<String>();
		for(GPListItemModel item : itemsToShare){
			itemUuidList.add(item.getItem().getUuid());
		}
		
		String[] itemsUuids = itemUuidList.toArray(new String[itemUuidList.size()]);
		
		Intent popupIntent = new Intent(this, PopUpActivity.class);
		popupIntent.putExtra("POPUP_TYPE", 0);
		popupIntent.putExtra("view", "list_view");
		popupIntent.putExtra("itemUuids", itemsUuids);
		startActivitySafely(this, popupIntent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	private static void dismissDialog(DialogInterface dialog, int  id) {
		dialog.dismiss();
	}

	private void scrollToPositionTop(int pos) {
			listView.smoothScrollToPositionFromTop(pos, 0);
			listView.bringToFront();
	}

	/**
	 * Only item rows (types 0 and 2) that hold a ListItem open details; a 901 result for request
	 * 900 later reloads the list in onActivityResult.
	 */
	protected void onItemSelected(int pos) {
		GPListItemModel selectedItem = adapter.getItem(pos);
		int selectedItemType = selectedItem.getType();

		if (selectedItemType == 0 || selectedItemType == 2) {
			ListItem listItem = selectedItem.getItem();
			if (listItem != null) {
				Intent jsonObjectIntent = new Intent(GroceryPantryList.this, ListItemDetails.class);
				String jsonString = LBJSONUtil.listItemToJson(listItem, true).toString();
				jsonObjectIntent.putExtra("listItemJsonString", jsonString);
				startActivityForResultSafely(this, jsonObjectIntent, 900);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		}
	}

	/**
	 * The container lookups are repeated on each call, and each call sets a new click listener on
	 * adView.
	 */
	private void loadBannerAd() {

		Log.d("LISTBLISS", "Load ad (old logs).");

		LBUtil.logMessage(Log.DEBUG, "Load ad.");

		if (bannerAdView == null)
			bannerAdView = (RelativeLayout) findViewById(R.id.bannerAdView);
		
		adView = (RelativeLayout) findViewById(R.id.adView);
		adView.setOnClickListener(view -> onBannerClicked(view));
		
		// The banner is skipped only when adsDisabled is false and the data manager's flag two is
		// set; otherwise showBanner gets this activity as callback, which show and onDismissed
		// serve.
		if (!adsDisabled && ListBliss.getLBApplication().getDataManager().isFlagTwoSet()) {
			Log.d("APP_LOVING", "Can show banner: false");
		} else {
			Log.d("APP_LOVING", "Can show banner: true");
		AppLovinAd.Companion.showBanner(this, adView, this);
		}
	}

	/**
	 * Shows the last entry of lists. Callers reload lists first and must make sure it is not
	 * empty, since an empty list gives index -1.
	 */
	private void showLastList() {
		int listNum = lists.size();

		currentList = (LBList) lists.get(listNum - 1);
		listMenuButton.setText(currentList.getName());

		refreshAdapter(listView);

	}
	
	/**
	 * selectedListNum indexes lists as last loaded by populateSearchMenu, which matches the order
	 * of the list rows after the menu separator.
	 */
	private void switchList(int selectedListNum) {
		
		currentList = (LBList) lists.get(selectedListNum);

		Settings settings = dataManager2.getSettings();
		int currentSortOrder = LBConstants.DEFAULT_SORT_ORDER;
		if (settings.getSortOrder() != null)
			currentSortOrder = settings.getSortOrder();
		listMenuButton.setText(currentList.getName());

		refreshAdapter(listView);
	}

	/**
	 * Opening rebuilds the menu rows each time, so the list names match the active lists at the
	 * moment of opening.
	 */
	protected void toggleMenu() {
		if (menuOpen) {
			menuOpen = false;
			searchMenuView.setVisibility(View.GONE);
		} else {
			menuOpen = true;
			searchMenuListLayout.setVisibility(View.VISIBLE);
			searchMenuView.setVisibility(View.VISIBLE);

			populateSearchMenu();

			searchMenuListLayout.setPadding(0, LBUtil.dpToPx(10), 0, LBUtil.dpToPx(10));
		}
	}

	protected void selectListFromMenu(int index) {
		menuOpen = false;
		searchMenuView.setVisibility(View.GONE);
		String menuText = (String) menuItems.get(index);
		switchList(index);
	}

	/**
	 * Indices match the four fixed rows built by populateSearchMenu. ListDetails returns through
	 * request 9999, whose result codes onActivityResult handles.
	 */
	protected void onMenuItemSelected(int index) {
		menuOpen = false;
		searchMenuView.setVisibility(View.GONE);
		switch (index) {
			case 0 :
				Intent detailIntent = new Intent(this, ListDetails.class);
				detailIntent.putExtra("list_uuid", currentList.getShareCode());
				detailIntent.putExtra("name", currentList.getName());
				startActivityForResultSafely(this, detailIntent, 9999);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;
			case 1 :
				Intent categoriesIntent = new Intent(this, CategoriesActivity.class);
				categoriesIntent.putExtra("list_uuid", currentList.getShareCode());
				startActivitySafely(this, categoriesIntent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;
			case 2 :
				// Without a list_uuid extra, ListDetails is opened for a new list.
				Intent newList = new Intent(this, ListDetails.class);
				startActivityForResultSafely(this, newList, 9999);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				break;
			case 3 :
				openTutorial();
				break;
		}
	}

	/**
	 * Sends the item as JSON with the add and new flags plus catId, which the last barcode match
	 * set; the result comes back as request 900.
	 */
	private void openItemDetails(ListItem listItem, boolean addItemFlag,
			boolean newItemFlag) {

		String jsonString = LBJSONUtil.listItemToJson(listItem, true).toString();

		Intent jsonObjectIntent = new Intent(GroceryPantryList.this,
				ListItemDetails.class);
		jsonObjectIntent.putExtra("listItemJsonString", jsonString);
		jsonObjectIntent.putExtra("addItem_flag", addItemFlag);
		jsonObjectIntent.putExtra("newItem_flag", newItemFlag);
		jsonObjectIntent.putExtra("catId", catId);
		startActivityForResultSafely(this, jsonObjectIntent, 900);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

	}

	/**
	 * Same as openItemDetails but without catId, and it forwards the scanner's timeout flag.
	 */
	private void openItemDetailsWithTimeout(ListItem listItem, boolean addItemFlag, boolean newItemFlag, boolean timeout) {

		String jsonString = LBJSONUtil.listItemToJson(listItem, true).toString();
		LBUtil.logMessage(Log.DEBUG, "jsonString Passed " + jsonString);

		Intent jsonObjectIntent = new Intent(GroceryPantryList.this, ListItemDetails.class);
		jsonObjectIntent.putExtra("listItemJsonString", jsonString);
		jsonObjectIntent.putExtra("addItem_flag", addItemFlag);
		jsonObjectIntent.putExtra("newItem_flag", newItemFlag);
		jsonObjectIntent.putExtra("timeout", timeout);
		startActivityForResultSafely(this, jsonObjectIntent, 900);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

	}

	private void refreshAdapter(DragSortListView listView) {
		// The type follows the list shown: only a grocery list has the cost row above its first
		// header.
		listType = "grocery".equalsIgnoreCase(currentList.getIconKey())
				? LBConstants.LIST_TYPE_GROCERY : LBConstants.PANTRY_LIST_TYPE;
		headerOffset = listType == LBConstants.LIST_TYPE_GROCERY ? 1 : 0;

		// The adapter is rebuilt for the current list, and the UUID of searchItem, if any, is
		// passed to it.
		adapter = new GroceryPantryListAdapter(this, currentList,
				searchItem == null ? null : searchItem.getUuid());

		// An empty list disables the list view and shows the add-item overlay instead; onResume
		// repeats this check.
		if (adapter.isEmptyList) {
			this.listView.setEnabled(false);
			addItemOverlay.setVisibility(View.VISIBLE);
		} else {
			this.listView.setEnabled(true);
			addItemOverlay.setVisibility(View.GONE);
		}
		listView.setAdapter(adapter);

		adapter.notifyDataSetChanged();

	}

	/**
	 * The separator is the fifth row (index 4), which the menu click handler compares with
	 * MENU_SEPARATOR_INDEX. lists is reloaded here so that rows after the separator line up with
	 * it.
	 */
	private void populateSearchMenu() {
		menuItems = new ArrayList<String>();
		menuItems.add("List properties");
		menuItems.add("Categories");
		menuItems.add("New list");
		menuItems.add("Tutorial");
		menuItems.add("MenuSeprator");
		lists = (ArrayList) dataManager2.getAllActiveLists();

		if (lists.size()>0) {
			for (LBList list : (ArrayList<LBList>) lists) {
				menuItems.add(list.getName());
			}
		}
		searchMenuList.setAdapter(new MenuSearchListAdapter(this, menuItems, false));
	}

	// Refresh method.
	private void onRefreshOnSendToList(String fragmentId) {
		if (fragmentId.equalsIgnoreCase("SendToListFragment")) {
			adapter.reloadList();
		}

	}

	/**
	 * When the system says a rationale should be shown, a dialog that cannot be cancelled explains
	 * it and requests after OK; request code 0 is what onRequestPermissionsResult checks.
	 */
	private void requestCameraPermission() {
		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.CAMERA)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
							"Camera access is required to scan the product barcode and identify the product")
					.setTitle("Camera permission").setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();

									ActivityCompat.requestPermissions(
											GroceryPantryList.this,
											new String[]{Manifest.permission.CAMERA},
											0);
								}
							});
			builder.create();
			builder.show();

		} else {

			// No explanation needed, we can request the permission.
			ActivityCompat.requestPermissions(
					this,
					new String[]{Manifest.permission.CAMERA},
					0);

		}
	}

	/**
	 * Walks every adapter row looking for item types 0, 2 or 3 whose ListItem UUID equals
	 * searchItem's, and posts a scroll for each match; searchItem must not be null.
	 */
	private void scrollToSearchItem() {
		for (int i=0; i<adapter.getCount(); i++) {
			GPListItemModel listItemModel = (GPListItemModel) listView.getItemAtPosition(i);
			ListItem listItem = (ListItem) listItemModel.getData().get("item");
			Log.d("SCROLL", "listItem data: "+(listItem == null ? "null" : listItem.getName()));
			if ((listItemModel.getType() == 0
					|| listItemModel.getType() == 2
					|| listItemModel.getType() == 3)
					&& listItem != null
					&& searchItem.getUuid().equals(listItem.getUuid())) {
				Log.d("SCROLL", "scroll to item: " + i + " searchItem UUID: " + searchItem.getUuid() + "\n listItem UUID: " + listItem.getUuid());
				int finalI = i;
				// finalI copies i because a lambda can only capture effectively final locals; the
				// scroll goes through the view's message queue instead of running inside the loop.
				listView.post(() -> scrollToPositionTop(finalI));
			}
		}
	}


	/**
	 * Called from onPause. It stores the shown list as the current grocery or pantry list by icon
	 * key, and a list with any other icon key saves nothing.
	 */
	private void saveCurrentList(){
		
		if (currentList != null) {
			if (currentList.getIconKey().equalsIgnoreCase("grocery")) {  // grocery
				dataManager2.getSettings().setCurrentGroceryListUuid(currentList.getShareCode());
				dataManager2.getSettingsDao().update(dataManager2.getSettings());
			} else if (currentList.getIconKey().equalsIgnoreCase("pantry")) {  // pantry
				dataManager2.getSettings().setCurrentPantryListUuid(currentList.getShareCode());
				dataManager2.getSettingsDao().update(dataManager2.getSettings());
			}
		}
	}

	/**
	 * Slides the banner from the bottom over 600 ms using a delayed transition on the page root.
	 * Hiding also destroys the ad view held by the ad singleton, if there is one.
	 */
	private void setBannerVisible(boolean visible) {

		ViewGroup rootVG = findViewById(R.id.list_page_layout);

		if (bannerAdView == null)
			bannerAdView = findViewById(R.id.bannerAdView);

		Transition transition = new Slide(Gravity.BOTTOM);
		transition.setDuration(600L);
		transition.addTarget(bannerAdView);
		TransitionManager.beginDelayedTransition(rootVG, transition);

		int visibility = visible ? RelativeLayout.VISIBLE : RelativeLayout.GONE;
		bannerAdView.setVisibility(visibility);
		if (!visible && AppLovinAd.Companion.getSingleton().getAdView() != null) {
			AppLovinAd.Companion.getSingleton().getAdView().destroy();
		}
	}

	/**
	 * Besides hiding the banner it closes the search bar: the header fades in when the fade of
	 * searchAndAdd starts, and at its end the bar is hidden, the add button re-enabled and
	 * searchActive cleared. The fade is attached with setAnimation rather than started.
	 */
	private void hideBanner() {
		Log.d("LISTBLISS", "Hide banner.");

		searchMenuView.setVisibility(View.GONE);
		bannerAdView.setVisibility(View.GONE);

		if (adapter.isEmptyList) {
			addItemOverlay.setVisibility(View.VISIBLE);
		}
		searchMenuListLayout.setVisibility(View.VISIBLE);
		Animation  out =  AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fade_out);

		out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				searchAndAdd.setVisibility(View.GONE);
				addButton.setEnabled(true);
				searchActive = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				basicListHeader.setVisibility(View.VISIBLE);
				Animation in =  AnimationUtils.loadAnimation(getApplicationContext(),
						R.anim.fade_in);
				basicListHeader.setAnimation(in);
			}

		});

		searchAndAdd.setAnimation(out);
	}

	/**
	 * Same close sequence as hideBanner but it leaves the banner alone and starts the fade at once
	 * with startAnimation.
	 */
	private void hideSearchMenu() {
		
		searchMenuView.setVisibility(View.GONE);
		if (adapter.isEmptyList) {
			addItemOverlay.setVisibility(View.VISIBLE);
		}
		searchMenuListLayout.setVisibility(View.VISIBLE);
		Animation  out =  AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fade_out);
		out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				searchAndAdd.setVisibility(View.GONE);
				addButton.setEnabled(true);
				searchActive = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {
				basicListHeader.setVisibility(View.VISIBLE);
				Animation in =  AnimationUtils.loadAnimation(getApplicationContext(),
						R.anim.fade_in);
				basicListHeader.setAnimation(in);
			}

		});

		searchAndAdd.startAnimation(out);
	}

	/**
	 * selectedItem must be set whenever pendingSync is true. A status other than the two pending
	 * ones is left as is, but the flag is still cleared.
	 */
	protected void flushPendingSync() {
		
		if (pendingSync == true) {

			if (selectedItem.getStatus() == LBConstants.STATUS_PENDING_ACTIVE) {
				dataManager.setItemStatus(selectedItem, LBConstants.STATUS_ACTIVE);
			} else if (selectedItem.getStatus() == LBConstants.STATUS_PENDING_INACTIVE) {
				dataManager.setItemStatus(selectedItem, LBConstants.STATUS_INACTIVE);
			}
			pendingSync = false;

		}
	}

	private void openTutorial() {

		startActivitySafely(this, new Intent(this, TutorialActivity.class));
		overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
	}

	/**
	 * Static bridge that lets GroceryPantryList$15 reach the private openTutorial from its
	 * TimerTask.
	 */
	static void openTutorialDeferred(GroceryPantryList activity) {
		activity.openTutorial();
	}

	private void openHomePage() {
		Intent intent = new Intent(this, Home_Page.class);
		intent.putExtra("regLogin_fragment", true);
		startActivitySafely(this, intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	/**
	 * Static bridge used by the login-required dialog to reach the private openHomePage.
	 */
	private static void goToLogin(GroceryPantryList activity){
		activity.openHomePage();
	}

	private void openBarcodeScanner() {
		ListBliss.getLBApplication().getMixPanelService().track(this, MixPanelEvent.Companion.barcodeScanOpened());
		startActivityForResultSafely(this, new Intent(this, BarcodeScannerActivity.class), BarcodeScannerActivity.SCAN_REQUEST_CODE);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
	/**
	 * With a settings UUID the cached ShareEmailTemplate.json is shared; without one the user goes
	 * to the home page's login fragment instead. If the read gives null, shareList falls back to a
	 * default subject and the {list} placeholder.
	 */
	protected void shareEmailTemplate() {

		ListBliss.getLBApplication().getMixPanelService().track(this, MixPanelEvent.Companion.share(currentList.getName(), currentList.getIconKey()));

		if (dataManager2.hasSettingsUuid()) {
			String shareEmail = LBCacheManager.read("ShareEmailTemplate.json");
			shareList(shareEmail);
		} else {
			Intent intent = new Intent(this, Home_Page.class);
			intent.putExtra("regLogin_fragment", true);
			startActivitySafely(this, intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		}
	}
// completed animation dialog

	public void openCompletedAnimation (){

		Intent intent = new Intent(this, CompletedAnimationActivity.class);
		intent.putExtra("ANIM_TYPE", 0);
		startActivitySafely(this, intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	/**
	 * Builds an ACTION_SEND intent from the template JSON. The subject and a text body go through
	 * replacePlaceholders with the current list; an html body is only converted with
	 * Html.fromHtml. Malformed JSON is printed and no chooser is shown.
	 */
	protected void shareList(String data) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		JSONObject dataJSONObject;
		
		try {
			if (data != null) {
				dataJSONObject = new JSONObject(data);

				if (dataJSONObject.has("subject")) {
					String subject = dataJSONObject.getString("subject");
					emailIntent.putExtra(Intent.EXTRA_SUBJECT,
							LBUtil.replacePlaceholders(currentList, subject));
				} else {
					emailIntent.putExtra(Intent.EXTRA_SUBJECT,
							"I'd like to share my list with you");
				}

				// A template with no body, or a body with neither text nor html, leaves the intent
				// type unset.
				if (dataJSONObject.has("body")) {
					JSONObject bodyJSON = dataJSONObject.getJSONObject("body");

					if (bodyJSON.has("text")) {
						emailIntent.setType("text/plain");
						String text = bodyJSON.getString("text");
						emailIntent.putExtra(Intent.EXTRA_TEXT,
								LBUtil.replacePlaceholders(currentList, text));
					} else if (bodyJSON.has("html")) {
						emailIntent.setType("text/html");
						emailIntent.putExtra(Intent.EXTRA_TEXT,
								Html.fromHtml(bodyJSON.getString("html")));
					}

				}

				startActivitySafely(this, Intent.createChooser(emailIntent,
						"Choose Email Client"));
			} else {
				
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,
						"I'd like to share my list with you");
				emailIntent.setType("text/plain");
				emailIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								LBUtil.replacePlaceholders(currentList, "{list}"));

				startActivitySafely(this, Intent.createChooser(emailIntent,
						"Choose Email Client"));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * The dialog cannot be cancelled, so OK is the only way out, and OK always leads to the home
	 * page login.
	 */
	public void showLoginRequired() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Sign in to backup and share your lists").setTitle("Login Required").setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,	int id) {
						dialog.dismiss();
						goToLogin(GroceryPantryList.this);
					}
				});
		builder.create();
		builder.show();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

	/**
	 * Anchored to the anchor view, with the launcher icon beside the text and padding and text
	 * size taken from dimension resources.
	 */
	protected void showSnackbar(String message) {
		Snackbar snackbar = Snackbar.make(listPageLayout, message, Snackbar.LENGTH_LONG);
		snackbar.setAnchorView(findViewById(R.id.anchor));
		TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
		textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_launcher, 0, 0, 0);
		textView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.snackbar_icon_padding));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_text_size));
		snackbar.show();
	}

	/**
	 * Needs selectedItem to be set; the message names the item's category when it has one.
	 */
	protected void showItemAddedMessage() {
		if (selectedItem.getCategory() != null) {
			showSnackbar(selectedItem.getName()+ " added to " + selectedItem.getCategory().getName());
		} else {
			showSnackbar(selectedItem.getName() + " added.");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d("CATEGORY", "Grocery onActivityResult request code: " + requestCode + " resultCode: " +resultCode);

		LBUtil.logMessage(Log.INFO, "on start activity result requestCode "
				+ requestCode + "resultCode " + resultCode);

		if (requestCode == BarcodeScannerActivity.SCAN_REQUEST_CODE) {
			// A RESULT_NO_SCAN result is only tracked, as an unsuccessful scan.
			if(resultCode == BarcodeScannerActivity.RESULT_NO_SCAN){
				ListBliss.getLBApplication().getMixPanelService().track(ListBliss.getLBApplication(), MixPanelEvent.Companion.barcodeScanned(false));

			}
			else if(resultCode == BarcodeScannerActivity.RESULT_UPC_NOT_FOUND){
				// An unknown UPC creates a placeholder item named Scanned Item in the list's
				// default category with the UPC attached, saves it and opens details as a new item
				// with the scanner's timeout flag.
				ListBliss.getLBApplication().getMixPanelService().track(ListBliss.getLBApplication(), MixPanelEvent.Companion.barcodeScanned(false));
				String upc = data.getStringExtra("upc");
				boolean timeout = data.getBooleanExtra("timeout", false);

				String scanItem = ("Scanned Item");
				String name = scanItem;

				searchMenuListLayout.setVisibility(View.GONE);
				ListItem listItem = dataManager2.createItem(name,
						currentList, "list_view", "scan_search");
				listItem.setCategory(currentList.getDefaultCat());
				listItem.setUpc(upc);
				dataManager2.setItemPlacementAndUnit(listItem,
						currentList);
				dataManager2.saveItem(listItem);
				openItemDetailsWithTimeout(listItem, true, true, timeout);
			} else if(resultCode == BarcodeScannerActivity.RESULT_ITEM_FOUND){
				// A matched product is rebuilt from JSON; catId is kept for openItemDetails, and
				// placement and saving happen after the unit and quantity are set.
				String jsonString = data.getStringExtra("item");
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					ListItem listItem = LBJSONUtil.listItemFromJson(jsonObject);
					catId = LBJSONUtil.getCategoryId(jsonObject);

					// The check is case-sensitive: a pantry list gets 100 %, any other list 1 of
					// them.
					if(currentList.getIconKey().contentEquals("pantry")){
						listItem.setUnit("%");
						listItem.setQuantity(100.00f);
					} else{
						listItem.setUnit("of them");
						listItem.setQuantity(1.00f);
					}

					listItem.setList(currentList);
					listItem.setCategory(currentList.getDefaultCat());
					listItem.setDirtyFlag(true);
					listItem.setListUuid(currentList.getShareCode());

					dataManager2.setItemPlacementAndUnit(listItem, currentList);

					dataManager2.saveItemAndTrack(listItem, "list_view", "scan_search");

					ListBliss.getLBApplication().getMixPanelService().track(ListBliss.getLBApplication(), MixPanelEvent.Companion.barcodeScanned(true));

					openItemDetails(listItem, true, false);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} else if (requestCode == 900) { // list item details
			// 901 from item details reloads the list and refreshes the title button.
			if (resultCode == 901) {
				Log.d("CATEGORY", "refresh list.");
				adapter.reloadList();
				listMenuButton.setText(currentList.getName());
			}
		} else if (requestCode == 9999) {
			// Any non-zero ListDetails result reloads lists first. Result 2 with no lists left
			// closes this screen, because showLastList needs at least one list.
			if (resultCode != 0) {
				lists = (ArrayList) dataManager2.getAllActiveLists();
				if (resultCode == 1) {
					listMenuButton.setText(currentList.getName());
				} else if (resultCode == 4) {
					showLastList();
				} else if (resultCode == 2) {
					if (lists.size() == 0) {
						finish();
						return;
					} else {
						showLastList();
					}
				} else if (resultCode == 3) {
					shareEmailTemplate();
				}
			}
		}

	}

	/**
	 * Back first closes an open search. Otherwise the default back runs, then the top
	 * fragmentStack entry is popped, and the fragment container is hidden when that entry was the
	 * last one.
	 */
	@Override
	public void onBackPressed() {
		if (searchActive) {
			closeSearch();
		} else {
			super.onBackPressed();

			int fragCount = fragmentStack.size();

			if (fragCount > 0) {

				String fragmentId = (String) fragmentStack.get(fragCount - 1);
				onRefreshOnSendToList(fragmentId);

				if (fragCount - 1 == 0) {
					listFragment.setVisibility(View.GONE);
				}

				fragmentStack.remove(fragCount - 1);
			} else {
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_right);
			}
		}
	}

	/**
	 * Disables quick add and hides the keyboard before hideBanner runs the fade that closes the
	 * search bar.
	 */
	protected void closeSearch() {
		searchActive = false;
		quickAddButton.setEnabled(false);
		hideKeyboard();
		hideBanner();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setPageName("LIST_PAGE");
		super.onCreate(savedInstanceState);


		// One receiver covers three actions, each registered with its own filter; onDestroy
		// removes them with one unregister call.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				syncReceiver2,
				new IntentFilter("SyncRequestCompleted"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				syncReceiver2,
				new IntentFilter(
						"ShareRequestCompleted"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				syncReceiver2,
				new IntentFilter(
						"ShareEmailTemplateRequestCompleted"));
		LocalBroadcastManager.getInstance(this).registerReceiver(
				bannerReceiver,
				new IntentFilter(
						"EVENT_SHOWBANNER"));

		setContentView(R.layout.activity_list_page);

		listPageLayout = (RelativeLayout) findViewById(R.id.list_page_layout);

		networkManager = ListBliss.getLBApplication().getNetworkManager();
		dataManager2 = ListBliss.getLBApplication().getDataManager();
		lists = (ArrayList) dataManager2.getAllActiveLists();
		listView = (DragSortListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
				// Taps open details only while the adapter reports that all items are enabled.
				if (adapter.areAllItemsEnabled()) {
					onItemSelected(index);
				}
			}
		});
		listView.setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> adapterView, View view,
												   int index, long id) {
						// Long clicks are consumed here and do nothing else.
						return true;
					}
				});

		clickCatcher = findViewById(R.id.clickCatcher);

		// The add button shows this overlay. Touching it hides the keyboard, clears searchActive,
		// disables quick add, closes search through hideSearchMenu and hides the overlay.
		clickCatcher.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
					if(v.getId()!=R.id.searchMenuList){
						Log.d("APP_LOVIN", "Click catcher clicked.");
						View view = getCurrentFocus();
						if (view != null) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
						}
						searchActive = false;
						quickAddButton.setEnabled(false);
						hideSearchMenu();
						clickCatcher.setVisibility(View.GONE);
						return true;
					} else {
						return false;
					}

			}
		});

		listView.setDividerHeight(0);
		listView.setDropListener(dropListener);
		listView.setRemoveListener(removeListener);

		listFragment = (FrameLayout) findViewById(R.id.listFragment);

		addItemOverlay = (ImageView) findViewById(R.id.addItemOverLay);

		Intent listIntent = getIntent();

		// A list_uuid extra takes precedence over the list type; refreshAdapter sets the type and
		// headerOffset from the list shown. Without it, grocery uses offset 1 and pantry uses 0,
		// and a missing grocery list is created.
		listType = listIntent.getIntExtra("listtype", LBConstants.LIST_TYPE_GROCERY);
		String listUuid = getIntent().getStringExtra("list_uuid");

		// An item_uuid extra names an item to scroll to once the list is built.
		if (getIntent().hasExtra("item_uuid")) {
			String itemUuid = getIntent().getStringExtra("item_uuid");
			searchItem = dataManager.findItemByUuid(itemUuid);
		}

		if (listUuid != null) {

			currentList = dataManager2.findListByUuid(listUuid);

		} else {
			if (listType == LBConstants.LIST_TYPE_GROCERY) {
				headerOffset = 1;
				currentList = dataManager2.getCurrentGroceryList();
				if (currentList == null) {
					currentList = dataManager2.createList("Grocery List", "grocery");
				}
				dataManager2.getCurrentPantryList();
			} else {
				headerOffset = 0;
				currentList = dataManager2.getCurrentPantryList();
				dataManager2.getCurrentGroceryList();
			}
		}

		// Must run after currentList is chosen and before any handler uses adapter.
		refreshAdapter(listView);

		bannerAdView = (RelativeLayout) findViewById(R.id.bannerAdView);
		bannerAdView.setVisibility(View.GONE);
		closeAdButton = (ImageView) findViewById(R.id.closeAdView);

		closeAdButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("APP_LOVIN", "close banner click.");
				closeBanner();
			}
		});

		basicListHeader = (RelativeLayout) findViewById(R.id.basicListHeader);
		searchAndAdd = (RelativeLayout) findViewById(R.id.searchAndAdd);
		searchMenuListLayout = (RelativeLayout) findViewById(R.id.searchMenuListLayout);
		searchMenuView = (RelativeLayout) findViewById(R.id.searchMenuView);

		searchMenuList = (ListView) findViewById(R.id.searchMenuList);
		searchMenuList.setDividerHeight(0);
		// The same list view shows either the overflow menu or suggestions, and menuOpen and
		// searchActive decide what a tap means. Rows after the separator map to position -
		// MENU_SEPARATOR_INDEX - 1, e.g. with a separator at 4, row 5 picks lists.get(0); the
		// separator row itself is ignored.
		searchMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				if (menuOpen) {
					if (position < LBConstants.MENU_SEPARATOR_INDEX) {
						onMenuItemSelected(position);
					} else if (position != LBConstants.MENU_SEPARATOR_INDEX) {
						selectListFromMenu(position - LBConstants.MENU_SEPARATOR_INDEX - 1);
					}
				} else if (searchActive) {
					// selectSuggestion gives null when the item already exists, and the snackbar
					// then names the suggestion at that position.
					selectedItem = autoCompleteHelper.selectSuggestion(currentList, position);

					if (selectedItem == null) {
						showSnackbar("The item "+autoCompleteHelper.getSuggestions().get(position)+" already exists");
					} else {
						showItemAddedMessage();
						searchItem = selectedItem;
						adapter.refreshWithCallback(GroceryPantryList.this, searchItem.getUuid());
						searchBoxText.setText("");
					}
				}
			}
		});

		searchMenuList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		listMenuButton = (Button) findViewById(R.id.listmenu_button_id);
		listMenuButton.setOnClickListener(new View.OnClickListener() {

									   @Override
									   public void onClick(View v) {
										   toggleMenu();
									   }
								   });
		listMenuButton.setText(currentList.getName());

		quickAddButton = (ImageView) findViewById(R.id.quick_add_button);
		quickAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text does nothing. The text is trimmed and matched against the list's
				// items ignoring case.
				if (searchBoxText == null || searchBoxText.getText().toString().equals("")) {
					return;
				}

				boolean foundAdded = false;
				selectedItem = null;
				String enteredText = searchBoxText.getText().toString().trim();

				searchBoxText.setText("");

				currentList.resetItems();

				for (ListItem item : (List<ListItem>) currentList.getItems()) {

					if (item.getName().equalsIgnoreCase(enteredText)) {
						foundAdded = true;
						if (item.getStatus() != LBConstants.STATUS_ACTIVE) {
							selectedItem = item;
						}
					}
				}

				// An existing match that is not active is re-activated; if several items share the
				// name, the last one that is not active is used. Active matches alone are reported
				// as existing, and an unknown name becomes a new item in the default category.
				if (foundAdded) {
					if (selectedItem == null) {
						showSnackbar("The item "+enteredText+" already exists");
					} else {
						dataManager2.setItemStatus(selectedItem, LBConstants.STATUS_ACTIVE);
						adapter.reloadList();
					}
				} else {
					selectedItem = dataManager2.createItem(enteredText, currentList, "list_view", "manual_type_plus");
					selectedItem.setCategory(currentList.getDefaultCat());
					dataManager2.setItemPlacementAndUnit(selectedItem, currentList);
					dataManager2.saveItem(selectedItem);
					Log.d("NEW_ITEM", "Show toast item added and refreshList.");
					showItemAddedMessage();
					searchItem = selectedItem;
					adapter.refreshWithCallback(GroceryPantryList.this, selectedItem.getUuid());
				}
			}
		});

		addButton = (ImageView) findViewById(R.id.add_button);
		// The first tap opens the search bar: the header fades out, searchAndAdd fades in, and
		// showSearchBox sets searchActive when the fade ends. A tap while search is active adds
		// the typed text. Each tap disables the button, and the close paths re-enable it.
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				clickCatcher.setVisibility(View.VISIBLE);
				menuOpen = false;

				if (!searchActive) {
					Log.d("ADD_ITEM", "!isSearchActive");

					bannerAdView.setVisibility(View.GONE);
					addItemOverlay.setVisibility(View.GONE);
					searchBoxText.setText("");
					searchMenuView.setVisibility(View.VISIBLE);
					searchMenuListLayout.setVisibility(View.GONE);
					searchMenuListLayout.setPadding(0, 0, 0, 0);

					// A new helper is created on each opening, so suggestions start fresh.
					autoCompleteHelper = new AutoCompleteHelper(dataManager2, "list_view");
					searchMenuList.setAdapter(new MenuSearchListAdapter(GroceryPantryList.this, autoCompleteHelper.getSuggestions(), true));
					searchAndAdd.setVisibility(View.VISIBLE);

					Animation out = AnimationUtils.loadAnimation(getApplicationContext(),
							R.anim.fade_out);

					// set the animation listener.
					out.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							showSearchBox();
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationStart(Animation animation) {
							LBUtil.logMessage(Log.DEBUG, "animation begin");

							searchAndAdd.setVisibility(View.VISIBLE);
							Animation in = AnimationUtils.loadAnimation(getApplicationContext(),
									R.anim.fade_in);
							searchAndAdd.setAnimation(in);
						}

					});

					basicListHeader.startAnimation(out);
				} else {
					Log.d("ADD_ITEM", "!isSearchActive");
					// The text is passed untrimmed here, unlike the keyboard Done path.
					addNewItem(searchBoxText.getText().toString(), "manual_type_plus");
				}
			}
		});

		ImageView shareButton = (ImageView) findViewById(R.id.share_button);
		shareButton.setOnClickListener(view -> this.onShareClicked(view));
		
		ImageView scanButton = (ImageView) findViewById(R.id.scan_button);
		scanButton.setOnClickListener(view -> this.onScanClicked(view));
		
		searchBoxText = (EditText) findViewById(R.id.searchBoxText);
		searchBoxText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			// Empty text hides the suggestions. Non-empty text enables quick add and lower-cases
			// the query; the panel is shown only when there are matches, and INVISIBLE keeps its
			// space otherwise.
			@Override
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
				boolean searchBoxHasText = false;

				if (s.length() == 0) {
					searchMenuListLayout.setVisibility(View.GONE);
				} else if (searchBoxText.getText().length() > 0) {
					searchBoxHasText = true;
					quickAddButton.setEnabled(true);
				} else {
					searchBoxHasText = false;
				}

				if (searchBoxHasText == true) {

					String text = searchBoxText.getText().toString().toLowerCase();
					ArrayList<String> updatedData;

					if (autoCompleteHelper == null) {
						autoCompleteHelper = new AutoCompleteHelper(dataManager2, "list_view");
						searchMenuList.setAdapter(new MenuSearchListAdapter(
								GroceryPantryList.this, autoCompleteHelper.getSuggestions(), true));
					}

					updatedData = autoCompleteHelper.updateSuggestions(text);

					if (updatedData.size() > 0) {
						searchMenuListLayout.setVisibility(View.VISIBLE);
						searchMenuListLayout.setPadding(0, LBUtil.dpToPx(20), 0, LBUtil.dpToPx(10));
						searchMenuListLayout.bringToFront();
					} else {
						searchMenuListLayout.setVisibility(View.INVISIBLE);
					}

					MenuSearchListAdapter menuAdapter = new MenuSearchListAdapter(
							GroceryPantryList.this, updatedData, true);

					searchMenuList.setAdapter(menuAdapter);
				}
			}

		});

		searchBoxText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						// 6 is EditorInfo.IME_ACTION_DONE; only text that is not blank after
						// trimming is added, and only then is the event consumed.
						if (actionId == 6) {
							String enteredText = searchBoxText.getText().toString().trim();
							if (enteredText.length() > 0) {
								addNewItem(enteredText, "manual_type_keyboard_enter");
								return true;
							} else {
								return false;
							}
						}
						return false;
					}

				});
		
		swipeRefresh = findViewById(R.id.swiperefresh); 
		swipeRefresh.setOnRefreshListener(() -> this.onRefreshRequested());
		
		// The name extra is URI-decoded and added after the adapter exists, since addDeepLinkItem
		// refreshes it.
		String deepLinkName = getIntent().getStringExtra("name");
		if (deepLinkName != null && !deepLinkName.isEmpty()) {
			String decodedName = Uri.decode(deepLinkName);
			addDeepLinkItem(decodedName, "deep_link");
		}

		// addDeepLinkItem may already have replaced searchItem with the new item.
		if (searchItem != null) {
			scrollToSearchItem();
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver2);

		LocalBroadcastManager.getInstance(this).unregisterReceiver(bannerReceiver);

		super.onDestroy();
	}

	/**
	 * Names missing from the auto-complete data go to addNewItem. Known names reuse matching list
	 * items in the same way; otherwise the cached suggestion JSON supplies the item. A missing or
	 * Other category (any case) uses the list's default category, added first when absent, and any
	 * other category is found or created by name.
	 */
	protected void addDeepLinkItem(String text, String inputSource) {
		HashMap<String, Object> searchData = dataManager.getAutoCompleteItems();

		if (!searchData.containsKey(text.toLowerCase(Locale.ROOT))) {
			addNewItem(text, inputSource);
			return;
		}

		boolean foundAdded = false;

		ListItem selectedItem = null;

		flushPendingSync();

		currentList.resetItems();

		for (ListItem item : (List<ListItem>) currentList.getItems()) {

			// The name is lower-cased and then compared ignoring case, which gives a plain
			// case-insensitive match.
			if (item.getName().toLowerCase(Locale.ROOT).equalsIgnoreCase(text)) {
				foundAdded = true;
				if (item.getStatus() != LBConstants.STATUS_ACTIVE) {
					selectedItem = item;
				}
			}
		}

		if (foundAdded) {
			if (selectedItem == null) {
				showSnackbar("The item "+text+" already exists");
			} else {
				dataManager.setItemStatus(selectedItem, LBConstants.STATUS_ACTIVE);
			}

		} else {

			String catName = null;
			JSONObject listItemJson = (JSONObject) findCachedItemJson(
					text, searchData);
			
			try {
				boolean otherCat = false;
				AutoCompleteItem sugItem = LBJSONUtil.autoCompleteItemFromJson(listItemJson);
				ListItem listItem = sugItem.getItem();
				listItem.setListUuid(currentList.getShareCode());
				listItem.setPlayerUuid(dataManager.getPlayer().getUuid());
				if(currentList.getDefaultCat()==null){
					dataManager.addOtherCategory(currentList);
				}
				if(sugItem.getText()==null||(catName=sugItem.getText().trim()).toLowerCase().contentEquals("Other".toLowerCase())){
					listItem.setCategory(currentList.getDefaultCat());
					otherCat = true;
				}
				if(otherCat==false){
					listItem.setCategory(dataManager.findOrCreateCategory(currentList, catName));
				}
				dataManager.setItemPlacementAndUnit(listItem, currentList);
				ListItem retListItem = dataManager.moveItemToList(listItem,
						currentList, "deep_link", "suggested_search");
				
				dataManager.saveItem(retListItem);
				this.selectedItem = retListItem;
				searchItem = retListItem;
				adapter.refreshWithCallback(GroceryPantryList.this, retListItem.getUuid());
				searchBoxText.setText("");
				showItemAddedMessage();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}
	
	/**
	 * Keys are lower-cased with Locale.ROOT, so lookups do not depend on the device locale; a name
	 * that is not there gives null.
	 */
	public Object findCachedItemJson(String text, HashMap<String, Object> searchData) {
		JSONObject listItemJSON = (JSONObject) searchData.get(text.toLowerCase(Locale.ROOT));
		LBUtil.logMessage(Log.INFO, "list item json "+searchData);
        return listItemJSON;
    }

	/**
	 * Same matching as quick add, but it commits any pending status change first. A re-activated
	 * match is neither reloaded nor announced, and a new item gets the default category only when
	 * the list has one.
	 */
	protected void addNewItem(String enteredText, String inputSource) {
		Log.d("NEW_ITEM", "New Item added.");

		boolean foundAddedNotDeleted = false;
		ListItem selectedItem = null;
		flushPendingSync();
		currentList.resetItems();

		for (ListItem item : (List<ListItem>) currentList.getItems()) {

			if (item.getName().toLowerCase(Locale.ROOT).equalsIgnoreCase(enteredText)) {
				foundAddedNotDeleted = true;
				if (item.getStatus() != LBConstants.STATUS_ACTIVE) {
					selectedItem = item;
				}
			}
		}

		if (foundAddedNotDeleted) {
			if (selectedItem == null) {
				showSnackbar("The item "+enteredText+" already exists");
			} else {
				dataManager.setItemStatus(selectedItem, LBConstants.STATUS_ACTIVE);
			}
		} else {
			selectedItem = dataManager.createItem(enteredText, currentList, "list_view", inputSource);
			if (currentList.getDefaultCat() != null) {
				selectedItem.setCategory(currentList.getDefaultCat());
			}
			dataManager.setItemPlacementAndUnit(selectedItem, currentList);
			dataManager.saveItem(selectedItem);
			this.selectedItem = selectedItem;
			searchItem = selectedItem;
			adapter.refreshWithCallback(GroceryPantryList.this, selectedItem.getUuid());
			searchBoxText.setText("");
			showItemAddedMessage();
		}

	}

	/**
	 * An ad error reloads the banner, as the two engagement callbacks below do.
	 */
	@Override
	public void onError(String error, String errorDescription) {
		loadBannerAd();
	}

	/**
	 * Marks the screen inactive for onResume, saves the shown list as current and hides the
	 * banner.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		ListBliss.getLBApplication().removeFlexibleMomentsListener();
		isActive = false;
		saveCurrentList();
		bannerAdView.setVisibility(View.GONE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 0) {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openBarcodeScanner();
			} else {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                int attempts = pref.getInt(cameraInstructionsKey, 0);
                pref.edit().putInt(cameraInstructionsKey, attempts + 1).apply();
                // attempts is the count before this denial: stored 0 becomes 1 and stored 1
                // becomes 2 with no dialog, while stored 2 becomes 3 and the settings hint is
                // shown.
                if (attempts <= 1) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Please allow access to the camera in your system settings.")
						.setTitle("Camera permission").setCancelable(false)
						.setPositiveButton("OK",
								(dialog, id) -> dismissDialog(dialog, id));
				builder.create();
				builder.show();
			}
		}
	}

	/**
	 * Search and menu state are closed on every resume; the fuller reset and reload happen only
	 * after onPause cleared isActive.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		ListBliss.getLBApplication().getNetworkManager().restartSyncSoon();
		ListBliss.getLBApplication().setFlexibleMomentsListener(this);
		loadBannerAd();

		searchMenuListLayout.setPadding(0, 0, 0, 0);
		if (!isActive) {
			searchAndAdd.setVisibility(View.INVISIBLE);
			basicListHeader.setVisibility(View.VISIBLE);
			searchBoxText.setText("");
			addButton.setEnabled(true);
			adapter.reloadList();
		}
		searchActive = false;
		menuOpen = false;
		searchMenuView.setVisibility(View.GONE);


		if (adapter.isEmptyList) {
			listView.setEnabled(false);
			addItemOverlay.setVisibility(View.VISIBLE);
		} else {
			listView.setEnabled(true);
			addItemOverlay.setVisibility(View.GONE);
		}

	}

	/**
	 * The analytics screen name follows the icon key: grocery gives list_view, any other key gives
	 * pantry_view.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(currentList.getIconKey().equals("grocery")) {
			ListBliss.getLBApplication().getMixPanelService().track(this, MixPanelEvent.Companion.screenViewed("list_view"));
		} else {
			ListBliss.getLBApplication().getMixPanelService().track(this, MixPanelEvent.Companion.screenViewed("pantry_view"));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppLovinAd.Companion.destroyAd();
	}

	/**
	 * Schedules the next regular banner before sliding this one out.
	 */
	protected void closeBanner() {
		Log.d("LISTBLISS", "Close banner.");
		AdBannerManager.scheduleRegularBanner();
		setBannerVisible(false);
	}

	/**
	 * Runs when the header fade ends; SHOW_IMPLICIT asks for the soft keyboard without forcing it.
	 */
	protected void showSearchBox() {


		basicListHeader.setVisibility(View.GONE);
		searchActive = true;
		quickAddButton.setEnabled(true);
		searchBoxText.requestFocus();

		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.showSoftInput(searchBoxText,
				InputMethodManager.SHOW_IMPLICIT);

	}

	@Override
	public void engagementNotAvailable() {
		loadBannerAd();
	}

	@Override
	public void engagementDismissed() {
		loadBannerAd();
	}

	/**
	 * The ad helper's callbacks slide the banner in or out.
	 */
	@Override
	public void onDismissed() {
		Log.d("APP_LOVIN", "hide ad");
		setBannerVisible(false);
	}

	@Override
	public void show() {
		Log.d("APP_LOVIN", "show ad");
		setBannerVisible(true);
	}

	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		View focusedView = getCurrentFocus();
		if (focusedView != null) {
			imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}

	}

	/**
	 * The reply arrives as ShareRequestCompleted, and syncReceiver2 finishes the share there only
	 * while awaitingShare is set.
	 */
	protected void syncList() {
		String shareCode = currentList.getShareCode();
		networkManager.shareList(shareCode);
	}

	/**
	 * Called back after refreshWithCallback. searchItem is cleared after the scrolls are queued,
	 * so later rebuilds do not scroll again.
	 */
	@Override
	public void onRefreshed() {
		Log.d("REFRESHED", "Refreshed");
		scrollToSearchItem();
		searchItem = null;
	}

	/**
	 * Logs the call and ignores a null intent; otherwise it starts the activity for a result with
	 * the given request code.
	 */
	public static void startActivityForResultSafely(ComponentActivity activity,
			Intent intent, int requestCode) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
		if (intent == null) {
			return;
		}
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Same pattern for a plain start: it logs the call, and a null intent is ignored.
	 */
	public static void startActivitySafely(Context context, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		context.startActivity(intent);
	}
}
