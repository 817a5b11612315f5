/*
 * Runs a home screen of tiles plus a search box whose results appear in an overlay. Typing, focus
 * changes and the close button all act through the text watcher: non-empty text searches lists and
 * items, while empty text shows saved recent searches if the field has focus and hides the overlay
 * if not. One result list is cleared and refilled before each adapter refresh. Picking a result
 * saves it as a recent search, logs an event and opens the list through the Home_Page host. While
 * resumed, the grocery tile wiggles on a repeating handler task and an inbox listener keeps the
 * unread badge current; onPause stops both.
 */
package com.nortafen.listbliss.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import android.animation.ObjectAnimator;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortafen.listbliss.CompletedAnimationActivity;
import com.nortafen.listbliss.GroceryPantryList;
import com.nortafen.listbliss.Home_Page;
import com.nortafen.listbliss.adapter.ListAndItemSearchAdapter;
import com.nortafen.listbliss.adapter.SearchAdapterListener;
import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.daodatamodel.LBList;
import com.nortafen.listbliss.daodatamodel.ListItem;
import com.nortafen.listbliss.datamodel.DataManager;
import com.nortafen.listbliss.util.EventHelper;
import com.nortafen.listbliss.util.LBConstants;
import com.nortafen.listbliss.util.ListUpdatedListener;
import com.nortafen.listbliss.util.SearchItem;
import com.nortafen.listbliss.view.TileButton;
import com.safedk.android.utils.Logger;
import com.urbanairship.messagecenter.InboxListener;
import com.urbanairship.messagecenter.MessageCenter;

import java.util.ArrayList;

import shopping.list.grocery.recipes.coupons.R;

public class GPButtonsFragment extends LBFragment implements SearchAdapterListener, ListUpdatedListener {

    /**
     * Target of WiggleTask's rotation; set to the grocery tile in onCreateView.
     */
    TileButton wiggleButton;
    ImageView settingsButton;
    /**
     * Schedules WiggleTask and is shared with it, since the task reposts itself through this same
     * handler.
     */
    Handler handler = new Handler();
    /**
     * Holds either search hits or recent searches for the adapter; it is assigned once in
     * onCreateView and afterwards only cleared and refilled in place.
     */
    private ArrayList<SearchItem> recentSearches;
    private ListAndItemSearchAdapter searchAdapter;
    private RecyclerView searchResults;
    private EditText mSearchField;
    private ImageView closeSearchButton;
    private View searchOverlay;
    private DataManager dataManager;
    /**
     * Mirrors the field's focus so the text watcher can choose between showing recent searches and
     * hiding the overlay when the text becomes empty.
     */
    private boolean searchFocused;
    private TextView messageBadge;

    /**
     * Keeping one task object lets removeCallbacks in stopWiggle cancel exactly what onResume
     * posted.
     */
    private Runnable wiggleTask;

    /**
     * Held in a field so the instance added in onResume is the same one removed in onPause; a
     * fresh method reference there would not match.
     */
    private final InboxListener inboxListener = this::updateMessageBadge;

    /**
     * Reverses showSearchResults by swapping back the field's background and hiding results, close
     * button and overlay; it leaves text and focus untouched.
     */
    private void hideSearchOverlay() {
        mSearchField.setBackground(getResources().getDrawable(R.drawable.btn_white_semi_transparent_black_stroke));
        searchResults.setVisibility(View.GONE);
        closeSearchButton.setVisibility(View.GONE);
        searchOverlay.setVisibility(View.GONE);
    }

    /**
     * Emptying the text lets the text watcher decide: recent searches while the field is focused,
     * otherwise the overlay hides.
     */
    private void clearSearchText(View view) {
        mSearchField.setText("");
    }

    /**
     * Gaining focus on an empty field shows recent searches; losing focus hides nothing by itself.
     */
    private void onSearchFocusChanged(View view, boolean b) {
        if (b) {
            searchFocused = true;
        }
        else {
            searchFocused = false;
        }

        if (b && mSearchField.getText().length() < 1) {
            showRecentSearches();
        }
    }

