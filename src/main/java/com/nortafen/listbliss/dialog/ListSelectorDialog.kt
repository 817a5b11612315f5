/*
 * Builds and shows a modal dialog for choosing which list an item goes into. showCustomList sorts
 * the given lists into grocery and pantry groups. It then flattens them into one sequence, where
 * each group's heading string comes before that group's lists, and hands the sequence to a
 * ListSelectorAdapter inside a Material alert dialog. Both a row click and the negative button
 * dismiss the dialog before they call the caller's SelectListListener.
 */
package com.nortafen.listbliss.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.nortafen.listbliss.daodatamodel.LBList

import shopping.list.grocery.recipes.coupons.R

import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ListSelectorDialog {
    companion object {
        @SuppressLint("InflateParams")
        fun showCustomList(activity: Activity, itemName: String, lists:List<LBList>, selectListListener: SelectListListener) {
            val groceryLists = ArrayList<LBList>()
            val pantryLists = ArrayList<LBList>()
            val combined = ArrayList<Any>()
            // logic to group grocery and pantry
            for (list in lists) {
                // Only an iconKey equal to "grocery" puts a list in the grocery group; every other
                // value counts as pantry.
                if (list.iconKey == "grocery") {
                    groceryLists.add(list)
                } else {
                    pantryLists.add(list)
                }
            }
            // A heading is added only when its group has lists, so with no pantry lists the
            // sequence is "Grocery Lists" followed by the grocery lists alone.
            if (groceryLists.size > 0) {
                combined.add("Grocery Lists")
                for (list in groceryLists) {
                    combined.add(list)
                }
            }
            if (pantryLists.size > 0) {
                combined.add("Pantry Lists")
                for (list in pantryLists) {
                    combined.add(list)
                }
            }
            // inflate view
            val inflater = LayoutInflater.from(activity);
            // A null parent is needed because setView attaches this view to the dialog later; this
            // is the case the InflateParams suppression covers.
            val view = inflater.inflate(R.layout.dialog_custom_select_list, null, false)
            val listSelectorRecyclerView = view.findViewById<RecyclerView>(R.id.selectListRecyclerView)
            listSelectorRecyclerView.layoutManager = LinearLayoutManager(activity)
            // create alert dialog
            val dialog = MaterialAlertDialogBuilder(activity).setTitle(activity.resources.getString(R.string.add_item_title, itemName)).setCancelable(false).setView(view)
                .setNegativeButton(R.string.add_item_negative_button) { dialog, _ ->
                        dialog.dismiss()
                        // setCancelable(false) blocks dismissal by the back key and by touching
                        // outside, so this button is how the user closes without choosing, and the
                        // caller still learns of it through onDismiss.
                        selectListListener.onDismiss()
                }.create()
            // create and set adapter
            val listSelectorAdapter = ListSelectorAdapter(object : SelectListListener {
                // Wraps the caller's listener so the dialog closes before the selected list is
                // passed on.
                override fun onListSelected(list: LBList?, itemName: String) {
                    dialog.dismiss()
                    selectListListener.onListSelected(list, itemName)
                }

                override fun onDismiss() {
                    dialog.dismiss()
                    selectListListener.onDismiss()
                }

            }, itemName)
            listSelectorAdapter.submitList(combined)
            listSelectorRecyclerView.adapter = listSelectorAdapter
            //show dialog
            dialog.show()
        }
    }
}
