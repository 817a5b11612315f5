/*
 * Callback for choosing a list, with its id, or dismissing.
 */
package com.nortafen.listbliss.dialog;

import com.nortafen.listbliss.daodatamodel.LBList;

public interface SelectListListener {
    public void onListSelected(LBList aList, String selectedListId);
    void onDismiss();
}
