/*
 * Shows and edits one shopping-list item that arrives as a JSON extra, and also lets the user add
 * other items by name through an autocomplete search box. onCreate parses the item and calls
 * initViews, which wires the search views and the name field and then, through bindItemViews, the
 * remaining controls; onResume fills every field through populateFields and re-prepares the hidden
 * sponsor frame. Edits are written back in two ways: onFocusChange commits a field when it loses
 * focus, and saveItemChanges compares all fields at once and records one modification per changed
 * field. Any edit sets the shared statusChanged flag, which makes applyStatusChange move the
 * item's status once before leaving or switching items. The move, unit and category choices open
 * PopUpActivity, and popupType tells onResume to close this screen after the move popup returns.
 */
package com.nortafen.listbliss;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;
import com.nortafen.listbliss.adengine.AdBannerManager;
import com.nortafen.listbliss.analytics.MixPanelEvent;
import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.daodatamodel.Category;
import com.nortafen.listbliss.daodatamodel.LBList;
import com.nortafen.listbliss.daodatamodel.ListItem;
import com.nortafen.listbliss.daodatamodel.Modifications;
import com.nortafen.listbliss.datamodel.DataManager;
import com.nortafen.listbliss.datamodel.MenuSearchListAdapter;
import com.nortafen.listbliss.util.AutoCompleteHelper;
import com.nortafen.listbliss.util.DecimalDigitsInputFilter;
import com.nortafen.listbliss.util.LBConstants;
import com.nortafen.listbliss.util.LBEvent;
import com.nortafen.listbliss.util.LBJSONUtil;
import com.nortafen.listbliss.util.LBUtil;
import com.safedk.android.utils.Logger;
import com.smaato.sdk.banner.widget.BannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import shopping.list.grocery.recipes.coupons.R;

/**
 * Activity holding one ListItem in listItem; every screen action reads or replaces that reference,
 * and all persistence goes through dataManager3.
 */
public class ListItemDetails extends LBActivity implements View.OnFocusChangeListener {
    public Button moveButton;
    public Button doneButton;
    public Button deleteButton;
    public Button decreaseButton;
    public Button increaseButton;
    public Button unitButton;
    public Button categoryButton;

    public EditText listItemNameText;

    /**
     * Cleared by the name watcher when the name field empties and set again when it has text;
     * saveAndExit and onBackPressed only leave the screen while it is true.
     */
    public boolean nameValid = true;

    public EditText listItemSearchBox;
    public AutoCompleteHelper autoCompleteHelper;
    public RelativeLayout searchView;
    public RelativeLayout searchListLayout;
    public ListView searchList;
    public ImageView listItemAddButton;
    public RelativeLayout listItemHeaderLayout;
    public ScrollView backgroundScroll;

    public EditText quantityText;
    public EditText unitText;
    public EditText pricePerText;
    public TextView currencyText;
    public TextView categoryText;
    public EditText notesEdit;
    public FrameLayout mainFrame;

    private ConstraintLayout sponsorFrameBody;
    private BannerView bannerView;
    public ImageView closeAdButton;

    public ListItem listItem;
    private Category selectedCategory;
    private Category pendingCategory;

    /**
     * Filled from the category popup's result in onActivityResult; onBackPressed passes the pair
     * to updateCategory when a fallback name is present.
     */
    private String changedCategoryName;
    private String fallbackCategoryName;


    public ConstraintLayout buttonsLayout;
    /**
     * The application's shared DataManager, fetched in the constructor so it is ready before
     * onCreate runs.
     */
    public DataManager dataManager3;
    /**
     * Set in initViews from the list's icon key; populateFields unboxes it, so initViews must have
     * run before any populateFields call.
     */
    public Boolean isPantry;
    /**
     * When true, goBackToList asks the network manager to sync before finishing.
     */
    public boolean shouldSyncOnExit = false;
    public boolean buttonsInitialized;
    /**
     * True when the launching intent carried the "newItem_flag" extra; this drives the snackbar
     * text and the flagItem call in saveAndExit.
     */
    public boolean isNewItem;
    public boolean isSearching;
    /**
     * The value of "newItem_flag"; when true the stored name is shown only as a hint so the user
     * types a real name.
     */
    public boolean isNewItemNameUnknown;
    public String categoryId;
    /**
     * Read from the "timeout" extra only when the name is unknown, and handed to flagItem when a
     * new item is saved.
     */
    public boolean hasTimedOut;
    public boolean isEditingField;


    /**
     * Records which popup was opened last: -1 none, 0 move, 1 category, 2 unit. onResume closes
     * the screen when it is 0.
     */
    public int popupType = -1;
    /**
     * Set by enableDoneButton; applyStatusChange acts only while it is true and then resets it.
     */
    public boolean statusChanged = false;

    /**
     * Set in onPause so the next onResume reloads the item from storage instead of reusing the
     * in-memory copy.
     */
    public boolean wasPaused = false;

    public ListItemDetails() {
        this.dataManager3 = ListBliss.getLBApplication().getDataManager();
        this.selectedCategory = null;
        this.pendingCategory = null;
        this.changedCategoryName = null;
        this.fallbackCategoryName = null;
        this.isSearching = false;
        this.categoryId = null;
        this.hasTimedOut = false;
        this.isEditingField = false;
    }

    /**
     * Called by onBackPressed with the top entry of fragmentStack; only the "SendToListFragment"
     * target, matched case-insensitively, re-enables the move button and leaves the screen.
     */
    private void handleReturnedTarget(String target) {
        if (target.equalsIgnoreCase("SendToListFragment")) {
            this.moveButton.setEnabled(true);
            goBackToList();
        }
    }

