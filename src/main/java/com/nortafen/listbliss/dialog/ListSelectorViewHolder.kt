/*
 * Common base type that lets ListSelectorAdapter hold both list rows and headings.
 */
package com.nortafen.listbliss.dialog

import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class ListSelectorViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
