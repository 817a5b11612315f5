/*
 * Builds autocomplete suggestions for typed text and turns a chosen suggestion into a list item.
 * updateSuggestions fills the shared mSuggestions list with known item names that contain the
 * text, ordered by where the match falls. It then splices in names found through keyword prefixes,
 * at an offset taken from the settings. selectSuggestion reads that same list by position, so it
 * must follow the updateSuggestions call whose results were offered. A picked name already on the
 * list is reactivated or ignored; otherwise a new item is built from its JSON, given a category,
 * placed, moved onto the list and saved.
 */
package com.nortafen.listbliss.util;

import android.util.Log;

import com.nortafen.listbliss.daodatamodel.LBList;
import com.nortafen.listbliss.daodatamodel.ListItem;
import com.nortafen.listbliss.datamodel.AutoCompleteItem;
import com.nortafen.listbliss.datamodel.DataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoCompleteHelper {
    private DataManager mDataManager;
    private HashMap mListItemJson;
    private String mQuery;
    /**
     * Snapshot of the item-name keys, copied in the constructor; names added to the data manager
     * later are not searched by this instance.
     */
    private ArrayList mAllNames;
    /**
     * Current suggestions, rebuilt by updateSuggestions and indexed by selectSuggestion;
     * getSuggestions hands out this same list.
     */
    private ArrayList mSuggestions = new ArrayList<String>();
    /**
     * Keyword entries, each a JSONObject with name, keywords and order fields; the keyword sort
     * looks them up by lowercased name.
     */
    private HashMap mAutoCompleteJson;

    public AutoCompleteHelper(DataManager dataManager, String query) {
        mListItemJson = dataManager.getAutoCompleteItems();
        mAutoCompleteJson = dataManager.getSuggestedSearchItems();
        mAllNames = new ArrayList(mListItemJson.keySet());
        this.mDataManager = dataManager;
        mQuery = query;
    }

    /**
     * Splits the lowercased text on whitespace and collects the name of each entry that has any
     * keyword starting with any word; the labelled continue adds each entry at most once. An empty
     * text gives one empty word, which every keyword starts with, so every entry that has a
     * keyword matches. A JSON error stops the scan and returns the names gathered so far,
     * unsorted.
     */
    private ArrayList findKeywordMatches(String test) {
        ArrayList matchedNames = new ArrayList();
        try {
            test = test.toLowerCase();
            String[] words = test.split("\\s+");
            matchLoop: for (Object value : mAutoCompleteJson.values()) {
                JSONObject json = (JSONObject) value;
                JSONArray keywords = json.getJSONArray("keywords");
                for (String word : words) {
                    for (int i = 0, size = keywords.length(); i < size; i++) {
                        String keyword = keywords.getString(i).toLowerCase();
                        String name = json.getString("name");
                        if (keyword.startsWith(word)) {
                            matchedNames.add(0, name);
                            continue matchLoop;
                        }
                    }
                }
            }
            Collections.sort(matchedNames, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    int orderLhs = 0, orderRhs = 0;
                    JSONObject itemLhs = (JSONObject) mAutoCompleteJson.get(lhs
                            .toLowerCase());
                    JSONObject itemRhs = (JSONObject) mAutoCompleteJson.get(rhs
                            .toLowerCase());

                    // Names with no entry, or with no readable order, compare as equal and keep
                    // their relative place.
                    if (itemLhs == null || itemRhs == null) {
                        return 0;
                    }
                    try {
                        orderLhs = itemLhs.getInt("order");
                        orderRhs = itemRhs.getInt("order");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return 0;
                    }
                    // Subtraction sorts ascending, e.g. orders 2 and 5 give -3, so the order-2
                    // name comes first.
                    int diff = orderLhs - orderRhs;
                    return diff;
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return matchedNames;
    }

    /**
     * position indexes the list from the last updateSuggestions call. Returns the reactivated or
     * newly created item, or null when the name is already present in the default state or its
     * JSON cannot be read.
     */
    public ListItem selectSuggestion(LBList list, int position) {
        String name = (String) mSuggestions.get(position);

        /**
         * first handle the case where the name is already in the list:
         * an item that is not in the default state is restored, otherwise
         * drop out
         */
        list.resetItems();
        for (ListItem item : (List<ListItem>) list.getItems()) {
            // Names are compared without regard to case, so an existing item blocks a duplicate
            // even if its case differs.
            if (item.getName().equalsIgnoreCase(name)) {
                if (item.getStatus() != LBConstants.ITEM_STATE_DEFAULT) {
                    mDataManager.setItemStatus(item,
                            LBConstants.ITEM_STATE_DEFAULT);
                    return item;
                }
                return null;
            }
        }
        // if we get this far the name does not exist in this list

        //
        // so first we create an item for the suggestion name
        //
        // look this up in the item name mappings
        JSONObject itemJSON = (JSONObject) getListItemJson(name);

        try {
            AutoCompleteItem item = LBJSONUtil
                    .autoCompleteItemFromJson(itemJSON);
            ListItem nuItem = item.getItem();
            // assign the item to this list
            nuItem.setListUuid(list.getShareCode());
            nuItem.setPlayerUuid(mDataManager.getPlayer().getUuid());
            String categoryName = null;
            boolean isOther = true;
            // The default category is created here so it exists before the item may be assigned to
            // it.
            if (list.getDefaultCat() == null) {
                // make sure the list has a default category
                mDataManager.addOtherCategory(list);
            }
            // The text is trimmed and compared case-insensitively, so " other " also maps to the
            // default category; no text at all does too.
            if (item.getText() != null) {
                categoryName = item.getText().trim();
                isOther = categoryName.toLowerCase().contentEquals(
                        "Other".toLowerCase());
            }
            if (isOther) {
                nuItem.setCategory(list.getDefaultCat());
            } else {
                nuItem.setCategory(mDataManager.findOrCreateCategory(list,
                        categoryName));
            }

            // set the placement and unit

            mDataManager
                    .setItemPlacementAndUnit(nuItem,
                            list);
            // then this item is complete so move it to the list
            nuItem = mDataManager.moveItemToList(nuItem,
                    list,mQuery, "suggested_search");
            mDataManager.saveItem(nuItem);
            LBJSONUtil.listItemToJson(nuItem, true);

            return nuItem;
        } catch (JSONException jsonErr) {
            jsonErr.printStackTrace();
        }
        return null;
    }

    public void clearSuggestions() {
        mSuggestions.clear();
    }

    /**
     * Lookup is by lowercased name, and every call logs the whole map at INFO level.
     */
    public Object getListItemJson(String nameKey) {
        JSONObject json = (JSONObject) mListItemJson
                .get(nameKey.toLowerCase());
        LBUtil.logMessage(Log.INFO, "list item json " + mListItemJson);
        return json;
    }

    public ArrayList getSuggestions() {
        return mSuggestions;
    }

    public ArrayList updateSuggestions ( final String test ) {
        //
        // clear the old suggestions and update the search items
        //
        clearSuggestions();
        //
        // now search for the test within all the names
        //
        int len = test.length();
        for (int name = 0; name < mAllNames.size(); name++) {
            String text = ((String) mAllNames.get(name)).toLowerCase();
            if (len <= text.length() && text.contains(test) ) {
                mSuggestions.add(((String) mAllNames.get(name)));
            }
        }
        // sort by the position of the match, then alphabetically
        Collections.sort(mSuggestions, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                int lhsix = lhs.toLowerCase().indexOf(test);
                int rhsix = rhs.toLowerCase().indexOf(test);
                if ( lhsix == rhsix ) {
                    return lhs.compareTo(rhs);
                }
                else {
                    return lhsix-rhsix;
                }

            }
        });

        // now do a lookup based on keywords as well.
        ArrayList matchedKeywords = findKeywordMatches(test);
        // Keyword names arrive ascending by order; reversed to C,B,A and each inserted at the same
        // offset, they end up reading A,B,C from that offset.
        Collections.reverse(matchedKeywords);
        for (Object keywordMatche : matchedKeywords) {
            String match = (String) keywordMatche;
            // Every copy left by the substring search is removed first, so each keyword name
            // appears once, at the offset.
            if (mSuggestions.contains(match)) {
                while (mSuggestions.lastIndexOf(match) != -1) {
                    mSuggestions.remove(mSuggestions.lastIndexOf(match));
                }
            }
            int postion = mDataManager.getSettings().getSuggested_search_insert_offset();
            // Clamps the configured offset to the current size so add stays in range; an offset of
            // 3 on a one-element list inserts at index 1.
            while (postion > mSuggestions.size()) {
                postion--;
            }
            mSuggestions.add(postion, match);
        }

        return mSuggestions;
    }
}
