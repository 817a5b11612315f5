/*
 * Shows a small modal popup whose content is chosen by the integer POPUP_TYPE extra: sending items
 * to another list, picking a category or a unit for an item, importing products fetched by product
 * id, or showing a message. onCreate looks up the views, then handleIntent reads the extras, loads
 * the items and calls one show or start method, while a single list click listener dispatches on
 * the same popupType to the matching handler. The product import is asynchronous:
 * startProductRequest registers productReceiver for the "ProductRequestCompleted" local broadcast
 * and tracks progress in requestStatus, and the receiver imports the returned JSON into targetList
 * once a list is known. Handlers set result code 19, or 20 with the list uuid, and close with a
 * fade.
 */
package com.nortafen.listbliss;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nortafen.listbliss.airship.AirshipManager;
import com.nortafen.listbliss.airship.ListCount;
import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.daodatamodel.Category;
import com.nortafen.listbliss.daodatamodel.LBList;
import com.nortafen.listbliss.daodatamodel.ListItem;
import com.nortafen.listbliss.daodatamodel.Modifications;
import com.nortafen.listbliss.datamodel.DataManager;
import com.nortafen.listbliss.datamodel.GroceryListAdapter;
import com.nortafen.listbliss.datamodel.PopUpListAdapter;
import com.nortafen.listbliss.util.LBConstants;
import com.nortafen.listbliss.util.LBJSONUtil;
import com.nortafen.listbliss.util.LBUtil;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import shopping.list.grocery.recipes.coupons.R;

public class PopUpActivity extends LBActivity {

    // DAO objects
    public LBList sourceList;
    /**
     * Destination list, set by a tap on lists or picked automatically when only one active list
     * exists; moves and product imports write into it.
     */
    public LBList targetList;
    /**
     * ListItem objects loaded from itemUuids, later replaced by the items built from product JSON;
     * handleIntent sets a new list whenever extras are present.
     */
    public List items;
    public String catUuid;

    // request possible strings
    public String[] itemUuids;
    /**
     * The product flow starts only when this is non-null, and the value is passed unchanged to
     * fetchProducts.
     */
    public String pids;  // Stored as product ids
    /**
     * Used only when there is no source list, both for the duplicate-name check and as the name of
     * the created item.
     */
    private String itemName; // Stored as store item name
    /**
     * Value 4 has no case in the list click listener, so taps on the list do nothing in a message
     * popup.
     */
    public int popupType = 0; // 0 == list_choose, 1 = category_change, 2 = unit_change, 3 = product request, 4 = message
    private String viewName;
    /**
     * LBList entries backing the adapter; click positions index straight into it, so it must keep
     * the adapter's order.
     */
    public ArrayList lists;
    /**
     * Set to true once changeItemCategory applies a different category.
     */
    public  Boolean categoryChanged;
    public String categoryName;
    public LinearLayout popUpLayout;
    /**
     * Set to 1 when a fetch starts and to 2, 3 or 4 by productReceiver; selectTargetList decides
     * what a tap does from this value.
     */
    public int requestStatus = 0; // 0 = idle, 1 = request active, 2 = products received, 3 = no products, 4 = failure
    /**
     * Category name to Category; master categories go in first, so on a duplicate name the master
     * entry wins over a list category.
     */
    HashMap categoriesByName;

    public DataManager dataManager = ListBliss.getLBApplication().getDataManager();
    private AirshipManager airshipManager = ListBliss.getLBApplication().getAirshipManager();

    private ConstraintLayout buttonsLayout;
    private Button leftButton, rightButton;
    private TextView headerView, messageView;
    private ListView listView;

