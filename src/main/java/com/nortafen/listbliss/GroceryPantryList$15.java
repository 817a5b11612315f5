/*
 * TimerTask that, when its timer fires, opens the tutorial screen of the GroceryPantryList it was
 * built with.
 */
package com.nortafen.listbliss;

import java.util.TimerTask;

class GroceryPantryList$15 extends TimerTask {
    GroceryPantryList activity;

    GroceryPantryList$15(GroceryPantryList groceryPantryList) {
        this.activity = groceryPantryList;
    }

    @Override
    public void run() {
        GroceryPantryList.openTutorialDeferred(this.activity);
    }
}