    private void onSearchOverlayClick(View view) {
        // Hide the keyboard
        hideKeyboard(requireActivity());
        // Clearing the text while the field still has focus makes the watcher show recent
        // searches, so the explicit hide below is what actually closes the overlay.
        mSearchField.setText("");
        mSearchField.clearFocus();
        EventHelper.Companion.logCancelSearch(ListBliss.getLBApplication());
        hideSearchOverlay();
    }

    /**
     * Grocery tile handler: opens GroceryPantryList with the ALIAS_DEFAULT list type.
     */
    private void openGroceryPantryList(View view) {
        Intent it = new Intent(getActivity(), GroceryPantryList.class);
        it.putExtra("listtype", LBConstants.ALIAS_DEFAULT);
        startFragmentActivity(this, it);
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void openCompletedAnimation(View view) {
        // Launches only when at least one of the two data-manager flags is set; otherwise the tap
        // does nothing.
        if (dataManager.isFlagOneSet() || dataManager.isFlagTwoSet()) {
            Intent anim_intent = new Intent(getActivity(), CompletedAnimationActivity.class);
            anim_intent.putExtra("ANIM_TYPE", 0);
            startFragmentActivity(this, anim_intent);
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Opens the list with no target item. Nothing happens if the uuid matches no list or the
     * fragment is detached; the host must be Home_Page or the cast fails.
     */
    private void openListFromSearch(SearchItem searchItem) {
        LBList foundList = dataManager.findListByUuid(searchItem.getListUuid());

        if (foundList != null) {
            Home_Page home_page = (Home_Page) getActivity();
            if (home_page != null) {
                home_page.openListItem(foundList, null);
            }
        }
    }

    private void openListItemFromSearch(SearchItem searchItem) {
        LBList foundList = dataManager.findListByUuid(searchItem.getListUuid());
        // If the item lookup yields null, the list still opens with a null item; only a missing
        // list or a detached fragment stops it.
        ListItem foundItem = dataManager.findItemByUuid(searchItem.getItemUuid());

        if (foundList != null) {
            Home_Page home_page = (Home_Page) getActivity();
            if (home_page != null) {
                home_page.openListItem(foundList, foundItem);
            }
        }
    }

    private void updateMessageBadge() {
        // Example: 3 unread messages shows the badge with "3"; 0 hides it.
        if (MessageCenter.shared().getInbox().getUnreadCount() > 0) {
            messageBadge.setText(String.format("%d", MessageCenter.shared().getInbox().getUnreadCount()));
            messageBadge.setVisibility(View.VISIBLE);
        }
        else {
            messageBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Loads recents from the "recentSearches" preferences and reuses showSearchResults to display
     * them, then hides the close button again because there is no text to clear.
     */
    private void showRecentSearches() {
        recentSearches.clear();
        recentSearches.addAll(dataManager.getRecentSearches(requireContext().getSharedPreferences("recentSearches", Context.MODE_PRIVATE)));
        showSearchResults();
        closeSearchButton.setVisibility(View.GONE);
    }

    private void showSearchResults() {
        // The four views are raised in order, so each sits above the one raised before it; the
        // adapter gets the current query before it refreshes.
        mSearchField.setBackground(getResources().getDrawable(R.drawable.btn_white_semi_transparent_top_rounded));
        searchOverlay.bringToFront();
        mSearchField.bringToFront();
        closeSearchButton.bringToFront();
        searchResults.bringToFront();

        searchAdapter.setSearchQuery(mSearchField.getText().toString());
        searchAdapter.notifyDataSetChanged();
        searchResults.setVisibility(View.VISIBLE);
        closeSearchButton.setVisibility(View.VISIBLE);
        searchOverlay.setVisibility(View.VISIBLE);
    }

    private void stopWiggle() {
        if (handler != null) {
            handler.removeCallbacks(wiggleTask);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gpbuttons_fragment_layout, container, false);

        // Every search, lookup and recent-search call in this fragment goes through this data
        // manager.
        dataManager = ListBliss.getLBApplication().getDataManager();

        recentSearches = new ArrayList<>();
        searchAdapter = new ListAndItemSearchAdapter(recentSearches, this);
        searchResults = rootView.findViewById(R.id.searchResults);
        searchResults.setLayoutManager(new LinearLayoutManager(getContext()));
        searchResults.setAdapter(searchAdapter);

        closeSearchButton = rootView.findViewById(R.id.close_search);
        closeSearchButton.setOnClickListener(this::clearSearchText);

        searchOverlay = rootView.findViewById(R.id.searchOverlay);

        searchResults.addItemDecoration(new DividerItemDecoration(searchResults.getContext(), DividerItemDecoration.VERTICAL));

        mSearchField = rootView.findViewById(R.id.searchEditText);
        mSearchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each change with text reruns the whole search; for example, typing "mi" searches
                // "m" and then "mi".
                if (charSequence.length() > 0) {
                    recentSearches.clear();
                    recentSearches.addAll(dataManager.searchListsAndItems(charSequence.toString()));
                    showSearchResults();
                }
                else {
                    // Text becomes empty through the user, the close button or
                    // onSearchOverlayClick; focus decides what shows next.
                    if (searchFocused) {
                        showRecentSearches();
                    }
                    else {
                        // Empty and not focused: hide the search overlay
                        hideSearchOverlay();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mSearchField.setOnFocusChangeListener(this::onSearchFocusChanged);
        mSearchField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Hide the keyboard
                    hideKeyboard(requireActivity());
                }
                // Returning false leaves the key unconsumed, so the field's own enter handling
                // still runs after the keyboard is hidden.
                return false;
            }
        });

        searchOverlay.setOnClickListener(this::onSearchOverlayClick);

        TileButton pantryButton = rootView.findViewById(R.id.pantryButton);
        pantryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(getActivity(), GroceryPantryList.class);
                // Same launch as openGroceryPantryList but with the ALIAS_ENABLED_TWO list type.
                it.putExtra("listtype", LBConstants.ALIAS_ENABLED_TWO);
                GPButtonsFragment.startFragmentActivity(GPButtonsFragment.this, it);
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });

        TileButton groceryButton = rootView.findViewById(R.id.groceryButton);
        // The grocery tile wiggles every 5 s while the home screen shows.
        wiggleButton = groceryButton;
        // The task gets its fragment before anything posts it, because run() dereferences that
        // field; posting starts only in onResume.
        WiggleTask wiggle = new WiggleTask();
        wiggle.fragment = this;
        wiggleTask = wiggle;
        groceryButton.setOnClickListener(this::openGroceryPantryList);

        ImageView imagePerfectButton = rootView.findViewById(R.id.mrListo);
        imagePerfectButton.setOnClickListener(this::openCompletedAnimation);

        settingsButton = rootView.findViewById(R.id.settingsTab);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsFragment settingsFragment = new SettingsFragment();

                // Settings replaces this screen and goes on the back stack; going back slides it
                // out to the right.
                LBFragmentManager.replaceFragment((LBFragmentStack) getActivity(), settingsFragment,
                        "PUSH_LEFT_POP_RIGHT");
            }
        });

        messageBadge = rootView.findViewById(R.id.messages_icon);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending wiggle and stops badge updates so neither touches the views while
        // paused.
        stopWiggle();
        MessageCenter.shared().getInbox().removeListener(inboxListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // If there was an existing search, rerun it.
        if (mSearchField.getText().length() > 0) {
            // A non-empty query on return triggers a sync and reruns the search directly, without
            // the overlay changes made by showSearchResults.
            ListBliss.getLBApplication().getNetworkManager().syncNow();
            // Search the lists and items using the current query.
            recentSearches.clear();
            recentSearches.addAll(dataManager.searchListsAndItems(mSearchField.getText().toString()));
            searchAdapter.notifyDataSetChanged();
        }

        // The first wiggle comes 5 s after resuming; WiggleTask then reposts itself every 5 s
        // until onPause removes it.
        handler.postDelayed(wiggleTask, 5000L);

        // Refreshes the badge right away, because inbox changes made while paused were not heard.
        updateMessageBadge();
        MessageCenter.shared().getInbox().addListener(inboxListener);
    }

    @Override
    public void onClearRecentSearches() {
        // Wipes the stored recents, then redisplays the list, which is now empty.
        dataManager.clearRecentSearches(
                requireContext().getSharedPreferences("recentSearches", Context.MODE_PRIVATE));
        showRecentSearches();
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchItemSelected(SearchItem searchItem) {
        // Add this item to the recent searches.
        dataManager.saveRecentSearch(requireContext().getSharedPreferences("recentSearches", Context.MODE_PRIVATE),
                searchItem.getTitle());

        // Read before the field can change, so the logged term is the query the user typed; type 6
        // results replace the text afterwards.
        String searchTerm = mSearchField.getText().toString();

        // Type 5 is an item in a list, type 4 is a list
        if ((searchItem.getType() == 5) || (searchItem.getType() == 4)) {
            String itemTitle;
            String listDisplayName;
            String resultType;
            String listIconKey;
            // The list is looked up only for its icon key to log; a missing list or key logs "No
            // List Type".
            LBList list = dataManager.findListByUuid(searchItem.getListUuid());
            if ((list != null) && (list.getIconKey() != null)) {
                listIconKey = list.getIconKey();
            }
            else {
                listIconKey = "No List Type";
            }
            if (searchItem.getType() == 5) {
                openListItemFromSearch(searchItem);
                itemTitle = searchItem.getTitle();
                // For an item hit, the subtitle is logged as the list name; a null name logs as
                // "No List Title".
                listDisplayName = searchItem.getSubtitle();
                resultType = "list_item";
            }
            else {
                openListFromSearch(searchItem);
                listDisplayName = searchItem.getTitle();
                itemTitle = null;
                resultType = "list";
            }
            EventHelper.Companion.logSearch(ListBliss.getLBApplication(), itemTitle,
                    listDisplayName == null ? "No List Title" : listDisplayName, listIconKey, searchTerm, resultType);
        }


        // Put the selected term into the search field
        if (searchItem.getType() == 6) {
            // Setting the text fires the text watcher, which reruns the search for this term; type
            // 6 results open nothing.
            mSearchField.setText(searchItem.getTitle());

            EventHelper.Companion.logSearchHistory(ListBliss.getLBApplication(), searchItem.getTitle());

        }
    }

    /**
     * Hides the soft keyboard from whichever view has focus; with no focused view it does nothing.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (activity.getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getApplicationWindowToken(), 0);
        }
    }

    public void onListUpdated() {
        Log.d("LIST_ITEM", "Updated.");
        // Reruns the current query when list data changes so visible hits stay current; with an
        // empty field the shown recents are left as they are.
        if (mSearchField.getText().length() > 0) {
            recentSearches.clear();
            recentSearches.addAll(dataManager.searchListsAndItems(mSearchField.getText().toString()));
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts the given {@link Intent} from the fragment; does nothing if the intent is null.
     *
     * @param receiverFragment
     * @param intent
     */
    public static void startFragmentActivity(Fragment receiverFragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;

        receiverFragment.startActivity(intent);
    }

    /**
     * Being static, it has no implicit link to the fragment and reaches it only through the field,
     * which must be set before the first run.
     */
    static class WiggleTask implements Runnable {
            GPButtonsFragment fragment;

            @Override
            public void run()
            {
                // Rotates through 0, 5, 0, -5 and 0 degrees in 100 ms; a repeat count of 5 plays
                // it 6 times, about 600 ms of wiggle per run.
                ObjectAnimator anim = ObjectAnimator.ofFloat(this.fragment.wiggleButton, "rotation", 0.0F, 5.0F, 0.0F, -5.0F, 0.0F);
                anim.setRepeatCount(5);
                anim.setDuration(100L);
                anim.start();

                // Reposting makes the task repeat every 5 s; in this code only stopWiggle's
                // removeCallbacks ends the cycle.
                this.fragment.handler.postDelayed(this, 5000L);
            }
    }
}
