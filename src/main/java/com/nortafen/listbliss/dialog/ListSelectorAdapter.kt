/*
 * Shows LBList rows and String headings together in one RecyclerView. getItemViewType gives each
 * element type 0 if it is an LBList and 1 otherwise. onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder casts both the holder and the element back by the same type.
 * Clicking a list row passes that LBList, with the itemName given at construction, to
 * selectListener.
 */
package com.nortafen.listbliss.dialog

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import com.nortafen.listbliss.daodatamodel.LBList

import shopping.list.grocery.recipes.coupons.R

class ListSelectorAdapter(private val selectListener:SelectListListener, private val itemName: String) : ListAdapter<Any, ListSelectorViewHolder>(ListDiffCallback) {
    override fun onBindViewHolder(holder: ListSelectorViewHolder, position: Int) {
        val element = currentList[position]
        // The holder must be the class that onCreateViewHolder built for this type, or the casts
        // below throw ClassCastException.
        when (getItemViewType(position)) {
            0 -> {
                val itemViewHolder = holder as ListItemViewHolder
                val view = itemViewHolder.listNameTextView
                view.text = (element as LBList).name
                // The listener is set again on every bind, so a recycled row reports the list it
                // now shows.
                itemViewHolder.itemLayout.setOnClickListener { selectListener.onListSelected(element, itemName) }
            }
            1 -> {
                val headerViewHolder = holder as HeadingViewHolder
                val view = headerViewHolder.headerText
                view.text = element as String
            }
        }
    }
    override fun getItemCount(): Int {
        return currentList.size
    }
    /**
     * Only LBList and String elements are supported, because anything that is not an LBList gets
     * type 1 and is cast to String when bound.
     */
    override fun getItemViewType(index: Int): Int {
        val element = currentList[index]
        return if (element is LBList) 0 else 1
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListSelectorViewHolder {
            return when (viewType) {
                0 -> {
                    val listItemView =
                        LayoutInflater.from(parent.context).inflate(R.layout.item_list_selector, parent, false)
                    ListItemViewHolder(listItemView)
                }
                else -> {
                    val headingView =
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.header_list_selector, parent, false)
                    HeadingViewHolder(headingView)
                }
            }
    }
    /**
     * Lists match by id and headings match by text; a list never matches a heading.
     */
    object ListDiffCallback : DiffUtil.ItemCallback<Any>() {
        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
            return if (oldItem is LBList && newItem is LBList) {
                oldItem.id == newItem.id
            } else if (oldItem is String && newItem is String) {
                oldItem == newItem
            } else {
                false
            }
        }
        /**
         * Contents are compared by id only, the same test as areItemsTheSame, so two lists with
         * equal ids count as unchanged.
         */
        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
            return if (oldItem is LBList && newItem is LBList) {
                (oldItem.id == newItem.id)
            } else if (oldItem is String && newItem is String) {
                oldItem == newItem
            } else {
                false
            }
        }
    }
}