    /**
     * Captures the stored values first, writes the edited values into listItem, then compares the
     * two to build one Modifications entry per changed field. The item update and analytics event
     * only happen when at least one field changed, while saveModificationsList always runs.
     */
    private void saveItemChanges() {
        List<Modifications> changedFields = new ArrayList();
        Float currentQty = this.listItem.getQuantity();
        Float currentCost = this.listItem.getCost();
        String currentNotes = this.listItem.getNotes();
        String currentUnit = this.listItem.getUnit();
        String currentName = this.listItem.getName();
        // The current connectivity state is stored in every Modifications entry built below.
        boolean isOnline = ListBliss.getLBApplication().getNetworkManager().isNetworkAvailable();
        boolean nameChanged = false;
        boolean isChanged = false;
        Float qtyNumber = 1.0f;
        Float costNumber = null;
        // Despite its name, this holds the trimmed item name from the name field.
        String notes = this.listItemNameText.getText().toString().trim();
        if (!currentName.equals(notes)) {
            this.listItem.setName(notes);
            nameChanged = true;
        }
        String qtyText = this.quantityText.getText().toString().trim();
        // Commas become dots so that "2,5" typed with a decimal-comma keyboard parses as 2.5; a
        // lone "." or an empty field leaves the default of 1.0.
        qtyText = qtyText.replace(",", ".");
        if (this.quantityText.length() > 0) {
            if (!qtyText.equals(".")) {
                qtyNumber = Float.valueOf(qtyText);
            }
        }
        // Quantity is always written back, so an empty field resets the item to 1.0.
        this.listItem.setQuantity(qtyNumber);
        boolean qtyChanged = true;
        // A missing stored quantity always counts as a change; otherwise the float values are
        // compared, e.g. stored 2.5 and typed "2,50" give no change.
        if (currentQty != null && currentQty.floatValue() == qtyNumber.floatValue()) {
            qtyChanged = false;
        }
        String costText = this.pricePerText.getText().toString().trim();
        costText = costText.replace(",", ".");
        if (costText.length() > 0) {
            if (!costText.equals(".")) {
                costNumber = Float.valueOf(costText);
            }
        }
        // A cost change is any null/non-null mismatch or a differing value: stored 3.0 with an
        // empty field is changed, stored null with an empty field is not.
        if (currentCost != null ? costNumber == null || currentCost.floatValue() != costNumber.floatValue() : costNumber != null) {
            isChanged = true;
        }
        this.listItem.setCost(costNumber);
        boolean costChanged = isChanged;
        String notes2 = this.notesEdit.getText().toString().trim();
        this.listItem.setNotes(notes2);
        boolean notesChanged = true;
        if (currentNotes != null && currentNotes.equals(notes2)) {
            notesChanged = false;
        }
        String unitText = this.unitText.getText().toString().trim();
        // The stored unit is only overwritten when the field has text.
        if (unitText.length() > 0) {
            this.listItem.setUnit(unitText);
        }
        boolean unitChanged = true;
        if (currentUnit != null && currentUnit.equals(unitText)) {
            unitChanged = false;
        }
        if (nameChanged) {
            changedFields.add(new Modifications(null, "ListItem", "name", this.listItem.getUuid(), Boolean.valueOf(isOnline)));
        }
        if (qtyChanged) {
            changedFields.add(new Modifications(null, "ListItem", "quantity", this.listItem.getUuid(), Boolean.valueOf(isOnline)));
        }
        if (costChanged) {
            changedFields.add(new Modifications(null, "ListItem", "cost", this.listItem.getUuid(), Boolean.valueOf(isOnline)));
        }
        if (notesChanged) {
            changedFields.add(new Modifications(null, "ListItem", "notes", this.listItem.getUuid(), Boolean.valueOf(isOnline)));
        }
        if (unitChanged) {
            changedFields.add(new Modifications(null, "ListItem", "unit", this.listItem.getUuid(), Boolean.valueOf(isOnline)));
        }
        // updateItem and the analytics event only fire when something changed; the list is looked
        // up by the item's list uuid to get its name and icon key.
        if (changedFields.size() > 0) {
            this.dataManager3.updateItem(this.listItem,true);
            LBList list = this.dataManager3.findListByUuid(this.listItem.getListUuid());
            ListBliss.getLBApplication().getMixPanelService().track(ListBliss.getLBApplication(), MixPanelEvent.Companion.listItemUpdated(list.getName(), this.listItem.getName(), list.getIconKey()));
        }
        // Called even when changedFields is empty.
        this.dataManager3.saveModificationsList(changedFields);
    }

    /**
     * Any edit or focus gain routes here, so it both enables Done and arms applyStatusChange.
     */
    private void enableDoneButton() {
        this.statusChanged = true;
        this.doneButton.setEnabled(true);
    }

    /**
     * Builds a name-to-Category map from the active master categories and then from all list
     * categories; since the first name seen wins, a master category beats a list category of the
     * same name. The lookup is exact and case-sensitive and returns null when nothing matches.
     */
    private Category findCategoryByName(String catName) {
        Category finalCat = null;
        HashMap<String, Category> map = new HashMap();
        List<Category> globalChildCats = this.dataManager3.getActiveMasterCategories();
        // With no active master categories, the cache is filled from ensureMasterCategories and
        // then read back.
        if (globalChildCats == null) {
            this.dataManager3.setCachedMasterCategories(this.dataManager3.ensureMasterCategories());
            globalChildCats = this.dataManager3.getCachedMasterCategories();
        }
        if (globalChildCats != null) {
            for (Category category : globalChildCats) {
                String key = category.getName();
                if (!map.containsKey(key)) {
                    map.put(key, category);
                }
            }
        }
        List<Category> listCats = this.dataManager3.getAllListCategories();
        if (listCats != null) {
            for (Category category2 : listCats) {
                String key2 = category2.getName();
                if (!map.containsKey(key2)) {
                    map.put(key2, category2);
                }
            }
        }
        finalCat = map.get(catName);
        return finalCat;
    }


