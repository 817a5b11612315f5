/*
 * Lists the other active lists and moves this fragment's items to the one the user taps, then goes
 * back. currentList, items and dataManager are not assigned here, so the creating code must set
 * them before onCreateView runs. For each item, moveItemsToList sets the list uuid, unit, quantity
 * and category to fit the target and collects one Modifications record per changed column. It then
 * saves the items, both lists and any moved or copied category before committing.
 */
package com.nortafen.listbliss.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.nortafen.listbliss.app.ListBliss;
import com.nortafen.listbliss.daodatamodel.Category;
import com.nortafen.listbliss.daodatamodel.LBList;
import com.nortafen.listbliss.daodatamodel.ListItem;
import com.nortafen.listbliss.daodatamodel.Modifications;
import com.nortafen.listbliss.datamodel.DataManager;
import com.nortafen.listbliss.datamodel.GroceryListAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import shopping.list.grocery.recipes.coupons.R;

public class SendToListFragment extends LBFragment {
    GroceryListAdapter listAdapter;
    LBList currentList;
    List items;
    DataManager dataManager;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.send_to_list_fragment, container, false);
        // A click listener on the root makes it clickable, so taps on the background are consumed
        // instead of reaching views below.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ImageView closeButton = (ImageView) v.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                r().onBackPressed();

            }
        });
        ListView listView = (ListView) v.findViewById(R.id.groceryList);
        listView.setDividerHeight(0);
        final ArrayList<LBList> activeLists = (ArrayList<LBList>)dataManager.getAllActiveLists();
        // Removes the source list so items cannot be sent back to where they came from. The
        // removal relies on LBList equality.
        activeLists.remove(currentList);
        listAdapter = new GroceryListAdapter(r(),R.id.groceryListItemName,activeLists);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes activeLists directly because the adapter was built on that
                // same list. Back navigation happens even when the entry is null.
                LBList list = activeLists.get(position);
                if(list != null) {
                    moveItemsToList(list);
                }

                r().onBackPressed();
            }
        });
        return v;
    }

    /**
     * Does nothing when currentList is null; otherwise the source list is marked modified and
     * dirty before any item moves.
     */
    protected void moveItemsToList(LBList list) {
        if (currentList != null) {
            currentList.setModified(new Date());
            currentList.setDirty(true);
            List<Modifications> mods = new ArrayList<>();
            for(ListItem item: (List<ListItem>)items) {
                item.setListUuid(list.getUuid());
                // Read once per item, so every record for one item carries the same online flag as
                // its last argument.
                boolean clear_modifications = ListBliss.getLBApplication().getNetworkManager().isOnline();
                mods.add(new Modifications(null, "ListItem", "list_uuid", item.getUuid(), clear_modifications));
                // Pantry target: unit becomes % and quantity 100. Other targets: a null unit
                // becomes of them, and a % unit in any case becomes of them with quantity 1. Any
                // other unit is kept but still recorded. For example, 40 % moved to a non-pantry
                // list ends as 1 of them.
                if("pantry".equals(list.getType())) {
                    item.setUnit("%");
                    item.setQuantity(100.0f);
                    mods.add(new Modifications(null, "ListItem", "unit", item.getUuid(), clear_modifications));
                    mods.add(new Modifications(null, "ListItem", "quantity", item.getUuid(), clear_modifications));
                } else {
                    String units = item.getUnit();
                    if (units == null) {
                        item.setUnit("of them");
                        mods.add(new Modifications(null, "ListItem", "unit", item.getUuid(), clear_modifications));
                    } else if (units.equalsIgnoreCase("%")) {
                        item.setUnit("of them");
                        item.setQuantity(1.0f);
                        mods.add(new Modifications(null, "ListItem", "unit", item.getUuid(), clear_modifications));
                        mods.add(new Modifications(null, "ListItem", "quantity", item.getUuid(), clear_modifications));
                    } else {
                        item.setUnit(units);
                        mods.add(new Modifications(null, "ListItem", "unit", item.getUuid(), clear_modifications));
                    }
                }
                item.setModified(new Date());
                item.setDirty(true);
                item.setList(list);
                // Searches the target's categories for an exact, case-sensitive match on trimmed
                // names. c2 is reset to null after each miss, so it ends null when nothing
                // matches.
                Category c1 = item.getCategory();
                String c1name = c1.getName().trim();
                Category c2 = null;
                Iterator it = list.getCategories().iterator();
                while (it.hasNext()) {
                    c2 = (Category) it.next();
                    String c2name = c2.getName().trim();
                    if (c2name.equals(c1name)) {
                        break;
                    }
                    c2 = null;
                }
                if (c2 != null) {
                    item.setCategory(c2);
                } else if(c1.getListItems().size() == 1) {
                    c1.setList(list);
                    c1.setModified(new Date());
                    dataManager.getCategoryDao().H(c1);
                } else {
                    c2 = dataManager.copyCategory(c1);
                    c2.setList(list);
                    dataManager.getCategoryDao().q(c2);
                    item.setCategory(c2);
                }
                // Runs once per moved item, not once after the loop.
                this.currentList.update();
                // The category change is recorded for every item, whichever of the three branches
                // ran.
                mods.add(new Modifications(null, "ListItem", "cat_uuid", item.getUuid(), clear_modifications));
            }
            // All items and every collected record are saved in one call. The target is then
            // marked and updated, both lists go to the list DAO, and commitChanges finishes the
            // move.
            dataManager.updateListItems(items, mods, true);
            list.setModified(new Date());
            list.setDirty(true);
            list.update();
            dataManager.getListDao().J(new LBList[]{list, this.currentList});
            dataManager.commitChanges();
        }
    }
}
