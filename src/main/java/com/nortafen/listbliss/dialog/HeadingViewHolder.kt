/*
 * Holds a heading row for the list selector and looks up its header TextView once, when the holder
 * is built.
 */
package com.nortafen.listbliss.dialog

import android.view.View
import android.widget.TextView

import shopping.list.grocery.recipes.coupons.R

class HeadingViewHolder(headingView: View): ListSelectorViewHolder(headingView) {
    val headerText = itemView.findViewById<TextView>(
        R.id.headerNameTextview
    )
}
