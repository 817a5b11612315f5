package com.nortafen.listbliss;

class GroceryPantryList$17 implements Runnable {
    GroceryPantryList activity;

    GroceryPantryList$17(GroceryPantryList groceryPantryList) {
        this.activity = groceryPantryList;
    }

    /**
     * Resets the search UI to its closed state. 8 is View.GONE and 0 is View.VISIBLE.
     */
    @Override
    public void run() {
        this.activity.searchActive = false;
        this.activity.addButton.setEnabled(true);
        this.activity.searchMenuView.setVisibility(8);
        this.activity.searchAndAdd.setVisibility(8);
        this.activity.basicListHeader.setVisibility(0);
        this.activity.quickAddButton.setEnabled(true);
    }
}
