/*
 * Assembles the configuration object for a consent flow from this app's resources.
 * buildConsentFlowConfig reads each screen's localized text through the given Context. It passes
 * that text, together with color and drawable resource IDs, by position to ConsentFlowConfig.b and
 * returns that call's result unchanged.
 */
package com.nortafen.listbliss.util

import android.content.Context

import com.nortafen.util.consentflow.ConsentFlowConfig

import shopping.list.grocery.recipes.coupons.R

class ConsentFlowConfigHelper {
    companion object {
        /**
         * The text is read each time this runs, so it reflects the Context's configuration at that
         * moment; the declared return type allows null, so callers must handle that case.
         */
        fun buildConsentFlowConfig(context: Context): ConsentFlowConfig? {
            // Arguments are matched only by position. First comes the text for the landing, push,
            // location, location opt-in, one-thing and one-thing modal screens, in that order,
            // with nulls placed between some groups. Then come color and drawable IDs, a run of
            // nine zeros, and more IDs. Adding or dropping one argument shifts every later one, so
            // any edit must follow the exact parameter order of b.
            return ConsentFlowConfig.b(
                context,
                context.getString(R.string.consent_landing_title),
                context.getString(R.string.consent_landing_body_text_1),
                context.getString(R.string.consent_landing_body_text_2),
                context.getString(R.string.consent_landing_positive_button),
                context.getString(R.string.consent_push_title),
                context.getString(R.string.consent_push_body_text),
                context.getString(R.string.consent_push_positive_button),
                context.getString(R.string.consent_push_negative_button),
                null,
                null,
                null,
                null,
                context.getString(R.string.consent_location_title),
                context.getString(R.string.consent_location_body_text_1),
                context.getString(R.string.consent_location_body_text_2),
                null,
                null,
                null,
                context.getString(R.string.consent_location_positive_button),
                context.getString(R.string.consent_location_negative_button),
                context.getString(R.string.consent_location_opt_in_title),
                context.getString(R.string.consent_location_opt_in_body),
                context.getString(R.string.consent_location_opt_in_positive_button),
                context.getString(R.string.consent_one_thing_title),
                context.getString(R.string.consent_one_thing_body_text_1),
                context.getString(R.string.consent_one_thing_body_text_2),
                null,
                null,
                null,
                null,
                context.getString(R.string.consent_one_thing_positive_button),
                context.getString(R.string.consent_one_thing_negative_button),
                context.getString(R.string.consent_one_thing_modal_title),
                context.getString(R.string.consent_one_thing_modal_body),
                context.getString(R.string.consent_one_thing_modal_positive_button),
                R.color.black,
                R.drawable.le_cloud,
                R.color.quadratic_1,
                R.drawable.background_cloud_gradient,
                R.color.white,
                R.color.white,
                R.color.white,
                R.color.green_accent,
                R.drawable.btn_green,
                R.drawable.btn_transparent_green_stroke,
                R.drawable.nav_active,
                R.drawable.nav_inactive,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                R.color.keyring_triadic_light,
                R.drawable.background_dark_50_rounded,
                R.drawable.icon_bell,
                R.drawable.icon_pin,
                R.drawable.background_dark_50_rounded,
                R.drawable.icon_le_rounded,
                R.drawable.background_dark_50_rounded,
                R.drawable.background_dark_50_rounded
            )
        }
    }
}
