/*
 * A compound view that inflates its binding layout into itself and fills two text views from XML
 * attributes. Attribute index 1 sets numberText, with R.string.zero as the fallback, and index 0
 * sets infoText, with R.string.grocery_description as the fallback.
 */
package com.nortafen.listbliss.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import if_.styleable.StyleableIds
import databinding.RaffleNumbersViewBinding
import shopping.list.grocery.recipes.coupons.R

class RaffleNumbersView(context: Context, attributeSet: AttributeSet?) :
    ConstraintLayout(context, attributeSet) {
    private var binding: RaffleNumbersViewBinding?

    lateinit var numberText: TextView

    lateinit var infoText: TextView

    init {
        val inflater = LayoutInflater.from(context)
        // Passing true attaches the inflated layout as children of this ConstraintLayout.
        binding = RaffleNumbersViewBinding.inflate(inflater, this, true)
        numberText = binding?.numberText!!
        infoText = binding?.infoText!!
        // A view built in code with a null AttributeSet skips this block, so both texts keep
        // whatever the layout sets.
        attributeSet?.let {
            val styledAttributes = context.obtainStyledAttributes(
                it,
                StyleableIds.raffleNumbersViewAttrs,
                0,
                0
            )
            // getResourceId returns the fallback when the attribute is absent or isn't a resource
            // reference.
            val titleId =
                styledAttributes.getResourceId(
                    1,
                    R.string.zero
                )
            val updatedTitle = this.resources.getText(titleId)
            binding?.numberText!!.text = updatedTitle
            val descriptionId =
                styledAttributes.getResourceId(
                    0,
                    R.string.grocery_description
                )

            val updatedDescription = this.resources.getText(descriptionId)
            binding?.infoText!!.text = updatedDescription
            // The TypedArray has to be released once it has been read and must not be used
            // afterwards.
            styledAttributes.recycle()
        }
    }
}
