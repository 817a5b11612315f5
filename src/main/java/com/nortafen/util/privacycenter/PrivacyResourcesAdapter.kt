package com.nortafen.util.privacycenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.nortafen.util.R

/**
 * Adapter for the Privacy Resources RecyclerView list
 *
 * @param privacyResources the array of data responsible for fetching titles and resources for the list
 * @param onResourceClickListener gets triggered when a resource is clicked
 */
class PrivacyResourcesAdapter(
    private val privacyResources: Array<PrivacyResource>,
    private val onResourceClickListener: (PrivacyResource) -> Unit
) :
    RecyclerView.Adapter<PrivacyResourcesAdapter.ViewHolder>() {

    /**
     * Triggered when each item in the RecyclerView is bound or re-bound
     *
     * @param holder the ViewHolder for this item
     * @param position the position this item exists on
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.titleView.text = privacyResources[position].title
        // A recycled holder keeps the listener from the item it showed before, so each bind
        // replaces it. The position is captured now and looked up again in the array when the
        // click happens.
        holder.itemLayout.setOnClickListener { view ->
            onResourceClicked(position, view)
        }
    }

    /**
     * Called when a resource is clicked
     *
     * @param position the position of the resource that was clicked
     * @param view the view that was clicked
     */
    private fun onResourceClicked(position: Int, view: View) {
        // The clicked view is not passed on. The listener receives only the PrivacyResource at
        // that position.
        onResourceClickListener(privacyResources[position])
    }

    /**
     * Returns the amount of items in this adapter
     *
     * @return the amount of items in this adapter
     */
    override fun getItemCount(): Int {
        // The count is fixed for the adapter's lifetime because an array cannot grow or shrink.
        return privacyResources.size
    }

    /**
     * Creates a new ViewHolder for this adapter
     *
     * @param parent the parent ViewGroup this ViewHolder will be added to
     * @param viewType the type of view this ViewHolder will be used for
     * @return a new instance of a ViewHolder for this adapter
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.privacy_resources_item,
                parent,
                false
            )
        )

    /**
     * ViewHolder used by this adapter, designed for individual resources
     *
     * @param view the view for this ViewHolder
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // Both views are looked up once, when the holder is created. Each bind then reuses them
        // without searching the layout again.
        val titleView: TextView = view.findViewById(R.id.privacyResourcesItemTitle)
        val itemLayout: ConstraintLayout = view.findViewById(R.id.privacyResourcesItemLayout)
    }
}
