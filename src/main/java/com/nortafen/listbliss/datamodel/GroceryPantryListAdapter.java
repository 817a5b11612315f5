/*
 * Turns one shopping list into the rows of a grocery or pantry list screen and keeps those rows in
 * step with item status changes. populateCategories walks the list's categories, and
 * addCategoryItems splits each category's sorted items into active rows (after a category header)
 * and completed rows while summing costs. buildDisplayList then joins the active rows, a divider,
 * the completed rows and a buttons row, and buildFooter adds a cost header and bottom row, or
 * filler rows when nothing is shown. rebuildList runs these steps in that order, but only while
 * updateLockCount is not positive; running check animations raise that count so the rows are not
 * rebuilt under them. getView reuses one layout per row type, binds it through an inner holder,
 * and wires clicks that change item status through DataManager and then call reloadList or
 * rebuildList.
 */
package com.nortafen.listbliss.datamodel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortafen.listbliss.AppsFlyerService;
import com.nortafen.listbliss.GroceryPantryList;
import com.nortafen.listbliss.PopUpActivity;
import com.nortafen.listbliss.analytics.MixPanelEvent;
import com.nortafen.listbliss.anim.LBAnimationDrawable;
import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.daodatamodel.Category;
import com.nortafen.listbliss.daodatamodel.LBList;
import com.nortafen.listbliss.daodatamodel.ListItem;
import com.nortafen.listbliss.util.LBConstants;
import com.nortafen.listbliss.util.LBEvent;
import com.nortafen.listbliss.util.LBUtil;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import shopping.list.grocery.recipes.coupons.R;

/**
 * A ListView reads rows from displayItems through getCount, getItemViewType, getItem and getView;
 * displayItems is rebuilt in place and the view is then notified.
 */
public class GroceryPantryListAdapter extends BaseAdapter {
    // Row view types.
    private static final int GROCERY_ITEM = 0;
    private static final int LIST_CAT = 1;
    private static final int PANTRY_ITEM = 2;
    private static final int LIST_CHECKED_ITEM = 3;
    private static final int GP_LIST_COMPLETED_DIVIDER = 4;
    private static final int GP_LIST_MOBILE_HEADER = 5;
    private static final int LIST_CHECKED_BUTTONS = 6;
    private static final int LIST_BOTTOM = 7;
    /**
     * getViewTypeCount returns this, and ListView requires every value from getItemViewType to be
     * below it, so each row type constant must stay in 0..7 and a new type needs this count
     * raised.
     */
    private static final int GROCERY_PANTRY_LIST_ITEM_TYPE_COUNT = 8;

    /**
     * Set by buildFooter: true when the list produced no rows and filler rows were added instead.
     */
    public boolean isEmptyList;
    GroceryPantryList activity;
    /**
     * Fetched once, when the adapter is built, from the application object.
     */
    DataManager dataManager = ListBliss.getLBApplication().getDataManager();
    /**
     * Running totals reset by rebuildList and summed in addCategoryItems; buildFooter adds tax to
     * both and formats them for the header row.
     */
    float listCost = 0;
    float cartCost = 0;
    /**
     * Set when a check animation finishes; reloadList clears it only when it opens the completed
     * animation, so it stays set across reloads that still leave active rows.
     */
    boolean pendingCompletion = false;
    /**
     * True when the list has a single category and the list's default category is named "Other";
     * then items are shown without any category header row.
     */
    boolean hasOtherCategory = false;
    /**
     * Reset to true by reloadList and cleared by addCategoryItems as soon as one completed item is
     * found.
     */
    public boolean noCompletedItems = true;
    // Number of running check animations; the list is not rebuilt while it is positive.
    int updateLockCount = 0;
    /**
     * Uuid of an item whose row blinks once; getView clears it on the first bound row with a
     * matching uuid.
     */
    private String highlightUuid;
    /**
     * One-shot listener: rebuildList calls it after a rebuild that actually ran, then drops it.
     */
    private RefreshCallback callback;
    /**
     * Taken from list.getIconKey() and compared without case against "grocery" and "pantry".
     */
    String listType;
    /**
     * Header and unchecked item rows, in display order; rebuilt by populateCategories.
     */
    private ArrayList activeItems;
    /**
     * Rows of completed items; also the set acted on by the delete, share and uncheck-all buttons.
     */
    private ArrayList completedItems;
    /**
     * The full row list the ListView shows: activeItems, then the completed section, plus header,
     * bottom or filler rows from buildFooter.
     */
    private ArrayList displayItems;
    private LBList list;
    private LayoutInflater inflater;
    /**
     * Returned by areAllItemsEnabled; a grocery checkbox click sets it false, and reloadList sets
     * it back to true.
     */
    boolean itemsEnabled = true;

