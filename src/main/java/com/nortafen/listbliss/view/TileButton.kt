/*
 * A compound view that inflates its binding layout into itself and sets an icon and a title from
 * XML attributes. Index 1 supplies the drawable, and index 0 supplies the title string, with
 * R.string.grocery_description as the fallback.
 */
package com.nortafen.listbliss.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import if_.styleable.StyleableIds
import databinding.TileButtonBinding
import shopping.list.grocery.recipes.coupons.R

class TileButton(context: Context, attributeSet: AttributeSet?) :
    ConstraintLayout(context, attributeSet) {
    private var binding: TileButtonBinding?

    init {
        val inflater = LayoutInflater.from(context)
        binding =  TileButtonBinding.inflate(inflater, this, true)
        attributeSet?.let {
            val styledAttributes = context.obtainStyledAttributes(
                it,
                StyleableIds.tileButtonAttrs,
                0,
                0
            )
            // This is null when the attribute is unset, and passing null to setImageDrawable
            // clears the icon.
            val icon =
                styledAttributes.getDrawable(1)
            binding?.icon!!.setImageDrawable(icon)
            val titleId =
                styledAttributes.getResourceId(
                    0,
                    R.string.grocery_description
                )
            val updatedTitle = this.resources.getText(titleId)
            binding?.title!!.text = updatedTitle
            // Releases the TypedArray; it must not be read after this call.
            styledAttributes.recycle()
        }
    }
}
