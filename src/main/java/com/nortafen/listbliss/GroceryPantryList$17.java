/*
 * Runnable bound to one GroceryPantryList that writes straight into that activity's
 * package-visible search state and views, so it has to be run on the UI thread.
 */
package com.nortafen.listbliss;

import android.view.View;

class GroceryPantryList$17 implements Runnable {
    GroceryPantryList activity;

    GroceryPantryList$17(GroceryPantryList groceryPantryList) {
        this.activity = groceryPantryList;
    }

    /**
     * Resets the search UI to its closed state.
     */
    @Override
    public void run() {
        this.activity.searchActive = false;
        this.activity.addButton.setEnabled(true);
        this.activity.searchMenuView.setVisibility(View.GONE);
        this.activity.searchAndAdd.setVisibility(View.GONE);
        this.activity.basicListHeader.setVisibility(View.VISIBLE);
        // Quick add is re-enabled here, unlike in closeSearch, which disables it.
        this.activity.quickAddButton.setEnabled(true);
    }
}