    /**
     * Adds one category's items to activeItems or completedItems and adds each item's price to the
     * totals. Items whose status matches neither branch are skipped and add no cost.
     */
    private void addCategoryItems(Category category, int itemType) {
        category.resetItems();

        DataManager dm = ListBliss.getLBApplication().getDataManager();
        // Only the category items that dm.filterItemsByList keeps for this list's share code are
        // sorted and shown.
        ArrayList categoryItems = (ArrayList) dm.filterItemsByList(list.getShareCode(), category.getItems());

        // Orders by placement, highest first, then by name A to Z on ties; for example placements
        // 2, 5 and 5 named "Milk" and "Eggs" give Eggs(5), Milk(5), then the item with 2.
        Collections.sort(categoryItems, new Comparator<ListItem>() {
            @Override
            public int compare(ListItem lhs, ListItem rhs) {
                int result = rhs.getPlacement().compareTo(lhs.getPlacement());
                if (result == 0) {
                    result = lhs.getName().compareTo(rhs.getName());
                }
                return result;
            }
        });

        // catIndex stays -1 when no header is added, which is the case for the single "Other"
        // category.
        int catIndex = -1;
        boolean addCategory = true;
        GPListItemModel catItem = null;
        int count = 0;
        for (Iterator j = categoryItems.iterator(); j.hasNext(); ) {
            ListItem item = (ListItem) j.next();


            HashMap itemDetails = new HashMap();
            itemDetails.put("item", item);

            // Price is cost per unit times quantity, and 0 when cost is null or not positive or
            // quantity is null; for example a cost of 1.25 and a quantity of 4 give 5.00.
            float price = 0;
            if (item.getCost() != null) {
                float costPerUnit = item.getCost().floatValue();
                if (costPerUnit > 0 && item.getQuantity() != null) {
                    price = costPerUnit * item.getQuantity().floatValue();
                }
            }

            if (item.getStatus() == LBConstants.ITEM_STATE_DEFAULT || item.getStatus() == LBConstants.ALIAS_FOUR) {
                // The header is created lazily on the first active item, so a category whose items
                // are all completed gets no header row.
                if (!hasOtherCategory && addCategory) {
                    HashMap map = new HashMap();
                    map.put("cat", category);
                    addCategory = false;
                    catItem = new GPListItemModel(LIST_CAT, map);
                    // The size before the add is the header's own index in activeItems, not its
                    // index in displayItems, which buildFooter can shift by one.
                    catIndex = activeItems.size();
                    activeItems.add(catItem);
                }

                GPListItemModel listItem = new GPListItemModel(itemType, itemDetails);
                // Each active row records the activeItems index of its category header.
                listItem.setPosition(catIndex);
                activeItems.add(listItem);
                listCost += price;
                count++;
            } else if (item.getStatus() == LBConstants.ALIAS_THREE || item.getStatus() == LBConstants.ALIAS_FIVE) {
                noCompletedItems = false;
                // The row type used here is LBConstants.ALIAS_THREE itself, not one of this
                // class's type constants.
                GPListItemModel listItem = new GPListItemModel(LBConstants.ALIAS_THREE, itemDetails);
                completedItems.add(listItem);
                cartCost += price;
                listCost += price;
            }
        }

        // Stores the number of active items on the header; for example three unchecked items give
        // a subIndex of 3.
        if (null != catItem) {
            int index = activeItems.indexOf(catItem);
            catItem.setSubIndex(count);
            activeItems.set(index, catItem);
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return itemsEnabled;
    }

    /**
     * Hides the add-item overlay first and shows it again only for an empty list. This must run
     * after buildDisplayList, because it inserts at index 0 and appends to the rows that call
     * built.
     */
    private void buildFooter() {
        HashMap footerDetails = new HashMap();
        activity.addItemOverlay.setVisibility(View.GONE);

        if (displayItems.size() > 0) {
            isEmptyList = false;
            // Only grocery lists get the cost header, placed above every other row.
            if (listType.equalsIgnoreCase("grocery")) {
                String currency = dataManager.getSettings().getCurrencySymbol();
                float tax = dataManager.getSettings().getTaxRate();
                // The tax rate is applied as a fraction; for example a listCost of 10.00 with a
                // tax of 0.08 becomes 10.80 and is shown as the currency symbol followed by
                // "10.80".
                listCost += (listCost * tax);
                cartCost += (cartCost * tax);
                footerDetails.put("listCost", currency + String.format("%.2f", listCost));
                footerDetails.put("cartCost", currency + String.format("%.2f", cartCost));
                GPListItemModel footer = new GPListItemModel(GP_LIST_MOBILE_HEADER, footerDetails);
                displayItems.add(0, footer);
            }
            // Every non-empty list ends with one bottom row, grocery or not.
            GPListItemModel footer = new GPListItemModel(LIST_BOTTOM, null);
            displayItems.add(footer);
        } else {
            isEmptyList = true;

            // Blank grocery rows fill the screen of an empty list.
            GPListItemModel footer = new GPListItemModel(GROCERY_ITEM, null);
            WindowManager wm = (WindowManager) ListBliss.getLBApplication().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
            // The screen height in pixels goes through LBUtil.dpToPx, and integer division by 55
            // plus one gives the row count; for example a result of 1100 gives 1100 / 55 + 1 = 21
            // filler rows.
            int height = LBUtil.dpToPx(metrics.heightPixels);
            int dividers = (height / 55) + 1;
            for (int i = 0; i < dividers; i++) {
                displayItems.add(footer);
            }

            activity.addItemOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds activeItems and completedItems from scratch, so calling it twice without a rebuild
     * in between does not duplicate rows; the cost totals are reset by rebuildList instead.
     */
    private void populateCategories(LBList list) {
        hasOtherCategory = false;
        activeItems = new ArrayList();
        completedItems = new ArrayList();
        this.listType = list.getIconKey();
        list.resetCategories();
        ArrayList categories = (ArrayList) list.getCategories();
        int itemType;
        // Grocery lists use GROCERY_ITEM rows and pantry lists PANTRY_ITEM rows; any other key
        // gets 0, the same value as GROCERY_ITEM.
        if (listType.equalsIgnoreCase("grocery")) {
            itemType = GROCERY_ITEM;
        } else if (listType.equalsIgnoreCase("pantry")) {
            itemType = PANTRY_ITEM;
        } else {
            itemType = 0;
        }

        Category otherCategory = null;
        int count = categories.size();
        // The check reads the list's default category, not the single element of categories; if
        // that category is not named "Other", the sorted path below runs even for one category.
        if (count == 1) {
            otherCategory = list.getDefaultCat();
            if (otherCategory.getName().equalsIgnoreCase("Other")) {
                hasOtherCategory = true;
            } else {
                hasOtherCategory = false;
            }
        }
        if (!hasOtherCategory) {
            // Sorts by placement, highest first, then by name; a null placement is written back to
            // the Category as 0 before comparing, which changes the object and not only the order.
            Collections.sort(categories, new Comparator<Category>() {
                @Override
                public int compare(Category lhs, Category rhs) {
                    if (lhs.getPlacement() == null) {
                        lhs.setPlacement(0f);
                    }
                    if (rhs.getPlacement() == null) {
                        rhs.setPlacement(0f);
                    }
                    int result = rhs.getPlacement().compareTo(lhs.getPlacement());
                    if (result == 0) {
                        result = lhs.getName().compareTo(rhs.getName());
                    }
                    return result;
                }
            });

            // Display the items.
            for (Iterator i = categories.iterator(); i.hasNext(); ) {
                Category category = (Category) i.next();
                addCategoryItems(category, itemType);
            }
        } else {
            addCategoryItems(otherCategory, itemType);
        }
    }

    /**
     * Order is fixed: active rows, then, only when something is completed, the divider, the
     * completed rows and the buttons row. Must run after populateCategories.
     */
    private void buildDisplayList() {
        displayItems = new ArrayList();
        displayItems.addAll(activeItems);

        if (completedItems.size() > 0) {
            GPListItemModel divider = new GPListItemModel(GP_LIST_COMPLETED_DIVIDER, null);
            displayItems.add(divider);

            displayItems.addAll(completedItems);

            GPListItemModel buttonsItem = new GPListItemModel(LIST_CHECKED_BUTTONS, null);
            displayItems.add(buttonsItem);
        }
    }

    /**
     * Paired with incrementUpdateLock by the check animations; rebuildList does nothing while the
     * count is above zero.
     */
    protected void decrementUpdateLock() {
        updateLockCount--;
    }

    /**
     * Counts header rows as well as items, so it is zero only when no category had an active item.
     */
    public int getActiveItemCount() {
        return activeItems.size();
    }

    @Override
    public int getCount() {
        return displayItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        GPListItemModel lbListItem = (GPListItemModel) displayItems.get(position);
        return lbListItem.getType();
    }

    @Override
    public View getView(final int position, View itemView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Read up front for the highlight checks; it is null for rows that hold no item.
        ListItem item = (ListItem) ((GPListItemModel) displayItems.get(position)).getData().get("item");
        switch (type) {
            case LIST_CAT:
                CategoryItemViewHolder catHolder;
                if (null == itemView) {
                    itemView = inflater.inflate(R.layout.category_list_item, parent, false);
                    ImageView tabImage = (ImageView) itemView.findViewById(R.id.categoryTab);
                    // The green tab image is set only at inflation, since a recycled view of this
                    // type already has it.
                    tabImage.setImageResource(R.drawable.green_heading);
                    catHolder = new CategoryItemViewHolder();
                    catHolder.categoryName = (TextView) itemView.findViewById(R.id.categoryName);
                    itemView.setTag(catHolder);
                } else {
                    catHolder = (CategoryItemViewHolder) itemView.getTag();
                }
                catHolder.bind((GPListItemModel) displayItems.get(position));
                break;
            case GP_LIST_COMPLETED_DIVIDER:
                if (null == itemView) {
                    itemView = inflater.inflate(R.layout.category_list_item, parent, false);
                    ImageView tabImage = (ImageView) itemView.findViewById(R.id.categoryTab);
                    // The divider's image and fixed title never change, so they are set once and
                    // nothing is bound when the view is reused.
                    tabImage.setImageResource(R.drawable.blue_heading);
                    SeperatorViewHolder divHolder = new SeperatorViewHolder();
                    divHolder.title = (TextView) itemView.findViewById(R.id.categoryName);
                    divHolder.title.setText("Purchased Items");
                    itemView.setTag(divHolder);
                } else {
                    SeperatorViewHolder divHolder = (SeperatorViewHolder) itemView.getTag();
                }
                break;
            case LIST_BOTTOM:
                EmptyItemViewHolder bottomListHolder;
                if (null == itemView) {
                    itemView = inflater.inflate(R.layout.empty_list_item, parent, false);
                    bottomListHolder = new EmptyItemViewHolder();
                    itemView.setTag(bottomListHolder);
                } else {
                    bottomListHolder = (EmptyItemViewHolder) itemView.getTag();
                }
                break;
            case GROCERY_ITEM:
                final GroceryItemViewHolder groceryHolder;
                if (null == itemView) {
                    itemView = inflater.inflate(R.layout.grocery_list_item, parent, false);
                    groceryHolder = new GroceryItemViewHolder();
                    groceryHolder.nameView = (TextView) itemView.findViewById(R.id.gListItemName);
                    groceryHolder.detailView = (TextView) itemView.findViewById(R.id.gListItemDetail);
                    groceryHolder.checkBox = (ImageView) itemView.findViewById(R.id.gListItemCheckBox);
                    itemView.setTag(groceryHolder);
                } else {
                    groceryHolder = (GroceryItemViewHolder) itemView.getTag();
                }
                // The listener is set again on every bind so that it captures this call's position
                // and holder, since a recycled view may now show a different row.
                groceryHolder.bind((GPListItemModel) displayItems.get(position));

                groceryHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Prevent multiple clicks from queueing up.
                        groceryHolder.checkBox.setClickable(false);
                        itemsEnabled = false;
                        // The row is read again at click time and acted on only if it is still an
                        // item row with an item; filler rows have a null item and do nothing.
                        GPListItemModel lbListItem = (GPListItemModel) displayItems.get(position);
                        if (lbListItem.getType() == GROCERY_ITEM) {
                            final ListItem item = lbListItem.getItem();

                            if (null != item) {
                                // Create the animation.
                                AnimationDrawable anim = (AnimationDrawable) ListBliss.getLBApplication().getResources().getDrawable(R.drawable.put_check_anim);

                                // The wrapper raises the update lock as the animation starts and
                                // changes the item's status when it ends, so no rebuild can swap
                                // rows while the frames play.
                                LBAnimationDrawable lbAnim = new LBAnimationDrawable(anim) {
                                    @Override
                                    public void onAnimationEnd() {

                                        // An item with status ALIAS_FOUR moves to ALIAS_FIVE; any
                                        // other item moves to ALIAS_THREE, and only that case is
                                        // sent to the two analytics services.
                                        Integer newState = LBConstants.ALIAS_THREE;
                                        if (item.getStatus() == LBConstants.ALIAS_FOUR) {
                                            newState = LBConstants.ALIAS_FIVE;
                                        } else {
                                            // Track with AppsFlyer
                                            AppsFlyerService.Companion.trackItemComplete(activity);

                                            // Track with MixPanel
                                            ListBliss.getLBApplication().getMixPanelService().track(
                                                    ListBliss.getLBApplication(), MixPanelEvent.Companion.listItemCompleted(
                                                            item.getList().getName(), item.getName(), listType));
                                        }
                                        LBEvent.logEvent(LBEvent.Event.itemChecked);
                                        // The status is saved and the lock dropped before
                                        // reloadList, because rebuildList skips while the lock is
                                        // positive; with two checks animating, the first to end
                                        // leaves the count at 1 and its reload does not rebuild,
                                        // and the second rebuilds both.
                                        dataManager.setItemStatus(item, newState);
                                        // The checked image replaces the animation frames on the
                                        // checkbox in case the row is shown again before the
                                        // rebuild.
                                        groceryHolder.checkBox.setImageResource(R.drawable.check_box_states);
                                        decrementUpdateLock();
                                        pendingCompletion = true;
                                        reloadList();
                                    }

                                    @Override
                                    public void startAnimation() {
                                        super.startAnimation();
                                        incrementUpdateLock();
                                    }
                                };
                                // The checkbox shows the same drawable the wrapper drives, so the
                                // frames play in the row that was tapped.
                                groceryHolder.checkBox.setImageDrawable(anim);

                                // Start the animation.
                                lbAnim.startAnimation();
                            }
                        }
                    }
                });
                // Only the first bound row with a matching uuid blinks; clearing highlightUuid
                // stops recycled rows from blinking again.
                if (highlightUuid != null && item != null) {
                    if (item.getUuid().equals(highlightUuid)) {
                        highlightUuid = null;
                        Animation anim = AnimationUtils.loadAnimation(ListBliss.getLBApplication(), R.anim.blink);
                        groceryHolder.itemLayout = (RelativeLayout) itemView.findViewById(R.id.listItemLayout);
                        groceryHolder.itemLayout.startAnimation(anim);
                    }
                }
                break;
            case PANTRY_ITEM:
                final PantryItemViewHolder pantryHolder;
                if (null == itemView) {
                    itemView = inflater.inflate(R.layout.pantry_list_item, parent, false);
                    pantryHolder = new PantryItemViewHolder();
                    pantryHolder.nameView = (TextView) itemView.findViewById(R.id.pListItemName);
                    pantryHolder.detailView = (TextView) itemView.findViewById(R.id.pListItemDetail);
                    pantryHolder.percentMeter = (ProgressBar) itemView.findViewById(R.id.percentMeter);
                    pantryHolder.moveButton = (ImageView) itemView.findViewById(R.id.moveToGroceryList);
                    itemView.setTag(pantryHolder);
                } else {
                    pantryHolder = (PantryItemViewHolder) itemView.getTag();
                }
                // The pantry row's status is not changed here; the move button opens a pop-up for
                // the item.
                pantryHolder.bind((GPListItemModel) displayItems.get(position));

                pantryHolder.moveButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Disable the button to prevent multiple clicks.
                        pantryHolder.moveButton.setClickable(false);
                        GPListItemModel lbListItem = (GPListItemModel) displayItems.get(position);
                        if (lbListItem.getType() == PANTRY_ITEM) {
                            final ListItem item = lbListItem.getItem();
                            showItemPopUp(item, pantryHolder.moveButton);
                        }
                        // Re-enable to button so it can react to clicks.
                        pantryHolder.moveButton.setClickable(true);
                    }
                });

                if (highlightUuid != null && item != null) {
                    if (item.getUuid().equals(highlightUuid)) {
                        highlightUuid = null;
                        Animation anim = AnimationUtils.loadAnimation(ListBliss.getLBApplication(), R.anim.blink);
                        pantryHolder.itemLayout = (RelativeLayout) itemView.findViewById(R.id.listItemLayout);
                        pantryHolder.itemLayout.startAnimation(anim);
                    }
                }
                break;
            case LIST_CHECKED_ITEM:
                final CompletedItemViewHolder checkedHolder;
                if (null == itemView) {
                    itemView = inflater.inflate(R.layout.completed_list_item, parent, false);
                    checkedHolder = new CompletedItemViewHolder();
                    checkedHolder.nameLayout = (RelativeLayout) itemView.findViewById(R.id.cListItemNameLayout);
                    checkedHolder.detailLayout = (RelativeLayout) itemView.findViewById(R.id.cListItemDetailChecked);
                    checkedHolder.nameView = (TextView) itemView.findViewById(R.id.cListItemName);
                    checkedHolder.detailView = (TextView) itemView.findViewById(R.id.cListItemDetail);
                    checkedHolder.checkBox = (ImageView) itemView.findViewById(R.id.cListItemCheckBox);
                    itemView.setTag(checkedHolder);
                } else {
                    checkedHolder = (CompletedItemViewHolder) itemView.getTag();
                }
                // Completed rows bind with a checked image; tapping the box plays the uncheck
                // animation and moves the item back.
                checkedHolder.bind((GPListItemModel) displayItems.get(position));

                checkedHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Unlike the grocery checkbox, this handler does not change itemsEnabled.
                        checkedHolder.checkBox.setClickable(false);
                        GPListItemModel lbListItem = (GPListItemModel) displayItems.get(position);
                        if (lbListItem.getType() == LIST_CHECKED_ITEM) {
                            final ListItem item = lbListItem.getItem();
                            if (null != item) {
                                // Create the animation.
                                AnimationDrawable anim = (AnimationDrawable) ListBliss.getLBApplication().getResources().getDrawable(R.drawable.remove_check_anim);

                                LBAnimationDrawable lbAnim = new LBAnimationDrawable(anim) {
                                    @Override
                                    public void onAnimationEnd() {

                                        // An item with status ALIAS_FIVE moves to ALIAS_FOUR; any
                                        // other item moves to ITEM_STATE_DEFAULT.
                                        Integer newState = LBConstants.ITEM_STATE_DEFAULT;
                                        if (item.getStatus() == LBConstants.ALIAS_FIVE) {
                                            newState = LBConstants.ALIAS_FOUR;
                                        }

                                        checkedHolder.checkBox.setImageResource(R.drawable.uncheck_box_states);
                                        dataManager.setItemStatus(item, newState);
                                        decrementUpdateLock();
                                        // Calls rebuildList, not reloadList, so the list object is
                                        // not fetched again and pendingCompletion is not set.
                                        rebuildList();
                                    }

                                    @Override
                                    public void startAnimation() {
                                        super.startAnimation();
                                        incrementUpdateLock();
                                    }
                                };
                                checkedHolder.checkBox.setImageDrawable(anim);

                                // Start the animation.
                                lbAnim.startAnimation();
                            }
                        }
                    }
                });

                if (highlightUuid != null && item != null) {
                    if (item.getUuid().equals(highlightUuid)) {
                        highlightUuid = null;
                        Animation anim = AnimationUtils.loadAnimation(ListBliss.getLBApplication(), R.anim.blink);
                        checkedHolder.itemLayout = (RelativeLayout) itemView.findViewById(R.id.listItemLayout);
                        checkedHolder.itemLayout.startAnimation(anim);
                    }
                }
                break;
            case LIST_CHECKED_BUTTONS:
                final ButtonsItemViewHolder checkButtonsHolder;
                if (null == itemView) {
                    itemView = inflater.inflate(R.layout.list_button_item, parent, false);
                    checkButtonsHolder = new ButtonsItemViewHolder();
                    checkButtonsHolder.deleteButton = (ImageView) itemView.findViewById(R.id.deleteButtonBg);
                    checkButtonsHolder.removeCheckedButton = (ImageView) itemView.findViewById(R.id.removeCheckedItemsBg);
                    checkButtonsHolder.unCheckButton = (ImageView) itemView.findViewById(R.id.unCheckItemsBg);
                    itemView.setTag(checkButtonsHolder);
                } else {
                    checkButtonsHolder = (ButtonsItemViewHolder) itemView.getTag();
                }


                // Gives each completed item status ALIAS_TWO_SET, logs a delete event for it and
                // tracks it with the list name and icon key, then reloads once after the loop.
                checkButtonsHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        checkButtonsHolder.deleteButton.setClickable(false);
                        for (Iterator i = completedItems.iterator(); i.hasNext(); ) {
                            GPListItemModel lbListItem = (GPListItemModel) i.next();
                            ListItem item = lbListItem.getItem();

                            dataManager.setItemStatus(item, LBConstants.ALIAS_TWO_SET);

                            LBEvent.logEvent(LBEvent.Event.itemDeleted);

                            ListBliss.getLBApplication().getMixPanelService().track(
                                    ListBliss.getLBApplication(), MixPanelEvent.Companion.listItemDeleted(list.getName(),
                                            item.getName(), list.getIconKey()));
                        }

                        reloadList();
                    }
                });

                checkButtonsHolder.removeCheckedButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Hands the whole completed set to the activity's shareItems.
                        view.setClickable(false);
                        activity.shareItems(completedItems);
                    }
                });

                checkButtonsHolder.unCheckButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Prevent the double click
                        checkButtonsHolder.unCheckButton.setClickable(false);
                        // Every completed item is set to ITEM_STATE_DEFAULT, whatever its current
                        // status, unlike the single-row uncheck, which maps ALIAS_FIVE to
                        // ALIAS_FOUR.
                        for (Iterator i = completedItems.iterator(); i.hasNext(); ) {
                            GPListItemModel lbListItem = (GPListItemModel) i.next();
                            ListItem item = lbListItem.getItem();

                            dataManager.setItemStatus(item, LBConstants.ITEM_STATE_DEFAULT);
                        }

                        reloadList();
                    }
                });
                break;
            case GP_LIST_MOBILE_HEADER:
                final ShoppingItemViewHolder shoppingCartHolder;
                if (null == itemView) {
                    itemView = inflater.inflate(R.layout.shopping_cart_item, parent, false);
                    shoppingCartHolder = new ShoppingItemViewHolder();
                    shoppingCartHolder.listCostView = (TextView) itemView.findViewById(R.id.listCost);
                    shoppingCartHolder.cartCostView = (TextView) itemView.findViewById(R.id.cartCost);
                    shoppingCartHolder.refreshLayout = (RelativeLayout) itemView.findViewById(R.id.refreshLayout);
                    shoppingCartHolder.refreshIcon = (ImageView) itemView.findViewById(R.id.refreshIcon);
                    shoppingCartHolder.activityIndicator = (ProgressBar) itemView.findViewById(R.id.activityIndicator);
                    itemView.setTag(shoppingCartHolder);
                } else {
                    shoppingCartHolder = (ShoppingItemViewHolder) itemView.getTag();
                }
                // The spinner is hidden on each bind, so a reused header does not keep a spinner
                // from an earlier refresh.
                shoppingCartHolder.activityIndicator.setVisibility(View.GONE);
                shoppingCartHolder.refreshLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Syncing needs a settings uuid; without one the activity's login prompt
                        // is shown. The disabled layout is enabled again the next time the header
                        // is bound.
                        if (dataManager.hasSettingsUuid()) {
                            view.setEnabled(false);
                            shoppingCartHolder.startRefresh();
                        } else {
                            activity.showLoginRequired();
                        }
                    }
                });
                shoppingCartHolder.bind((GPListItemModel) displayItems.get(position));
        }
        return itemView;
    }

    public class GroceryItemViewHolder {
        public ImageView checkBox;
        public RelativeLayout itemLayout;
        public TextView nameView;
        public TextView detailView;

        /**
         * Fills a grocery row. A row with text in its detail pins the name to the top, and one
         * without centers it; each rule is cleared with 0, because a reused view keeps the rules
         * set by its last bind.
         */
        public void bind(GPListItemModel lbListItem) {
            // isSelected only writes a debug log line and does not change the row.
            boolean isHighlighted = lbListItem.isSelected();
            if (isHighlighted) {
                Log.d("HIGHLIGHT", "isHighlighted Holder.");
            }
            HashMap details = lbListItem.getData();

            if (null != details) {
                ListItem item = (ListItem) details.get("item");
                if (null != item) {
                    String itemName = item.getName();
                    if (null != itemName) {
                        nameView.setText(itemName);
                    }

                    StringBuilder itemDescription = new StringBuilder();
                    itemDescription.append(LBUtil.formatItemQuantity(item));

                    if (itemDescription.length() > 0) {
                        RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
                        nameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        nameParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                        nameView.setLayoutParams(nameParams);
                        detailView.setText(itemDescription.toString());
                        detailView.setVisibility(View.VISIBLE);
                    } else {
                        RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
                        nameParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        nameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                        nameView.setLayoutParams(nameParams);
                        detailView.setVisibility(View.GONE);
                    }
                    checkBox.setVisibility(View.VISIBLE);
                    // The unchecked image is set every time, because a reused view may still show
                    // the check animation or the checked image.
                    checkBox.setImageResource(R.drawable.uncheck_box_states);
                } else {
                    // Null data or a null item gives a blank row with no checkbox, as used for the
                    // filler rows of an empty list.
                    checkBox.setVisibility(View.GONE);
                    nameView.setText("");
                    detailView.setText("");
                }
            } else {
                checkBox.setVisibility(View.GONE);
                nameView.setText("");
                detailView.setText("");
            }
        }
    }

    public class PantryItemViewHolder {
        public ImageView moveButton;
        public ProgressBar percentMeter;
        public RelativeLayout itemLayout;
        public TextView nameView;
        public TextView detailView;

        /**
         * Fills a pantry row and shows a percent meter only when the unit is "%" (in any case) and
         * the quantity is not null. This branch reads item without a null check, so pantry rows
         * are expected to carry an item.
         */
        public void bind(GPListItemModel lbListItem) {
            HashMap details = lbListItem.getData();
            if (null != details) {
                ListItem item = (ListItem) details.get("item");

                String itemName = item.getName();
                if (null != itemName) {
                    nameView.setText(itemName);
                }

                StringBuilder itemDescription = new StringBuilder();
                itemDescription.append(LBUtil.formatItemQuantity(item));
                String type = item.getUnit();
                LayerDrawable progress = (LayerDrawable) percentMeter.getProgressDrawable();
                Drawable mprogressDrawable = progress.findDrawableByLayerId(android.R.id.progress);
                Rect bounds = mprogressDrawable.getBounds();
                // Hidden by default so a reused view does not keep a meter from another item.
                percentMeter.setVisibility(View.GONE);
                if (null != type) {
                    if (null != item.getQuantity()) {
                        float food = item.getQuantity().floatValue();
                        if (type.equalsIgnoreCase("%")) {
                            percentMeter.setVisibility(View.VISIBLE);
                            Drawable drawable = null;
                            // Below 50 uses the red bar and 50 or more the green one; for example
                            // a quantity of 35.7 gives red and a progress of 35, since the cast
                            // drops the fraction.
                            if (food < 50) {
                                drawable = ListBliss.getLBApplication().getResources().getDrawable(R.drawable.red_percent_meter);

                            } else {
                                drawable = ListBliss.getLBApplication().getResources().getDrawable(R.drawable.green_percent_meter);
                            }
                            int percent = (int) food;
                            // The new drawable takes the old progress layer's bounds before it
                            // replaces that layer, so it draws in the same place.
                            drawable.setBounds(bounds);
                            progress.setDrawableByLayerId(android.R.id.progress, drawable);
                            // Setting 0 first makes the following call a real change even when the
                            // new value matches the old one, so the swapped drawable gets its
                            // level.
                            percentMeter.setProgress(0);
                            percentMeter.setProgress(percent);
                        } else {
                            percentMeter.setVisibility(View.GONE);
                        }
                    }
                }
                if (itemDescription.length() > 0) {
                    RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
                    nameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    nameParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                    nameView.setLayoutParams(nameParams);
                    detailView.setText(itemDescription.toString());
                    detailView.setVisibility(View.VISIBLE);
                } else {
                    RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
                    nameParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    nameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    nameView.setLayoutParams(nameParams);
                    detailView.setVisibility(View.GONE);
                }
                detailView.setText(itemDescription.toString());
                // Makes the move button clickable again for a reused view.
                moveButton.setClickable(true);
            } else {
                nameView.setText("");
                detailView.setText("");
            }
        }
    }

    public class ShoppingItemViewHolder {
        public ProgressBar activityIndicator;
        public TextView listCostView;
        public TextView cartCostView;
        public ImageView refreshIcon;
        public RelativeLayout refreshLayout;

        /**
         * Replaces the refresh icon with the spinner and asks the network manager to sync now.
         */
        public void startRefresh() {
            refreshIcon.setVisibility(View.GONE);
            activityIndicator.setVisibility(View.VISIBLE);
            ListBliss.getLBApplication().getNetworkManager().syncNow();
        }

        /**
         * Enables the refresh area and icon again and shows the cost strings that buildFooter has
         * already formatted; details must contain both keys, as buildFooter guarantees for this
         * row type.
         */
        public void bind(GPListItemModel lbListItem) {

            refreshLayout.setEnabled(true);
            refreshIcon.setVisibility(View.VISIBLE);
            listCostView.setText("");
            cartCostView.setText("");

            HashMap details = lbListItem.getData();

            String listCost = details.get("listCost").toString();
            listCostView.setText(listCost);

            String cartCost = details.get("cartCost").toString();
            cartCostView.setText(cartCost);
        }
    }

    public class CompletedItemViewHolder {
        public ImageView checkBox;
        public RelativeLayout itemLayout;
        public TextView nameView;
        public RelativeLayout nameLayout;
        public TextView detailView;
        public RelativeLayout detailLayout;

        /**
         * Fills a completed row. The layout rules are applied to nameLayout, and the detail is
         * shown or hidden through detailLayout, not the text views themselves.
         */
        public void bind(GPListItemModel lbListItem) {
            HashMap details = lbListItem.getData();
            ListItem item = (ListItem) details.get("item");
            String itemName = item.getName();

            if (null != itemName) {
                nameView.setText(itemName);
            }

            StringBuilder itemDescription = new StringBuilder();
            itemDescription.append(LBUtil.formatItemQuantity(item));

            if (itemDescription.length() > 0) {
                RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) nameLayout.getLayoutParams();
                nameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                nameParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                nameLayout.setLayoutParams(nameParams);
                detailView.setText(itemDescription.toString());
                detailLayout.setVisibility(View.VISIBLE);
            } else {
                RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) nameLayout.getLayoutParams();
                nameParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                nameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                nameLayout.setLayoutParams(nameParams);
                detailLayout.setVisibility(View.GONE);
            }

            checkBox.setImageResource(R.drawable.check_box_states);
        }
    }

    public class CategoryItemViewHolder {
        public TextView categoryName;

        /**
         * Shows the category stored under "cat"; a null name leaves the text the recycled view
         * already had.
         */
        public void bind(GPListItemModel listItem) {
            HashMap map = listItem.getData();
            Category category = (Category) map.get("cat");

            String catName = category.getName();

            if (null != catName) {
                categoryName.setText(catName);
            }
        }
    }

    /**
     * Holds nothing; stored as the tag of bottom rows so every row type uses the same tag pattern.
     */
    public class EmptyItemViewHolder {

    }

    public class ButtonsItemViewHolder {
        public ImageView deleteButton;
        public ImageView removeCheckedButton;
        public ImageView unCheckButton;
    }

    public class SeperatorViewHolder {
        TextView title;
    }

    @Override
    public GPListItemModel getItem(int position) {
        return (GPListItemModel) displayItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids do not stay with an item across rebuilds.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return GROCERY_PANTRY_LIST_ITEM_TYPE_COUNT;
    }

    protected void incrementUpdateLock() {
        updateLockCount++;
    }

    /**
     * Checks a move's start position: when newPosition equals LBConstants.ALIAS_ENABLED_TWO,
     * oldPosition may be 0; otherwise it must be at least 1. Both cases need oldPosition below
     * getCount; for example with 5 rows and a different newPosition, an oldPosition of 0 or 5
     * gives false and 3 gives true.
     */
    public boolean isValidMove(int oldPosition, int newPosition) {
        if (newPosition == LBConstants.ALIAS_ENABLED_TWO.intValue()) {
            if ((oldPosition >= 0) && (oldPosition < getCount())) {
                return true;
            }
        } else if ((oldPosition > 0) && (oldPosition < getCount())) {
            return true;
        }
        return false;
    }

    /**
     * Builds the rows at once, so the adapter is ready before it is attached; uuid is the item
     * whose row blinks on the first bind.
     */
    public GroceryPantryListAdapter(GroceryPantryList activity, LBList list, String uuid) {
        this.activity = activity;
        this.isEmptyList = false;
        highlightUuid = uuid;
        inflater = (LayoutInflater) ListBliss.getLBApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        rebuildList();
    }

    /**
     * Fetches the list again by its share code so that status changes saved through dataManager
     * appear, then rebuilds. If the list no longer exists, the activity is sent back instead.
     */
    public void reloadList() {
        String listUuid = list.getShareCode();
        list = dataManager.findListByUuid(listUuid);
        if (null != list) {
            list.resetCategories();
            noCompletedItems = true;
            itemsEnabled = true;
            rebuildList();
            // The completed animation opens only when no check animation is still running, a
            // completion is pending and no header or item row is left active.
            if (updateLockCount == 0 && pendingCompletion == true) {
                if (activeItems.size() == 0) {
                    pendingCompletion = false;
                    activity.openCompletedAnimation();
                }
            }
        } else {
            activity.onBackPressed();
        }
    }

    /**
     * The callback fires after the next rebuild that actually runs; while the update lock is held
     * it is kept for a later rebuild.
     */
    public void refreshWithCallback(RefreshCallback refreshCallback, String highlightIUD) {
        this.highlightUuid = highlightIUD;
        this.callback = refreshCallback;
        reloadList();
    }

    /**
     * Removes the row from displayItems only; the next rebuild creates it again from the data.
     */
    public void removeModel(GPListItemModel model) {
        displayItems.remove(model);
    }

    /**
     * Opens the pop-up activity with POPUP_TYPE 0, a one-element array holding the item's uuid and
     * the view name "list_view", fades between screens, then makes the button clickable again.
     */
    protected void showItemPopUp(final ListItem item, ImageView button) {
        Intent intent = new Intent(activity, PopUpActivity.class);
        intent.putExtra("POPUP_TYPE", 0);
        String[] selectedUuids = new String[1];
        selectedUuids[0] = item.getUuid();
        intent.putExtra("itemUuids", selectedUuids);
        intent.putExtra("view", "list_view");
        safeStartActivity(activity, intent);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        button.setClickable(true);
    }

    /**
     * The totals are zeroed even when the rebuild is skipped, so they are only meaningful after a
     * rebuild that runs. The steps must run in order, since each uses the lists the previous one
     * built.
     */
    public void rebuildList() {
        isEmptyList = false;
        listCost = 0;
        cartCost = 0;
        if (updateLockCount <= 0) {
            populateCategories(list);
            buildDisplayList();
            buildFooter();
            notifyDataSetChanged();
            if (null != callback) {
                callback.onRefreshed();
                callback = null;
            }
        }
    }

    /**
     * Writes a fixed log line, returns without doing anything for a null intent, and otherwise
     * starts the activity from the given context.
     */
    public static void safeStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Implemented by callers of refreshWithCallback to learn when the rows have been rebuilt.
     */
    public interface RefreshCallback {
        void onRefreshed();
    }
}
