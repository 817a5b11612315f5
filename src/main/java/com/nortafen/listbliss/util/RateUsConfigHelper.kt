package com.nortafen.listbliss.util

import android.content.Context
import com.nortafen.util.rateus.RateUsConfig
import shopping.list.grocery.recipes.coupons.R

class RateUsConfigHelper {
    companion object {
        /**
         * Only the title is resolved to a string here, in the context's current locale. Icons,
         * backgrounds and colours go in as resource ids, so a missing title throws before create
         * is reached.
         */
        fun buildConfig(context: Context): RateUsConfig {
            val titleText = context.getString(R.string.rateus_title_text)
            return RateUsConfig.create(
                context = context,
                initialIcon = R.drawable.ic_launcher,
                initialDialogBackground = R.drawable.dialog_rate_us_background,
                titleText = titleText,
                titleTextColour = R.color.white,
                okButtonBackgroundColour = R.color.nannerYellow,
                laterButtonTextColour = R.color.drearyGrey,
                initialButtonTextColour = R.color.white,
                initialButtonBackground = R.drawable.btn_primary,
                iconImage = R.drawable.ic_launcher,
                mainDialogBackground = R.drawable.dialog_rate_us_background,
                positiveButtonTextColour = R.color.white,
                editTextBackground = R.drawable.dialog_rateus_edittext_background,
                editTextTextColour = R.color.white,
                submitButtonBackgroundColour = R.drawable.btn_primary
            )
        }
    }
}
