/*
 * Renders a mixed search list in a RecyclerView, where each SearchItem's integer type picks the
 * row: types 1–3 are headers, 4–6 are clickable results and 7 is an empty-state row.
 * getItemViewType returns that type, so onCreateViewHolder and onBindViewHolder agree on the
 * holder class. Clicks are forwarded to the SearchAdapterListener. setSearchQuery should be called
 * before a no-results row is shown so that the message quotes the current query.
 */
package com.nortafen.listbliss.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.nortafen.listbliss.util.SearchItem
import shopping.list.grocery.recipes.coupons.R

/**
 * The adapter keeps the caller's list itself, so after changing it the caller must notify the
 * adapter for the rows to update.
 */
class ListAndItemSearchAdapter(
    private val dataSet: ArrayList<SearchItem>,
    private val searchAdapterListener: SearchAdapterListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This stays null until setSearchQuery is called, and the string template would then show null
     * inside the quotes.
     */
    private var searchQuery: String? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val searchTitle: TextView = view.findViewById(R.id.searchTitle)
        val searchSubtitle: TextView = view.findViewById(R.id.searchSubtitle)
        val itemLayout: ConstraintLayout = view.findViewById(R.id.itemLayout)
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val headerTitle: TextView = view.findViewById(R.id.header_title)
        val clearButton: TextView = view.findViewById(R.id.clear_button)
    }

    class NoResultViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val noResultsText: TextView = view.findViewById(R.id.no_results_text)
    }

    fun setSearchQuery(search: String){
        searchQuery = search
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Types 1–3 share the header layout and 4–6 share the search row layout, so a new type has
        // to be handled both here and in onBindViewHolder.
        return when (viewType) {
            // Header types
            1, 2, 3 -> HeaderViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_header, parent, false)
            )

            // Search result types
            4, 5, 6 -> ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_search, parent, false)
            )

            // No results
            7 -> NoResultViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.search_no_results_layout, parent, false)
            )

            else -> ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_header, parent, false)
            )
        }

    }

    override fun getItemViewType(position: Int): Int {
        return dataSet[position].type
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (dataSet[position].type) {
            1, 2 -> {
                holder as HeaderViewHolder
                holder.headerTitle.text = dataSet[position].title
                // The button is hidden explicitly because a recycled header holder may come from a
                // type 3 row where it was shown.
                holder.clearButton.visibility = View.GONE
            }

            // Recent searches header shows the clear button
            3 -> {
                holder as HeaderViewHolder
                holder.headerTitle.text = dataSet[position].title
                holder.clearButton.visibility = View.VISIBLE
                // The listener is set again on every bind, so a recycled holder does not keep the
                // callback from an earlier row.
                holder.clearButton.setOnClickListener {
                    searchAdapterListener.onClearRecentSearches()
                }
            }

            4, 5, 6 -> {
                holder as ViewHolder
                holder.searchTitle.text = dataSet[position].title
                holder.searchSubtitle.text = dataSet[position].subtitle
                holder.itemLayout.setOnClickListener {
                    // The lambda captures the position from bind time and looks up the item in
                    // dataSet only when the row is tapped.
                    searchAdapterListener.onSearchItemSelected(dataSet[position])
                }
            }

            7 -> {
                holder as NoResultViewHolder
                // The first row decides the message. If the list starts with the recent-searches
                // header (type 3), the text is for recent searches. Otherwise it quotes the query,
                // so "milk" gives: No matches found for "milk".
                if(dataSet[0].type == 3){
                    holder.noResultsText.text = "No recent searches."
                } else {
                    holder.noResultsText.text = "No matches found for \"$searchQuery\"."
                }
            }
        }
    }

    // Return the size of the dataset
    override fun getItemCount() = dataSet.size

}