    /**
     * Looks up the action buttons and the quantity, unit, price, category and notes controls and
     * attaches their listeners; it needs listItem to be set because it formats the stored
     * quantity.
     */
    private void bindItemViews() {
        this.buttonsInitialized = true;
        this.buttonsLayout = (ConstraintLayout) findViewById(R.id.buttonsLayout);
        this.moveButton = (Button) findViewById(R.id.moveButton);
        this.doneButton = (Button) findViewById(R.id.doneButton);
        this.deleteButton = (Button) findViewById(R.id.deleteButton);
        this.doneButton.setOnFocusChangeListener(this);
        this.decreaseButton = (Button) findViewById(R.id.decreaseButton);
        this.quantityText = (EditText) findViewById(R.id.number);
        // DecimalDigitsInputFilter(5, 2) constrains what the quantity field accepts as typed.
        this.quantityText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});
        this.quantityText.setOnFocusChangeListener(this);

		if (this.listItem.getQuantity() != null) {
			Float qty = this.listItem.getQuantity();
			// String.format uses the default locale, so 3.0 may show as "3.00" or "3,00"; every
			// parser in this class replaces commas with dots for that reason.
			String formatted = String
                    .format("%.2f", new Object[]{qty});
			this.quantityText.setText(formatted);
		}

        this.increaseButton = (Button) findViewById(R.id.increaseButton);
        // Parses the field, subtracts one and clamps at zero, e.g. "0,50" becomes -0.5, then 0,
        // shown as "0.00".
        this.decreaseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ListItemDetails.this.enableDoneButton();
                Float current = Float.valueOf(Float.valueOf(ListItemDetails.this.quantityText.getText().toString().replace(",", ".")).floatValue() - 1.0f);
                if (current.floatValue() < 0.0f) {
                    current = Float.valueOf(0.0f);
                }

                String formatted = String.format("%.2f", new Object[]{current});
                ListItemDetails.this.quantityText.setText(formatted);

            }
        });
        this.quantityText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            // count is the number of characters just inserted; a pure deletion gives 0 and
            // disables both steppers until text is typed again.
            public void onTextChanged(CharSequence charSequence, int i, int i2, int count) {
                boolean setControlsVisibility = true;

                ListItemDetails.this.enableDoneButton();
                if (count == 0) {
                    setControlsVisibility = false;
                }
                ListItemDetails.this.decreaseButton.setEnabled(setControlsVisibility);
                ListItemDetails.this.increaseButton.setEnabled(setControlsVisibility);
            }

            // After each change, a value of exactly 0 disables minus and exactly 999999 disables
            // plus; text that does not parse, such as "1,5" here, is only logged.
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    if (!editable.toString().equals(".")) {
                        try {
                            float qty = Float.parseFloat(editable.toString());
                            if (qty == 0.0f) {
                                ListItemDetails.this.decreaseButton.setEnabled(false);
                                ListItemDetails.this.increaseButton.setEnabled(true);
                            } else if (qty == 999999.0f) {
                                ListItemDetails.this.increaseButton.setEnabled(false);
                                ListItemDetails.this.decreaseButton.setEnabled(true);
                            }
                        } catch (NumberFormatException e) {
                            Log.d("PARSE_ERROR", "Failed to parse: " + editable.toString());
                        }
                    }
                    ListItemDetails.this.enableDoneButton();
                }
            }
        });
        // Adds one and clamps at 999999; the result is written with String.valueOf, so 2.00
        // becomes "3.0" rather than two decimals.
        this.increaseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ListItemDetails.this.enableDoneButton();
                Float current = Float.valueOf(Float.valueOf(ListItemDetails.this.quantityText.getText().toString().replace(",", ".")).floatValue() + 1.0f);
                if (current.floatValue() > 999999.0f) {
                    current = Float.valueOf(999999.0f);
                }
				ListItemDetails.this.quantityText.setText(String.valueOf(current));
            }
        });
        this.unitButton = (Button) findViewById(R.id.unitButton);
        this.unitText = (EditText) findViewById(R.id.unitText);
        // Opens the unit popup for this item's uuid without waiting for a result; onResume reloads
        // the item afterwards because the pause sets wasPaused.
        this.unitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ListItemDetails.this.popupType = 2;
                Intent intent = new Intent(ListItemDetails.this, PopUpActivity.class);
                intent.putExtra("POPUP_TYPE", 2);
                intent.putExtra("itemUuids", new String[]{ListItemDetails.this.listItem.getUuid() });
                intent.putExtra("view", "list_details_view");
                startActivityChecked(ListItemDetails.this, intent);
                ListItemDetails.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        this.pricePerText = (EditText) findViewById(R.id.pricePerText);
        this.pricePerText.setOnFocusChangeListener(this);
        this.currencyText = (TextView) findViewById(R.id.currencyText);
        this.pricePerText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void afterTextChanged(Editable editable) {
            }
        });
        this.categoryButton = (Button) findViewById(R.id.categoryButton);
        // Saves pending edits first so the popup works on current values, then opens the category
        // popup with request code 1 and the current category uuid when there is one; the choice
        // comes back through onActivityResult.
        this.categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListItemDetails.this.saveItemChanges();
                ListItemDetails.this.popupType = 1;
                Intent intent = new Intent(ListItemDetails.this, PopUpActivity.class);
                intent.putExtra("POPUP_TYPE", 1);
                intent.putExtra("itemUuids", new String[]{ListItemDetails.this.listItem.getUuid()});
                intent.putExtra("view", "list_details_view");
                Category itemCat = ListItemDetails.this.listItem.getCategory();
                if (itemCat != null) {
                    String catUuid = itemCat.getCatUuid();
                    if (catUuid != null) {
                        intent.putExtra("catUuid", catUuid);
                    }
                }
                startActivityForResultChecked(ListItemDetails.this, intent,1);
                ListItemDetails.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        this.categoryText = (TextView) findViewById(R.id.categoryText);
        this.notesEdit = (EditText) findViewById(R.id.notesText);
        this.notesEdit.setOnFocusChangeListener(this);
    }

    /**
     * Runs on every onResume; it hides the sponsor frame and wires its close button to
     * closeSponsorAd.
     */
    private void setupSponsorAd() {
        this.sponsorFrameBody = (ConstraintLayout) findViewById(R.id.sponsorFrameBody);
        sponsorFrameBody.setVisibility(View.GONE);

        this.closeAdButton = (ImageView) findViewById(R.id.closeProductAdView);
        this.closeAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSponsorAd();
            }
        });
    }

    /**
     * Prepares the search overlay hidden and empty; tapping the overlay ends the search and brings
     * the action buttons back.
     */
    private void setupSearchViews() {
        this.searchView = (RelativeLayout) findViewById(R.id.searchView);
        this.searchView.setVisibility(View.GONE);
        this.searchView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ListItemDetails.this.isSearching = false;
                ListItemDetails.this.searchView.setVisibility(View.GONE);
                ListItemDetails.this.buttonsLayout.setVisibility(View.VISIBLE);
                ListItemDetails.this.listItemSearchBox.clearFocus();

            }
        });
        this.searchListLayout = (RelativeLayout) findViewById(R.id.searchListLayout);
        this.searchListLayout.setVisibility(View.GONE);
        this.searchList = (ListView) findViewById(R.id.searchList);
        this.listItemSearchBox = (EditText) findViewById(R.id.listItemSearchBox);
        this.listItemAddButton = (ImageView) findViewById(R.id.listItemAdd);
        this.searchListLayout.setPadding(0, 0, 0, 0);
        // The helper is tagged with the same view name passed to the popups and item creation, and
        // its cleared suggestion list seeds the adapter.
        this.autoCompleteHelper = new AutoCompleteHelper(this.dataManager3, "list_details_view");
        this.autoCompleteHelper.clearSuggestions();
        this.searchList.setAdapter(new MenuSearchListAdapter(this, this.autoCompleteHelper.getSuggestions(), true));
        // Placeholder listener; the add button is looked up again below and given its real
        // listener.
        this.listItemAddButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        this.listItemSearchBox.clearFocus();
        this.listItemSearchBox.setOnFocusChangeListener(this);
        this.listItemSearchBox.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            // Any inserted text enables the add button; a deletion hides the suggestion list and
            // disables it. While the box has text, suggestions are recomputed from its lowercase
            // form and the adapter is rebuilt on every change.
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String searchText;
                if (count > 0) {
                    ListItemDetails.this.listItemAddButton.setEnabled(true);
                } else {
                    ListItemDetails.this.searchListLayout.setVisibility(View.GONE);
                    ListItemDetails.this.listItemAddButton.setEnabled(false);
                }
                if (ListItemDetails.this.listItemSearchBox.getText().length() > 0) {
                    searchText = ListItemDetails.this.listItemSearchBox.getText().toString().toLowerCase();
                    ListItemDetails.this.autoCompleteHelper.updateSuggestions(searchText);
                    if (ListItemDetails.this.autoCompleteHelper.getSuggestions().size() > 0) {
                        ListItemDetails.this.searchListLayout.setVisibility(View.VISIBLE);
                        ListItemDetails.this.searchListLayout.setPadding(0, LBUtil.dpToPx(20), 0, LBUtil.dpToPx(10));
                    } else {
                        ListItemDetails.this.searchListLayout.setVisibility(View.GONE);
                    }
                    ListItemDetails.this.searchList.setAdapter(new MenuSearchListAdapter(ListItemDetails.this, ListItemDetails.this.autoCompleteHelper.getSuggestions(), true));
                }
            }

            public void afterTextChanged(Editable editable) {
            }
        });
        // Editor action code 6 with text adds an item tagged "manual_type_keyboard_enter"; with an
        // empty box it leaves the screen. Only that action is reported as handled, so other
        // actions keep their default behavior.
        this.listItemSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textview, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == 6) {
                    String inputText = ListItemDetails.this.listItemSearchBox.getText().toString().trim();
                    if (inputText.length() > 0) {
                        ListItemDetails.this.addNewItemByName(inputText, "manual_type_keyboard_enter");
                    } else {
                        ListItemDetails.this.listItemSearchBox.clearFocus();
                        ListItemDetails.this.goBackToList();
                    }
                    handled = true;
                }
                return handled;
            }
        });
        this.listItemAddButton = (ImageView) findViewById(R.id.listItemAdd);
        // Same rule as the keyboard action, but the new item is tagged "manual_type_plus".
        this.listItemAddButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String inputText = ListItemDetails.this.listItemSearchBox.getText().toString().trim();
                if (inputText.length() > 0) {
                    ListItemDetails.this.addNewItemByName(inputText, "manual_type_plus");
                } else {
                    ListItemDetails.this.listItemSearchBox.clearFocus();
                    ListItemDetails.this.goBackToList();
                }
            }
        });
        this.searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowIndex) {
                // The current item's pending status change is applied before the screen switches
                // to the chosen suggestion.
                ListItemDetails.this.applyStatusChange();
                ListItem l = ListItemDetails.this.autoCompleteHelper.selectSuggestion(ListItemDetails.this.listItem.getList(), position);
                // selectSuggestion returns null when the suggestion already exists in the list,
                // and then the screen keeps its current item.
                if (l == null) {
                    Toast errorToast = Toast.makeText(ListItemDetails.this, "The item " + ((String) ListItemDetails.this.autoCompleteHelper.getSuggestions().get(position)) + " already exists", Toast.LENGTH_LONG);
                    // The toast appears near the top of the screen.
                    errorToast.setGravity(Gravity.TOP, 0, 40);
                    errorToast.show();
                    return;
                }
                ListItemDetails.this.listItem = l;
                ListItemDetails.this.populateFields();
                ListItemDetails.this.listItemSearchBox.setText("");
                ListItemDetails.this.notifyItemSaved(true);
            }
        });
    }

    /**
     * Slides the sponsor frame in or out from the bottom over 600 ms, looking the frame up lazily
     * if setupSponsorAd has not run yet.
     */
    private void setSponsorAdVisible(boolean isVisible) {
        ViewGroup root = (ViewGroup) findViewById(R.id.activityListItemDetails);
        if (this.sponsorFrameBody == null) {
            this.sponsorFrameBody = (ConstraintLayout) findViewById(R.id.sponsorFrameBody);
        }
        Transition slide = new Slide(Gravity.BOTTOM);
        slide.setDuration(600);
        slide.addTarget(this.sponsorFrameBody);
        TransitionManager.beginDelayedTransition(root, slide);
        this.sponsorFrameBody.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * New items get one of two fixed hints depending on whether their name is known; existing
     * items get "<name> added to <category>", which reads the item's category name. Every variant
     * is anchored above the anchor view and styled with the launcher icon and a dimension-based
     * text size.
     */
    private void showSavedSnackbar() {
        Snackbar bar;
        if (isNewItem) {
            if (isNewItemNameUnknown) {
                bar = Snackbar.make(findViewById(R.id.activityListItemDetails), "NEW ITEM, add its name & we'll remember", Snackbar.LENGTH_LONG);
                bar.setAnchorView(findViewById(R.id.anchor));
            } else {
                bar = Snackbar.make(findViewById(R.id.activityListItemDetails), "Item name updates are remembered", Snackbar.LENGTH_LONG);
                bar.setAnchorView(findViewById(R.id.anchor));
            }
        } else {
            String msg = this.listItem.getName() + " added to " + this.listItem.getCategory().getName();
            bar = Snackbar.make(findViewById(R.id.activityListItemDetails), msg, Snackbar.LENGTH_LONG);
            bar.setAnchorView(findViewById(R.id.anchor));
        }
        TextView snackText = (TextView) bar.getView().findViewById(R.id.snackbar_text);
        snackText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_launcher, 0, 0, 0);
        snackText.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.snackbar_icon_padding));
        snackText.setTextSize(0, getResources().getDimension(R.dimen.snackbar_text_size));
        bar.show();
    }

    /**
     * Does nothing when the two names are equal by exact comparison. Otherwise it reuses a
     * category of the item's list whose name matches ignoring case, or copies the master category
     * found by exact name, attaches the copy to the list as type "list" and inserts it; either way
     * the item's category is then persisted.
     */
    private void updateCategory(String currentCat, String selectedCat) {
        if (!currentCat.contentEquals(selectedCat)) {
            LBList ll = this.listItem.getList();
            Category masCat = null;
            String catName = selectedCat;
            Iterator it = ll.getCategories().iterator();
            while (it.hasNext()) {
                Category cat = (Category) it.next();
                if (cat.getName().equalsIgnoreCase(catName)) {
                    masCat = cat;
                    break;
                }
            }
            if (masCat != null) {
                this.listItem.setCategory(masCat);
            } else {
                Category largeMasCateg = findCategoryByName(catName);
                Category category = this.dataManager3.copyCategory(largeMasCateg);
                category.setList(ll);
                category.setCatType("list");
                this.dataManager3.getCategoryDao().insert(category);
                this.listItem.setCategory(category);
            }
            this.dataManager3.updateItemCategory(this.listItem);
        }
    }

    /**
     * Copies listItem into every field and re-attaches the delete, move and Done listeners; it
     * runs on each resume and after the current item is swapped.
     */
    private void populateFields() {
        if (this.isNewItem && this.isNewItemNameUnknown) {
            this.listItemNameText.setHint(this.listItem.getName());
        } else {
            this.listItemNameText.setText(this.listItem.getName());
        }
        if (this.listItem.getQuantity() != null) {
            Float quantity = this.listItem.getQuantity();
            // The quantity is only shown when above MIN_QUANTITY; for pantry lists the steppers
            // are disabled at 0 or at 100 and above.
            if (quantity.floatValue() > ((float) LBConstants.MIN_QUANTITY.intValue())) {
                String formatted = String.format("%.2f", new Object[]{quantity});
                this.quantityText.setText(formatted);
                if (this.isPantry.booleanValue()) {
                    if (quantity.floatValue() <= 0.0f) {
                        this.decreaseButton.setEnabled(false);
                    } else if (quantity.floatValue() >= 100.0f) {
                        this.increaseButton.setEnabled(false);
                    }
                }
            }
        }
        // A missing unit shows "%" for pantry lists and "of them" otherwise, without writing that
        // default into the item.
        String unitTxt = this.listItem.getUnit();
        if (unitTxt == null) {
            if (this.isPantry.booleanValue()) {
                unitTxt = "%";
                this.unitText.setText(unitTxt);
            } else {
                unitTxt = "of them";
                this.unitText.setText(unitTxt);
            }
        } else {
            this.unitText.setText(unitTxt);
        }
        // Falls back to "$" when the settings hold no currency symbol.
        String currencySymbol = this.dataManager3.getSettings().getCurrencySymbol();
        if (currencySymbol != null) {
            this.currencyText.setText(currencySymbol);
        } else {
            currencySymbol = "$";
            this.currencyText.setText(currencySymbol);
        }
        if (this.listItem.getCost() != null) {
            Float numCost = this.listItem.getCost();
            // Zero or negative costs leave the price field as it was.
            if (numCost.floatValue() > 0.0f) {
                String formatted = String.format("%.2f", new Object[]{numCost});
                this.pricePerText.setText(formatted);
            }
        }
        if (this.listItem.getCategory() != null) {
            Category cat = this.listItem.getCategory();
            String catname = cat.getName();
            if (catname != null) {
                // The "Other" category is displayed as "None"; a category with no name is renamed
                // "Other" on the object while the label is left untouched.
                if (catname.contentEquals("Other")) {
                    catname = "None";
                }
                this.categoryText.setText(catname);
            } else {
                cat.setName("Other");
            }
        }
        if (this.listItem.getNotes() != null) {
            this.notesEdit.setText(this.listItem.getNotes());
        } else {
            this.notesEdit.setText("");
        }
        this.notesEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void afterTextChanged(Editable editable) {
            }
        });
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Items in status ALIAS_FOUR or ALIAS_FIVE are deleted outright; any other status
                // is set to ALIAS_TWO_SET. The screen then logs the deletion, updates the list
                // count, returns result code 901 and closes.
                if (ListItemDetails.this.listItem.getStatus() == LBConstants.ALIAS_FOUR) {
                    ListItemDetails.this.dataManager3.getListItemDao().delete(ListItemDetails.this.listItem);
                } else if (ListItemDetails.this.listItem.getStatus() == LBConstants.ALIAS_FIVE) {
                    ListItemDetails.this.dataManager3.getListItemDao().delete(ListItemDetails.this.listItem);
                } else {
                    ListItemDetails.this.dataManager3.setItemStatus(ListItemDetails.this.listItem, LBConstants.ALIAS_TWO_SET);
                }
                LBList ll = ListItemDetails.this.listItem.getList();
                if (ll != null) {
                    ListBliss.getLBApplication().getMixPanelService().track(ListBliss.getLBApplication(), MixPanelEvent.Companion.listItemDeleted(ll.getName(), ListItemDetails.this.listItem.getName(), ll.getIconKey()));
                }
                LBEvent.logEvent(LBEvent.Event.itemDeleted);
                ListItemDetails.this.dataManager3.updateAirshipListCount();
                Intent resultData = new Intent();
                ListItemDetails.this.setResult(901, resultData);
                ListItemDetails.this.finish();
                ListItemDetails.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }
        });
        this.moveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Made unclickable so a second tap cannot open another move popup.
                v.setClickable(false);
                ListItemDetails.this.openMovePopup();
            }
        });
        this.doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ListItemDetails.this.saveAndExit();
            }
        });
    }

    /**
     * Marks pantry lists by the icon key "pantry", then wires the search views, the name field and
     * the remaining controls, in that order. When addItem is set it shows the snackbar, focuses
     * the search box and sets soft input mode 4.
     */
    private void initViews(boolean addItem) {
        String pageName = this.listItem.getList().getIconKey();
        this.isPantry = Boolean.valueOf(false);
        if (pageName.equals("pantry")) {
            this.isPantry = Boolean.valueOf(true);
        }
        setupSearchViews();
        this.listItemHeaderLayout = (RelativeLayout) findViewById(R.id.listItemHeaderLayout);
        this.backgroundScroll = (ScrollView) findViewById(R.id.backgroundScroll);
        this.listItemNameText = (EditText) findViewById(R.id.listItemNameText);
        this.listItemNameText.setOnFocusChangeListener(this);
        this.listItemNameText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            // Clearing the name marks it invalid with a "required" error; afterTextChanged
            // restores validity and enables Done as soon as text is present.
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (charSequence.length() == 0) {
                    ListItemDetails.this.listItemNameText.setError("required");
                    ListItemDetails.this.nameValid = false;
                }
            }

            public void afterTextChanged(Editable editable) {
                if (editable.length() <= 0) {
                    ListItemDetails.this.listItemNameText.setError("required");
                    ListItemDetails.this.nameValid = false;
                    return;
                }
                ListItemDetails.this.enableDoneButton();
                String text = editable.toString().trim();
                ListItemDetails.this.nameValid = true;
            }
        });
        bindItemViews();
        if (addItem) {
            notifyItemSaved(false);
            this.listItemSearchBox.requestFocus();
            getWindow().setSoftInputMode(4);
        }
    }

    /**
     * Applies the current item's pending status change, then scans the freshly reset list items
     * for a case-insensitive name match. If matches exist, the last one whose status is not
     * ALIAS_DEFAULT is set back to ALIAS_DEFAULT and the fields are refilled; if all matches are
     * ALIAS_DEFAULT a toast reports the duplicate. With no match a new item is created in the
     * list's default category, saved, and becomes the screen's item.
     */
    protected void addNewItemByName(String name, String keyText) {
        applyStatusChange();
        this.isSearching = false;
        this.buttonsLayout.setVisibility(View.VISIBLE);
        ListItem added = null;
        LBList ll = this.listItem.getList();
        ll.resetItems();
        List<ListItem> existingItems = ll.getItems();
        ListItem addedItem = null;
        boolean doesExist = false;
        for (ListItem item : existingItems) {
            if (item.getName().equalsIgnoreCase(name)) {
                doesExist = true;
                if (item.getStatus() != LBConstants.ALIAS_DEFAULT) {
                    addedItem = item;
                }
            }
        }
        // Example: typing "Milk" when the list holds "milk" at ALIAS_DEFAULT only shows the toast;
        // if "milk" had another status, it is reset to ALIAS_DEFAULT while the screen keeps its
        // current item.
        if (doesExist) {
            if (addedItem == null) {
                Toast errorToast = Toast.makeText(this, "The item " + name + " already exists", Toast.LENGTH_LONG);
                errorToast.setGravity(Gravity.TOP, 0, 40);
                errorToast.show();
                return;
            }
            added = addedItem;
            this.dataManager3.setItemStatus(added, LBConstants.ALIAS_DEFAULT);
            populateFields();
            return;
        }
        added = this.dataManager3.createItem(name, ll, "list_details_view", keyText);
        added.setCategory(ll.getDefaultCat());
        this.dataManager3.setItemPlacementAndUnit(added, ll);
        this.dataManager3.saveItem(added);
        this.listItem = added;
        populateFields();
        this.listItemSearchBox.setText("");
        notifyItemSaved(true);
    }

    /**
     * Schedules the next banner through AdBannerManager before sliding the frame away.
     */
    protected void closeSponsorAd() {
        AdBannerManager.scheduleBigBanner();
        setSponsorAdVisible(false);
    }

    /**
     * New items are flagged with the network manager along with the timeout flag, and all field
     * changes are saved before the name check. With a valid name the screen closes; otherwise it
     * scrolls with code 33 and shows the "required" error.
     */
    protected void saveAndExit() {
        if (this.isNewItem) {
            ListBliss.getLBApplication().getNetworkManager().flagItem(this.listItem, this.hasTimedOut);
        }
        saveItemChanges();
        if (this.nameValid) {
            goBackToList();
            return;
        }
        this.backgroundScroll.fullScroll(33);
        this.listItemNameText.setError("required");
    }

    /**
     * Every exit path in this class ends here: it applies the pending status change, optionally
     * syncs, returns result code 901 and slides the screen out.
     */
    protected void goBackToList() {
        Log.d("CATEGORY", "goBackToList");
        applyStatusChange();
        if (this.shouldSyncOnExit) {
            ListBliss.getLBApplication().getNetworkManager().syncNow();
        }
        setResult(901, new Intent());
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    /**
     * Sets popupType to 0 so that the onResume after the move popup closes this screen.
     */
    protected void openMovePopup() {
        this.popupType = 0;
        Intent intent = new Intent(this, PopUpActivity.class);
        intent.putExtra("POPUP_TYPE", 0);
        intent.putExtra("itemUuids", new String[]{this.listItem.getUuid()});
        intent.putExtra("view", "list_details_view");
        startActivityChecked(this, intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Runs only after an edit armed statusChanged: ALIAS_FOUR becomes ALIAS_DEFAULT, ALIAS_FIVE
     * becomes ALIAS_THREE, and other statuses stay. The flag is cleared in every case, so repeated
     * calls act once per batch of edits.
     */
    protected void applyStatusChange() {
        Integer newStatus;
        if (statusChanged) {
            this.listItem.getStatus();
            if (this.listItem.getStatus() == LBConstants.ALIAS_FOUR) {
                newStatus = LBConstants.ALIAS_DEFAULT;
                this.dataManager3.setItemStatus(this.listItem, newStatus);
            } else if (this.listItem.getStatus() == LBConstants.ALIAS_FIVE) {
                newStatus = LBConstants.ALIAS_THREE;
                this.dataManager3.setItemStatus(this.listItem, newStatus);
            }
            this.statusChanged = false;
        }
    }

    /**
     * The request code is not checked; result code 19 with a "categoryChanged" extra stores both
     * category names, and any other result only clears selectedCategory, keeping names stored
     * earlier.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 19 && data != null && data.getStringExtra("categoryChanged") != null) {
            this.changedCategoryName = data.getStringExtra("categoryChanged");
            this.fallbackCategoryName = data.getStringExtra("fallbackCategory");
        } else {
            this.selectedCategory = null;
        }
    }

    /**
     * Applies a pending fallback category first. Back is ignored while the name is invalid;
     * otherwise the top entry of fragmentStack is popped and handled, and mainFrame is hidden once
     * the last entry goes.
     */
    public void onBackPressed() {
        if (this.fallbackCategoryName != null) {
            updateCategory(this.changedCategoryName, this.fallbackCategoryName);
        }
        if (this.nameValid) {
            super.onBackPressed();
            int size = fragmentStack.size();
            if (size > 0) {
                int index = size - 1;
                String s = (String) fragmentStack.get(index);
                handleReturnedTarget(s);
                if (index == 0) {
                    this.mainFrame.setVisibility(View.GONE);
                }
                fragmentStack.remove(index);
            } else {
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }
        }
    }

    /**
     * The page name is set before super.onCreate. Presence of "newItem_flag" marks a new item and
     * its value says whether the name is unknown; if the JSON item cannot be parsed, the stack
     * trace is printed and initViews is skipped.
     */
    protected void onCreate(Bundle savedInstanceState) {
        setPageName("LIST_ITEM_DETAILS_PAGE");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_item_details);
        this.popupType = -1;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            boolean addNewItem = extras.getBoolean("addItem_flag");
            if (extras.containsKey("newItem_flag")) {
                this.isNewItem = true;
                this.isNewItemNameUnknown = extras.getBoolean("newItem_flag");
                if (this.isNewItemNameUnknown) {
                    this.hasTimedOut = extras.getBoolean("timeout");
                }
            } else {
                this.isNewItem = false;
            }
            this.categoryId = extras.getString("catId");
            try {
                this.listItem = LBJSONUtil.listItemFromJson(new JSONObject(extras.getString("listItemJsonString")));
                initViews(addNewItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Losing focus commits that field's value to listItem and queues a modification only when it
     * differs; gaining focus on any view calls enableDoneButton, and the search box also opens the
     * overlay and hides the action buttons.
     */
    public void onFocusChange(View view, boolean hasFocus) {
        String quantityValue;
        if (!hasFocus) {
            String costText;
            Float costValue;
            if (view.equals(this.quantityText)) {
                this.isEditingField = false;
                if (this.quantityText.getText().length() > 0 && !this.quantityText.getText().toString().equals(".")) {
                    // Float.equals compares values, so a stored null quantity always counts as
                    // different and the item is updated.
                    Float quantity = Float.valueOf(this.quantityText.getText().toString().replace(",", "."));
                    if (!quantity.equals(this.listItem.getQuantity())) {
                        this.listItem.setQuantity(quantity);
                        this.dataManager3.updateItemWithChanges(this.listItem,false,true);
                    }
                }
            } else if (view.equals(this.pricePerText)) {
                this.isEditingField = false;
                costText = this.pricePerText.getText().toString();
                if (costText.length() > 0 && !costText.equals(".")) {
                    // Example: "2,5" parses to 2.5 and is shown back as "2.50" before the cost
                    // modification is queued.
                    costValue = Float.valueOf(costText.replace(",", "."));
                    quantityValue = String.format("%.2f", new Object[]{costValue});
                    if (!costValue.equals(this.listItem.getCost())) {
                        this.pricePerText.setText(quantityValue);
                        this.listItem.setCost(costValue);
                        this.dataManager3.queueModification("ListItem", "cost", this.listItem.getUuid());
                    }
                }
            } else if (view.equals(this.notesEdit)) {
                this.isEditingField = false;
                String costText2 = "";
                // An empty notes field is compared and stored as "", so a stored null counts as a
                // change.
                if (this.notesEdit.getText().length() > 0) {
                    costText2 = this.notesEdit.getText().toString();
                }
                if (!costText2.equals(this.listItem.getNotes())) {
                    this.listItem.setNotes(costText2);
                    this.dataManager3.queueModification("ListItem", "notes", this.listItem.getUuid());
                }
            } else if (view.equals(this.doneButton)) {
            } else {
                if (view.equals(this.listItemSearchBox)) {
                    this.isEditingField = false;
                    this.isSearching = false;
                    this.buttonsLayout.setVisibility(View.VISIBLE);
                    this.searchView.setVisibility(View.GONE);
                } else if (view.equals(this.listItemNameText)) {
                    this.isEditingField = false;
                    // The trimmed name is compared with the stored one; an empty name is stored
                    // here as well.
                    costText = this.listItemNameText.getText().toString().trim();
                    if (!costText.equals(this.listItem.getName())) {
                        this.listItem.setName(costText);
                        this.dataManager3.queueModification("ListItem", "name", this.listItem.getUuid());
                    }
                }
            }
        } else {
            enableDoneButton();
            if (view.equals(this.pricePerText)) {
                this.isEditingField = true;
            } else if (view.equals(this.quantityText)) {
                this.isEditingField = true;
            } else if (view.equals(this.notesEdit)) {
                this.isEditingField = true;
            } else if (view.equals(this.doneButton)) {

			} else {
                if (view.equals(this.listItemSearchBox)) {
                    this.isEditingField = true;
                    this.isSearching = true;
                    this.listItemSearchBox.setError(null);
                    if (this.isSearching) {
                        this.buttonsLayout.setVisibility(View.GONE);
                    }
                    this.searchView.setVisibility(View.VISIBLE);
                } else if (view.equals(this.listItemNameText)) {
                    this.isEditingField = true;
                }
            }
        }
    }

    /**
     * Sets wasPaused for the reload in onResume, destroys any banner view and hides the sponsor
     * frame.
     */
    protected void onPause() {
        super.onPause();
        this.wasPaused = true;
        if (bannerView != null)
            bannerView.destroy();
        sponsorFrameBody.setVisibility(View.GONE);
    }


    /**
     * Returning from the move popup (popupType 0) closes the screen. After a pause the item is
     * reloaded by uuid so that changes made in popups appear before the fields are refilled.
     */
    protected void onResume() {
        super.onResume();
        if (this.popupType == 0) {
            goBackToList();
        }
        if (this.wasPaused) {
            this.wasPaused = false;
            this.listItem = this.dataManager3.findItemByUuid(this.listItem.getUuid());
            populateFields();
        } else {
            populateFields();
        }
        setupSponsorAd();
    }

    /**
     * The flag is not used; only the snackbar is shown.
     */
    protected void notifyItemSaved(boolean deactivateButtons) {
        showSavedSnackbar();
    }

    // Logs the call and starts the activity only when an intent is given
    public static void startActivityChecked(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    // Logs the call and starts the activity for a result only when an intent is given
    public static void startActivityForResultChecked(ComponentActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        // The result comes back through onActivityResult with the given request code; the category
        // button passes 1.
        activity.startActivityForResult(intent, requestCode);
    }
}
