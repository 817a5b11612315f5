/*
 * Holds one selectable list row and looks up its name TextView and its ConstraintLayout once, so
 * ListSelectorAdapter can bind them each time the row is reused.
 */
package com.nortafen.listbliss.dialog

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import shopping.list.grocery.recipes.coupons.R

class ListItemViewHolder(itemView: View): ListSelectorViewHolder(itemView) {
    val listNameTextView = itemView.findViewById<TextView>(
        R.id.listNameTextview
    )
    val itemLayout = itemView.findViewById<ConstraintLayout>(
        R.id.itemListSelectorConstraintLayout
    )
}
