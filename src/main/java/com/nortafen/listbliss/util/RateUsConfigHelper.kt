/*
 * Builds the rate-us dialog settings from fixed app resources: only the title text is resolved to
 * a string here, while every icon, background and colour goes to RateUsConfig.create as a resource
 * id.
 */
package com.nortafen.listbliss.util

import android.content.Context
import com.nortafen.util.rateus.RateUsConfig
import shopping.list.grocery.recipes.coupons.R

class RateUsConfigHelper {
    companion object {
        fun buildConfig(context: Context): RateUsConfig {
            val titleText = context.getString(R.string.rateus_title_text)
            // The launcher icon and dialog_rate_us_background are each used twice, for the star
            // dialog and the general dialog; starBackgroundColor gets a drawable id despite its
            // name.
            return RateUsConfig.create(
                context = context,
                starIconRes = R.drawable.ic_launcher,
                starBackgroundColor = R.drawable.dialog_rate_us_background,
                starDialogTitleText = titleText,
                starDialogTitleColor = R.color.white,
                starDialogIconColor = R.color.nannerYellow,
                starDialogTextColor = R.color.drearyGrey,
                starDialogButtonColor = R.color.white,
                starDialogButtonBackgroundRes = R.drawable.btn_primary,
                iconRes = R.drawable.ic_launcher,
                dialogBackgroundRes = R.drawable.dialog_rate_us_background,
                buttonTextColor = R.color.white,
                editBackgroundRes = R.drawable.dialog_rateus_edittext_background,
                feedbackDialogTitleColor = R.color.white,
                buttonBackgroundRes = R.drawable.btn_primary
            )
        }
    }
}