    // product data from product request
    public JSONObject productsJson;
    /**
     * Spinner shown while products are fetched, created non-cancelable; the receiver dismisses it
     * on failure, on an empty reply and after parsing.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onBackPressed() {
        // The fade transition must follow super.onBackPressed, which finishes the activity.
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setPageName("POPUP_PAGE");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // initViews must run before handleIntent, because every show method writes to the views it
        // looks up.
        initViews();
        handleIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // LocalBroadcastManager ignores a receiver it does not hold, so this also runs for popups
        // that never registered it (all types except 3).
        LocalBroadcastManager.getInstance(this).unregisterReceiver(productReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ListBliss.getLBApplication().getNetworkManager().restartSyncSoon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that no view consumed closes the popup; returning true marks the event
        // handled.
        closeWithTransition();
        return true;
    }

    private void initViews() {
        // Starts false for every popup; only changeItemCategory sets it.
        this.categoryChanged = false;
        popUpLayout = findViewById(R.id.popUpLayout);
        buttonsLayout = findViewById(R.id.buttonsLayout);
        messageView = findViewById(R.id.popupMessage);
        // Stays hidden until showMessage or an empty product import shows it.
        messageView.setVisibility(View.INVISIBLE);
        PopUpActivity activity = this;
        leftButton = findViewById(R.id.leftButton);
        leftButton.setOnClickListener((view -> activity.onLeftButtonClick(view)));
        rightButton = findViewById(R.id.rightButton);
        rightButton.setOnClickListener(view -> activity.onRightButtonClick(view));
        headerView = findViewById(R.id.popupHeader);
        listView = findViewById(R.id.popupList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView av, View view, int arg2, long arg3) {
                // arg2 is the tapped position in the current adapter; types 4 and above fall
                // through with no action.
                switch (popupType) {
                    case 0:
                        chooseTargetList(av, arg2);
                        return;
                    case 1:
                        changeItemCategory(av, arg2);
                        return;
                    case 2:
                        changeItemUnit(av, arg2);
                        return;
                    case 3:
                        selectTargetList(av, arg2);
                        return;
                }
            }
        });
    }

    private void onLeftButtonClick(View v) {
        // Result 19 with no data tells the caller the popup closed without a list choice.
        setResult(19);
        closeWithTransition();
    }

    private void onRightButtonClick(View v) {
        // Opens the categories screen for the list that owns the category catUuid points to; the
        // popup itself is not finished and stays beneath it.
        Intent cats = new Intent(this, CategoriesActivity.class);
        cats.putExtra("list_uuid", dataManager.findListCategoryByUuid(this.catUuid).getList().getShareCode());
        startActivityChecked(this, cats);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private void loadItemsByUuid() {
        ListItem liveItem;
        this.items = new ArrayList();
        // One lookup per uuid in array order, so a duplicate uuid yields the item twice.
        for (int i = 0; i < this.itemUuids.length; i++) {
            liveItem = this.dataManager.findItemByUuid(this.itemUuids[i]);
            this.items.add(liveItem);
        }
    }

    private void startProductRequest() {
        // With no pids nothing is shown or fetched, and the popup keeps its default layout.
        if (pids != null) {
            // The receiver is registered before fetchProducts runs, so a fast reply is not missed.
            LocalBroadcastManager.getInstance(this).registerReceiver( productReceiver, new IntentFilter("ProductRequestCompleted"));
            this.headerView.setText("Add Items to list");
            this.buttonsLayout.setVisibility(View.GONE);
            this.lists = (ArrayList) this.dataManager.getAllActiveLists();
            // No active lists: a "Grocery List" with icon key "grocery" is created and becomes the
            // target before the request is sent; the popup is hidden as for one list.
            if (this.lists.size() == 0) {
                // Lists are reloaded afterwards, so parseProductJson finds exactly this new list
                // and selects it without asking.
                this.targetList = this.dataManager.createList("Grocery List", "grocery");
                popUpLayout.setVisibility(View.GONE);
                this.progressDialog = ProgressDialog.show(this, "Getting Products", "Processing ...", true, false);
                ListBliss.getLBApplication().getNetworkManager().fetchProducts(this.pids);
                this.requestStatus = 1;
                this.lists = (ArrayList) this.dataManager.getAllActiveLists();
                updateAirshipCount();
                return;
            }
            // One list or more: the fetch starts first and the spinner is shown after it, while
            // the zero-list branch shows the spinner first.
            ListBliss.getLBApplication().getNetworkManager().fetchProducts(this.pids);
            this.requestStatus = 1;
            this.progressDialog = ProgressDialog.show(this, "Getting Products", "Processing ...", true, false);
            // With one list the popup stays hidden; parseProductJson picks that list when the
            // reply arrives.
            if (this.lists.size() == 1) {
                popUpLayout.setVisibility(View.GONE);
                return;
            }
            popUpLayout.setVisibility(View.VISIBLE);
            // The chooser is loaded but kept invisible until the reply arrives; parseProductJson
            // shows it when no target list is set yet.
            listView.setVisibility(View.INVISIBLE);
            GroceryListAdapter adapter = new GroceryListAdapter(this, R.id.groceryListItemName, this.lists);
            listView.setAdapter(adapter);
        }
    }

    private void showCategories() {
        this.headerView.setText("Categories");
        this.buttonsLayout.setVisibility(View.VISIBLE);
        noOp();
        // Without catUuid the header and buttons show but no adapter is set, so the list stays
        // empty.
        if (this.catUuid != null) {
            this.categoryName = dataManager.findListCategoryByUuid(this.catUuid).getName();
            categoriesByName = new HashMap();
            List masterCategories = this.dataManager.getActiveMasterCategories();
            // A null result falls back to ensuring the master categories and caching them, then
            // reads the cache.
            if (masterCategories == null) {
                this.dataManager.setCachedMasterCategories(this.dataManager.ensureMasterCategories());
                masterCategories = this.dataManager.getCachedMasterCategories();
            }
            if (masterCategories != null) {
                for (Category c : (List<Category>) masterCategories) {
                    String name = c.getName();
                    if (!this.categoriesByName.containsKey(name)) {
                        this.categoriesByName.put(name, c);
                    }
                }
            }
            List catList = this.dataManager.getAllListCategories();
            if (catList != null) {
                for (Category c2 : (List<Category>) catList) {
                    String nm2 = c2.getName();
                    if (!this.categoriesByName.containsKey(nm2)) {
                        this.categoriesByName.put(nm2, c2);
                    }
                }
            }

            // Names are sorted in natural String order, which is case-sensitive: "Zucchini" sorts
            // before "apple".
            ArrayList names = new ArrayList(this.categoriesByName.keySet());
            Collections.sort(names);
            // The current category name goes to the adapter so it can mark the current selection.
            PopUpListAdapter adapter = new PopUpListAdapter(this, R.id.groceryListItemName, names, this.categoryName);
            this.listView.setAdapter(adapter);
        }
    }

    private void showMessage(Bundle extras) {
        String headerText = "Invalid Receipt";
        String messageText = "You do not have internet Connection.You need internet Connection to Sync Lists";
        // Each absent extra keeps its default; the header and message fall back to the fixed texts
        // above.
        if (extras.containsKey("headerText")) {
            headerText = extras.getString("headerText");
        }
        // A button without a label extra is removed from the layout.
        if (extras.containsKey("leftButton")) {
            this.leftButton.setVisibility(View.VISIBLE);
            String textLeft = extras.getString("leftButton");
            this.leftButton.setText(textLeft);
        } else {
            this.leftButton.setVisibility(View.GONE);
        }
        if (extras.containsKey("rightButton")) {
            this.rightButton.setVisibility(View.VISIBLE);
            String textRight = extras.getString("rightButton");
            this.rightButton.setText(textRight);
        } else {
            this.rightButton.setVisibility(View.GONE);
        }
        if (extras.containsKey("messageText")) {
            messageText = extras.getString("messageText");
        }
        this.headerView.setText(headerText);
        this.messageView.setVisibility(View.VISIBLE);
        this.messageView.setText(messageText);
        this.buttonsLayout.setVisibility(View.VISIBLE);
        // The list view is removed so only the header, the message and the buttons show.
        this.listView.setVisibility(View.GONE);
    }

    private void showListChooser() {
        this.headerView.setText("Send item to");
        this.buttonsLayout.setVisibility(View.GONE);
        // With items present, their list is removed from the choices (matched by equals), so items
        // cannot be sent to the list they are in; with no items every active list is offered and
        // sourceList stays null.
        this.lists = (ArrayList) this.dataManager.getAllActiveLists();
        if (this.items != null && this.items.size() > 0) {
            this.sourceList = ((ListItem) this.items.get(0)).getList();
            this.lists.remove(this.sourceList);
        }
        GroceryListAdapter adapter = new GroceryListAdapter(this, R.id.groceryListItemName, this.lists);
        this.listView.setAdapter(adapter);
    }

    private void showUnitChooser() {
        this.headerView.setText("Units");
        this.buttonsLayout.setVisibility(View.GONE);
        // Several items start at position 0 with "of them"; that value is only inserted into the
        // list when a single item's unit is not found.
        int initialSelection = 0;
        String itemUnit = "of them";
        if (this.items.size() == 1) {
            itemUnit = ((ListItem) this.items.get(0)).getUnit();
            initialSelection = LBUtil.unitIndex(itemUnit);
        }
        ArrayList<String> unitsList = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.unit_array)));
        // A single item whose unit is missing from unit_array (unitIndex gives -1) gets that unit
        // inserted at the top and preselected, e.g. a list of 12 units grows to 13 with the item's
        // own unit first.
        if (initialSelection == -1) {
            unitsList.add(0, itemUnit);
            initialSelection = 0;
        }
        PopUpListAdapter adapter = new PopUpListAdapter(this, R.id.groceryListItemName, unitsList, initialSelection);
        this.listView.setAdapter(adapter);
    }

    private void handleIntent() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras nothing is shown.
        if (extras != null) {
            this.itemUuids = extras.getStringArray("itemUuids");
            this.pids = extras.getString("pids");
            this.itemName = extras.getString("name");
            if (this.itemUuids != null) {
                loadItemsByUuid();
            } else {
                this.items = new ArrayList();
            }
            this.catUuid = extras.getString("catUuid");
            // A missing POPUP_TYPE reads as 0, which opens the list chooser.
            this.popupType = extras.getInt("POPUP_TYPE");
            this.viewName = extras.getString("view");
            switch (this.popupType) {
                case 0:
                    showListChooser();
                    return;
                case 1:
                    showCategories();
                    return;
                case 2:
                    showUnitChooser();
                    return;
                case 3:
                    startProductRequest();
                    return;
                case 4:
                    showMessage(extras);
                    return;
                default:
                    return;
            }
        }
    }

    private void finishWithListUuid() {
        Intent data = new Intent();
        // The caller receives result code 20 with the chosen list's share code under "list_uuid".
        data.putExtra("list_uuid", this.targetList.getShareCode());
        setResult(20, data);
        closeWithTransition();
    }

    /**
     * Replaces items with one ListItem per product found, attached to targetList. Missing create/mod
     * times are set to now, and a missing placement is set to 0. A JSONException on one key skips
     * only that key.
     */
    private void addProductsFromJson() {
        Iterator<String> keys = this.productsJson.keys();
        this.items = new ArrayList();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            // The try covers one key at a time, so a bad entry does not stop the rest of the
            // import.
            try {
                JSONObject productJson = this.productsJson.getJSONObject(key);
                // An unknown product comes as an "error" entry and is skipped, as in
                // processProducts.
                if (productJson.has("error")) {
                    continue;
                }
                ListItem item = LBJSONUtil.listItemFromJson(productJson);
                // Each new item is flagged dirty and attached to targetList by share code and
                // object, unlike the receiver's processProducts, which also skips the placement
                // and queueing steps below.
                if (item != null) {
                    item.setPlayerUuid(this.dataManager.getPlayer().getUuid());
                    if (item.getCreateDtime() == null) {
                        item.setCreateDtime(new Date());
                    }
                    if (item.getModDtime() == null) {
                        item.setModDtime(new Date());
                    }
                    if (item.getPlacement() == null) {
                        item.setPlacement(Float.valueOf(0.0f));
                    }
                    item.setDirtyFlag(true);
                    item.setListUuid(this.targetList.getShareCode());
                    item.setList(this.targetList);
                }
                // A product naming a category gets it found or created on targetList; otherwise
                // the list's default category is used.
                if (productJson.has("category_name")) {
                    String catName = productJson.getString("category_name");
                    item.setCategory(this.dataManager.findOrCreateCategory(this.targetList, catName));
                } else {
                    item.setCategory(this.targetList.getDefaultCat());
                }
                // Placement and unit are set for the target list before the change is queued for
                // the item's uuid.
                this.dataManager.setItemPlacementAndUnit(item, this.targetList);
                this.dataManager.queueItemChanges(item.getUuid());
                this.items.add(item);
                this.targetList.resetCategories();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Items are saved with the "deep_link" tag; only when at least one was built is the list
        // stamped, marked archived and written back.
        if (this.items.size() > 0) {
            this.dataManager.saveItems(this.items, "deep_link");
            this.targetList.setModDtime(new Date());
            this.targetList.setArchived(true);
            this.targetList.resetCategories();
            this.dataManager.getListDao().update(this.targetList);
        }
        // Runs even when nothing was imported.
        updateAirshipCount();
    }

    private void updateAirshipCount() {
        ListCount lc = new ListCount();
        // Both counts are recomputed from the data manager on each call, so they include what was
        // just saved.
        lc.setFirstCount(this.dataManager.getAllActiveLists().size());
        lc.setSecondCount(this.dataManager.countCheckedItems());
        this.airshipManager.restoreAndUpdate(this.dataManager.getPlayer(), lc, ListBliss.getLBApplication());
    }

    private void noOp() {
    }

    protected void selectTargetList(AdapterView av, int arg2) {
        // arg2 indexes lists directly; the chooser's adapter is built from the same list.
        this.targetList = (LBList) this.lists.get(arg2);
        if (this.targetList != null) {
            // With status 2 the reply is already stored and the import happens at once; with 0 a
            // new fetch starts and the import waits for the reply; with 1 the tap is only logged;
            // 3 and 4 leave the popup open with nothing to do.
            switch (this.requestStatus) {
                case 2:
                    addProductsFromJson();
                    // Importing comes before finishing, so the result carries a list that already
                    // holds the new items.
                    finishWithListUuid();
                    return;
                case 0:
                    // Any previous spinner is dismissed before a new one replaces the reference.
                    if (this.progressDialog != null) {
                        this.progressDialog.dismiss();
                    }
                    this.progressDialog = ProgressDialog.show(this, "Getting Products", "Processing ...", true, false);
                    ListBliss.getLBApplication().getNetworkManager().fetchProducts(this.pids);
                    this.requestStatus = 1;
                    return;
                case 1:
                    LBUtil.logMessage(Log.ERROR, "request already active not happen");
                    return;
                default:
                    return;
            }
        }
    }

    protected void changeItemCategory(AdapterView av, int indx) {
        Category cat = null;
        PopUpListAdapter adapter = (PopUpListAdapter) av.getAdapter();
        // The adapter holds category names, so the tapped position maps to a name string.
        String selectedCategory = (String) adapter.getItem(indx);
        Intent result = new Intent();
        // Picking the current category closes with result 19 and an empty intent; only a different
        // name changes data.
        if (!selectedCategory.contentEquals(this.categoryName)) {
            this.categoryChanged = true;
            this.categoryName = selectedCategory;
            adapter.selectedValue = selectedCategory;
            adapter.notifyDataSetChanged();
            // Only the first item is changed, even when several were passed.
            ListItem item = (ListItem) this.items.get(0);
            String fallbackCategory = item.getCategory().getName();
            this.sourceList = item.getList();
            // The item's own list is searched first, case-insensitively, so an existing category
            // is reused.
            Iterator it = this.sourceList.getCategories().iterator();
            while (it.hasNext()) {
                Category cat2 = (Category) it.next();
                if (cat2.getName().equalsIgnoreCase(this.categoryName)) {
                    cat = cat2;
                    break;
                }
            }
            if (cat != null) {
                item.setCategory(cat);
            } else {
                // Otherwise the category found under that name in categoriesByName is copied into
                // the source list as a "list" category and stored before the item points to it.
                cat = (Category) this.categoriesByName.get(this.categoryName);
                Category newCat = this.dataManager.copyCategory(cat);
                newCat.setList(this.sourceList);
                newCat.setCatType("list");
                this.dataManager.getCategoryDao().insertOrReplace(newCat);
                item.setCategory(newCat);
            }
            // The caller receives the new category name and the old one under "fallbackCategory".
            result.putExtra("categoryChanged", item.getCategory().getName());
            result.putExtra("fallbackCategory", fallbackCategory);
            this.dataManager.updateItemCategory(item);
        }
        setResult(19, result);
        closeWithTransition();
    }

    protected void closeWithTransition() {
        finish();
        // overridePendingTransition takes effect only when it comes right after finish().
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    protected void chooseTargetList(AdapterView av, int arg2) {
        this.targetList = (LBList) this.lists.get(arg2);
        // This handler is reached only from the type 0 click case, so the count update always runs
        // here, and saveItemsToList runs it again after saving.
        if (this.popupType == 0) {
            updateAirshipCount();
        }
        if (this.targetList != null) {
            saveItemsToList();
        }
        setResult(19);
        closeWithTransition();
    }

    protected void changeItemUnit(AdapterView av, int arg2) {
        String selectedUnit = (String) av.getAdapter().getItem(arg2);
        ListItem item = (ListItem) this.items.get(0);
        if (item != null) {
            String previousUnit = item.getUnit();
            // The flag passed on is true when the item had no unit or the new unit differs,
            // ignoring case.
            boolean z = previousUnit == null || !previousUnit.equalsIgnoreCase(selectedUnit);
            item.setUnit(selectedUnit);
            // Choosing "%" sets quantity 100 only on a list with icon key "pantry" and leaves it
            // unchanged elsewhere; any other unit resets quantity to 1, e.g. 3 "lb" becomes 1
            // "kg".
            if (selectedUnit.contentEquals("%")) {
                if (item.getList().getIconKey().contentEquals("pantry")) {
                    item.setQuantity(Float.valueOf(100.0f));
                }
            } else {
                item.setQuantity(Float.valueOf(1.0f));
            }
            this.dataManager.updateItemWithChanges(item, z, true);
        }
        setResult(19);
        closeWithTransition();
    }

    protected void saveItemsToList() {
        // With a source list the selected items are moved; without one a single item named
        // itemName is created on the target list.
        if (this.sourceList != null) {
            this.sourceList.setModDtime(new Date());
            this.sourceList.setArchived(true);
            List itemsUpdated = new ArrayList();
            List<Modifications> modsToSave = new ArrayList();
            for (ListItem itm : (List<ListItem>) this.items) {
                // Network availability is read for each item and stored with every Modifications
                // record made for it.
                boolean isNetworkAvailable = ListBliss.getLBApplication().getNetworkManager().isNetworkAvailable();
                ListItem target = this.dataManager.findItemByName(this.targetList, itm.getName());
                // An item of the same name already on the target list is reused instead of moved:
                // it returns to the default status and takes a category of the same name.
                if (target != null) {
                    if (target.getStatus() != LBConstants.ITEM_STATE_DEFAULT) {
                        this.dataManager.setItemStatus(target, LBConstants.ITEM_STATE_DEFAULT);
                        modsToSave.add(new Modifications(null, "ListItem", "status", target.getUuid(), Boolean.valueOf(isNetworkAvailable)));
                    }
                    Category itemCat = itm.getCategory();
                    String nameLower = itemCat.getName().trim();
                    this.targetList.resetCategories();
                    Category sameNameCat = null;
                    for (Category cat : (List<Category>) this.targetList.getCategories()) {
                        // Names are compared after trimming and ignoring case, so " Dairy" matches
                        // "dairy"; without a match the item's category is copied into the target
                        // list as a "list" category.
                        if (cat.getName().trim().equalsIgnoreCase(nameLower)) {
                            sameNameCat = cat;
                            break;
                        }
                    }
                    if (sameNameCat != null) {
                        target.setCategory(sameNameCat);
                    } else {
                        sameNameCat = this.dataManager.copyCategory(itemCat);
                        sameNameCat.setList(this.targetList);
                        sameNameCat.setCatType("list");
                        this.dataManager.getCategoryDao().insertOrReplace(sameNameCat);
                        target.setCategory(sameNameCat);
                    }
                    this.sourceList.resetCategories();
                    modsToSave.add(new Modifications(null, "ListItem", "cat_uuid", target.getUuid(), Boolean.valueOf(isNetworkAvailable)));
                    itemsUpdated.add(target);
                } else {
                    String typeOfChange;
                    // The change type comes from both lists' icon keys; any key other than
                    // "grocery" counts as pantry, e.g. "grocery" to "pantry" gives
                    // "grocery_to_pantry".
                    if (this.sourceList.getIconKey().equalsIgnoreCase("grocery")) {
                        if (this.targetList.getIconKey().equalsIgnoreCase("grocery")) {
                            typeOfChange = "grocery_to_grocery";
                        } else {
                            typeOfChange = "grocery_to_pantry";
                        }
                    } else if (this.targetList.getIconKey().equalsIgnoreCase("grocery")) {
                        typeOfChange = "pantry_to_grocery";
                    } else {
                        typeOfChange = "pantry_to_pantry";
                    }
                    target = this.dataManager.moveItemToList(itm, this.targetList, this.viewName, typeOfChange);
                    itemsUpdated.add(target);
                }
                // Every source item, reused or moved, gets status ALIAS_TWO_SET.
                this.dataManager.setItemStatus(itm, LBConstants.ALIAS_TWO_SET);
            }
            // Source items are saved with the collected modification records; the reused or moved
            // target items are saved next without records.
            this.dataManager.saveItemsAndModifications(this.items, modsToSave, true);
            this.dataManager.saveItemsAndModifications(itemsUpdated, null, true);


            this.targetList.setModDtime(new Date());
            this.targetList.setArchived(true);
            this.targetList.resetCategories();
            // Both lists get their changes written in one transaction.
            this.dataManager.getListDao().updateInTx(this.targetList, this.sourceList);
        } else {
            String refusal;
            String fromRule;
            // A target list already holding an item of that name gets no new item, only a notice.
            boolean nameOverlap = LBUtil.hasItemNamed(this.targetList, this.itemName);
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            if (nameOverlap) {
                refusal = "The item " + this.itemName + " already exists";
                Toast toast = Toast.makeText(this, refusal, Toast.LENGTH_LONG);
                // An offset of half the screen height puts the toast near mid-screen, e.g. 960 px
                // down on a 1920 px screen.
                toast.setGravity(Gravity.TOP, 0, screenHeight / 2);
                toast.show();
            } else {
                // With no items the target list stands in for the source, so the rule is then
                // "grocery_to_grocery" or "pantry_to_pantry".
                if ((this.items.isEmpty() ? this.targetList : ((ListItem) this.items.get(0)).getList()).getIconKey().equalsIgnoreCase("grocery")) {
                    if (this.targetList.getIconKey().equalsIgnoreCase("grocery")) {
                        fromRule = "grocery_to_grocery";
                    } else {
                        fromRule = "grocery_to_pantry";
                    }
                } else if (this.targetList.getIconKey().equalsIgnoreCase("grocery")) {
                    fromRule = "pantry_to_grocery";
                } else {
                    fromRule = "pantry_to_pantry";
                }
                ListItem tmpItem = this.dataManager.createItem(this.itemName, this.targetList, this.viewName, fromRule);
                // The created item goes into the target list's default category before placement
                // and unit are set for that list.
                tmpItem.setCategory(this.targetList.getDefaultCat());
                this.dataManager.setItemPlacementAndUnit(tmpItem, this.targetList);
                this.dataManager.saveItem(tmpItem);
                String message = "The item " + this.itemName + " added to " + this.targetList.getName();
                Toast toast2 = Toast.makeText(this, message, Toast.LENGTH_LONG);
                toast2.setGravity(Gravity.TOP, 0, screenHeight / 2);
                toast2.show();
            }
        }
        updateAirshipCount();
    }

    private BroadcastReceiver productReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Only "failure" and a "success" with the expected action are handled; other results
            // leave requestStatus unchanged.
            String result = intent.getStringExtra("result");
            String type = intent.getAction();
            if (result.equalsIgnoreCase("failure")) {
                if (PopUpActivity.this.progressDialog != null) {
                    PopUpActivity.this.progressDialog.dismiss();
                }
                PopUpActivity.this.requestStatus = 4;
            } else if (result.equalsIgnoreCase("success") && type.contentEquals("ProductRequestCompleted")) {
                PopUpActivity.this.requestStatus = 2;
                String barcodDetail = intent.getStringExtra("item");
                if (barcodDetail != null) {
                    PopUpActivity.this.requestStatus = 2;
                    parseProductJson(barcodDetail);
                    return;
                }
                PopUpActivity.this.requestStatus = 3;
                if (PopUpActivity.this.progressDialog != null) {
                    PopUpActivity.this.progressDialog.dismiss();
                }
            }
        }

        private void processProducts() {
            // Builds the items straight away, with no placement or queueing step; used when a
            // target list is already known at reply time.
            Iterator it = PopUpActivity.this.productsJson.keys();
            PopUpActivity.this.items = new ArrayList();
            while (it.hasNext()) {
                String upc = (String) it.next();
                try {
                    JSONObject pjson = PopUpActivity.this.productsJson.getJSONObject(upc);
                    // Entries carrying "error" are logged by their key and skipped.
                    if (pjson.has("error")) {
                        LBUtil.logMessage(Log.WARN, "product with upc " + upc + " not found");
                        continue;
                    } else if (PopUpActivity.this.targetList != null) {
                        ListItem nu = LBJSONUtil.listItemFromJson(pjson);
                        if (nu != null) {
                            nu.setPlayerUuid(PopUpActivity.this.dataManager.getPlayer().getUuid());
                            if (nu.getCreateDtime() == null) {
                                nu.setCreateDtime(new Date());
                            }
                            if (nu.getModDtime() == null) {
                                nu.setModDtime(new Date());
                            }
                            if (nu.getPlacement() == null) {
                                nu.setPlacement(Float.valueOf(0.0f));
                            }
                            nu.setDirtyFlag(true);
                            nu.setListUuid(PopUpActivity.this.targetList.getShareCode());
                            nu.setList(PopUpActivity.this.targetList);
                        }
                        if (pjson.has("category_name")) {
                            String catName = pjson.getString("category_name");
                            nu.setCategory(PopUpActivity.this.dataManager.findOrCreateCategory(PopUpActivity.this.targetList, catName));
                        } else {
                            nu.setCategory(PopUpActivity.this.targetList.getDefaultCat());
                        }
                        PopUpActivity.this.items.add(nu);
                        PopUpActivity.this.targetList.resetCategories();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The chooser is hidden in both outcomes; an empty result shows productNotFound in the
            // message view instead.
            if (PopUpActivity.this.items.size() > 0) {
                PopUpActivity.this.listView.setVisibility(View.INVISIBLE);
                PopUpActivity.this.dataManager.saveItems(PopUpActivity.this.items, "deep_link");
                PopUpActivity.this.targetList.setModDtime(new Date());
                PopUpActivity.this.targetList.setArchived(true);
                PopUpActivity.this.targetList.resetCategories();
                PopUpActivity.this.dataManager.getListDao().update(PopUpActivity.this.targetList);
            } else {
                PopUpActivity.this.listView.setVisibility(View.INVISIBLE);
                PopUpActivity.this.messageView.setVisibility(View.VISIBLE);
                PopUpActivity.this.messageView.setText(R.string.productNotFound);
            }
            PopUpActivity.this.updateAirshipCount();
        }

        private void parseProductJson(String itemjson) {
            try {
                PopUpActivity.this.productsJson = new JSONObject(itemjson);
                // With exactly one list the target is picked without asking. finishWithListUuid
                // runs only when startProductRequest hid popUpLayout. finish() does not stop this
                // method, so processProducts still imports into that list afterwards. With more
                // lists the chooser shows, and a tap imports through selectTargetList.
                if (PopUpActivity.this.lists.size() == 1) {
                    PopUpActivity.this.targetList = (LBList) PopUpActivity.this.lists.get(0);
                    if (PopUpActivity.this.popUpLayout.getVisibility() == View.GONE) {
                        PopUpActivity.this.finishWithListUuid();
                    }
                }
                // With no target yet the chooser becomes visible and productsJson waits for
                // selectTargetList to import it through addProductsFromJson.
                if (PopUpActivity.this.targetList == null) {
                    PopUpActivity.this.listView.setVisibility(View.VISIBLE);
                } else {
                    processProducts();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Unparseable JSON sets status 4, so a later tap on a list does nothing.
                PopUpActivity.this.requestStatus = 4;
            }
            // Reached on every path, after the import or the parse failure.
            if (PopUpActivity.this.progressDialog != null) {
                PopUpActivity.this.progressDialog.dismiss();
            }
        }
    };

    /**
     * Logs a fixed line through Logger and starts the activity only for a non-null intent; being
     * static, it works with any Context.
     */
    public static void startActivityChecked(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent != null) {
            context.startActivity(intent);
        }
    }

}
