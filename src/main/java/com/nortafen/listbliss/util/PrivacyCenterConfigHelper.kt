/*
 * Assembles the privacy center settings for this app in one static call: every dialog text is
 * resolved from string resources through the given context, then handed with fixed on/off switches
 * to PrivacyCenterConfig.create. Of the permission explanations, only the initial location one is
 * switched on; push, camera, background location and the location opt-in and opt-out steps are all
 * off. The account deletion flow is switched on from the warning through email confirmation to the
 * submit dialog, and the caller's bypass type is passed through untouched.
 */
package com.nortafen.listbliss.util

import android.content.Context
import com.nortafen.util.privacycenter.PrivacyCenterConfig
import shopping.list.grocery.recipes.coupons.R

/**
 * Has no fields or instance members; callers use the companion function, so no instance is needed.
 */
class PrivacyCenterConfigHelper {
    companion object {
        /**
         * A new config is built on every call and nothing is cached, so the texts follow the
         * locale of the passed context at that moment, and a config kept across a locale change
         * keeps the old text. deleteBypassType is neither checked nor changed here and reaches
         * create as deleteAccountBypassType.
         */
        fun buildConfig(context: Context, deleteBypassType: String): PrivacyCenterConfig {
            // Each text is resolved once with getString, so the config receives plain strings
            // rather than resource ids, and an id with no matching resource throws
            // Resources.NotFoundException here before create runs. The push texts are read even
            // though all three push flags are false in the create call, and they are passed to
            // create as well.
            val explanationPushInitialTitle = context.getString(R.string.explanation_push_initial_title)
            val explanationPushInitialSubtitle = context.getString(R.string.explanation_push_initial_subtitle)
            val explanationPushInitialPositiveButton = context.getString(R.string.explanation_push_initial_positive_button)
            val explanationPushOptInTitle = context.getString(R.string.explanation_push_opt_in_title)
            val explanationPushOptInSubtitle = context.getString(R.string.explanation_push_opt_in_subtitle)
            val explanationPushOptInPositiveButton = context.getString(R.string.explanation_push_opt_in_positive_button)
            val explanationPushOptOutTitle = context.getString(R.string.explanation_push_opt_out_title)
            val explanationPushOptOutSubtitle = context.getString(R.string.explanation_push_opt_out_subtitle)
            val explanationPushOptOutPositiveButton = context.getString(R.string.explanation_push_opt_out_positive_button)
            // Location initial is the only permission section whose flag is set to true in the
            // create call; the opt-in, opt-out and background location texts that follow are
            // passed with their flags false.
            val explanationLocationInitialTitle = context.getString(R.string.explanation_location_initial_title)
            val explanationLocationInitialSubtitle = context.getString(R.string.explanation_location_initial_subtitle)
            val explanationLocationInitialPositiveButton = context.getString(R.string.explanation_location_initial_positive_button)
            val explanationLocationOptInTitle = context.getString(R.string.explanation_location_opt_in_title)
            val explanationLocationOptInSubtitle = context.getString(R.string.explanation_location_opt_in_subtitle)
            val explanationLocationOptInPositiveButton = context.getString(R.string.explanation_location_opt_in_positive_button)
            val explanationLocationOptOutTitle = context.getString(R.string.explanation_location_opt_out_title)
            val explanationLocationOptOutSubtitle = context.getString(R.string.explanation_location_opt_out_subtitle)
            val explanationLocationOptOutPositiveButton = context.getString(R.string.explanation_location_opt_out_positive_button)
            // The background location resources break the pattern of the other permission sets:
            // their names carry _permission_ and end in button_positive rather than
            // positive_button.
            val explanationBackgroundLocationTitle = context.getString(R.string.explanation_background_location_permission_title)
            val explanationBackgroundLocationSubtitle = context.getString(R.string.explanation_background_location_permission_subtitle)
            val explanationBackgroundLocationPositiveButton = context.getString(R.string.explanation_background_location_permission_button_positive)
            // The nine camera texts mirror the push and location sets (initial, opt-in, opt-out),
            // and all three camera flags are false below.
            val explanationCameraInitialTitle = context.getString(R.string.explanation_camera_initial_title)
            val explanationCameraInitialSubtitle = context.getString(R.string.explanation_camera_initial_subtitle)
            val explanationCameraInitialPositiveButton = context.getString(R.string.explanation_camera_initial_positive_button)
            val explanationCameraOptInTitle = context.getString(R.string.explanation_camera_opt_in_title)
            val explanationCameraOptInSubtitle = context.getString(R.string.explanation_camera_opt_in_subtitle)
            val explanationCameraOptInPositiveButton = context.getString(R.string.explanation_camera_opt_in_positive_button)
            val explanationCameraOptOutTitle = context.getString(R.string.explanation_camera_opt_out_title)
            val explanationCameraOptOutSubtitle = context.getString(R.string.explanation_camera_opt_out_subtitle)
            val explanationCameraOptOutPositiveButton = context.getString(R.string.explanation_camera_opt_out_positive_button)
            // The deletion texts feed the part of the config that is switched on: the warning,
            // email confirmation and submit dialog flags are all true below, and emailFieldVisible
            // is true as well.
            val explanationDeleteAccountWarningTitle = context.getString(R.string.explanation_delete_account_warning_title)
            val explanationDeleteAccountWarningSubtitle = context.getString(R.string.explanation_delete_account_warning_subtitle)
            val explanationDeleteAccountWarningPositiveButton =
                context.getString(R.string.explanation_delete_account_warning_positive_button)
            // The confirm hint has no flag of its own; in the create call it sits with the email
            // confirmation fields.
            val explanationDeleteAccountConfirmHint = context.getString(R.string.explanation_delete_account_confirm_hint)
            // The confirm email title and subtitle pair with
            // isDeleteAccountConfirmEmailExplanationEnabled, which is true, unlike the permission
            // opt-in and opt-out flags.
            val explanationDeleteAccountConfirmEmailTitle =
                context.getString(R.string.explanation_delete_account_confirm_email_title)
            val explanationDeleteAccountConfirmEmailSubtitle =
                context.getString(R.string.explanation_delete_account_confirm_email_subtitle)
            // The variable drops Email from its name, but the resource it reads is the email
            // confirmation positive button, passed as explanationDeleteAccountConfirmButton.
            val explanationDeleteAccountConfirmButton =
                context.getString(R.string.explanation_delete_account_confirm_email_button_positive)
            // Success and error titles and buttons come from resources named _success_ and
            // _failure_, and are passed as the SubmitSuccess and Error fields respectively.
            val explanationDeleteAccountSubmitSuccessTitle =
                context.getString(R.string.explanation_delete_account_success_title)
            val explanationDeleteAccountSubmitSuccessButton =
                context.getString(R.string.explanation_delete_account_success_button_positive)
            val explanationDeleteAccountErrorTitle =
                context.getString(R.string.explanation_delete_account_failure_title)
            val explanationDeleteAccountErrorButton =
                context.getString(R.string.explanation_delete_account_failure_button_positive)
            // These default subtitles are separate from the warning and confirmation subtitles
            // above; both go to create alongside the success and error titles.
            val explanationDeleteAccountDefaultSuccessSubtitle =
                context.getString(R.string.explanation_delete_account_default_success_subtitle)
            val explanationDeleteAccountDefaultFailureSubtitle =
                context.getString(R.string.explanation_delete_account_default_failure_subtitle)

            // These two messages come from privacy_center_ resources instead of explanation_ ones
            // and are passed next to isDeleteAccountSubmitDialogEnabled, which is true.
            val deleteAccountSubmitSuccessMessage =
                context.getString(R.string.privacy_center_delete_successful_default)
            val deleteAccountFailureMessage = context.getString(R.string.privacy_center_delete_failure_default)

            // Named arguments keep each value tied to its parameter, so the order of the blocks
            // here can change freely. deleteAccountEncodingMethod is the fixed literal shown, not
            // taken from resources or from the caller, and deleteAccountRequestUrlColour is passed
            // as a colour resource id, left unresolved, unlike the texts above.
            return PrivacyCenterConfig.create(
                context = context,
                isPushInitialExplanationEnabled = false,
                explanationPushInitialTitle = explanationPushInitialTitle,
                explanationPushInitialSubtitle = explanationPushInitialSubtitle,
                explanationPushInitialPositiveButton = explanationPushInitialPositiveButton,

                isPushOptInExplanationEnabled = false,
                explanationPushOptInTitle = explanationPushOptInTitle,
                explanationPushOptInSubtitle = explanationPushOptInSubtitle,
                explanationPushOptInPositiveButton = explanationPushOptInPositiveButton,

                isPushOptOutExplanationEnabled = false,
                explanationPushOptOutTitle = explanationPushOptOutTitle,
                explanationPushOptOutSubtitle = explanationPushOptOutSubtitle,
                explanationPushOptOutPositiveButton = explanationPushOptOutPositiveButton,
                isLocationInitialExplanationEnabled = true,

                explanationLocationInitialTitle = explanationLocationInitialTitle,
                explanationLocationInitialSubtitle = explanationLocationInitialSubtitle,
                explanationLocationInitialPositiveButton = explanationLocationInitialPositiveButton,

                isLocationOptInExplanationEnabled = false,
                explanationLocationOptInTitle = explanationLocationOptInTitle,
                explanationLocationOptInSubtitle = explanationLocationOptInSubtitle,
                explanationLocationOptInPositiveButton = explanationLocationOptInPositiveButton,

                isLocationOptOutExplanationEnabled = false,
                explanationLocationOptOutTitle = explanationLocationOptOutTitle,
                explanationLocationOptOutSubtitle = explanationLocationOptOutSubtitle,
                explanationLocationOptOutPositiveButton = explanationLocationOptOutPositiveButton,

                isBackgroundLocationExplanationEnabled = false,
                explanationBackgroundLocationTitle = explanationBackgroundLocationTitle,
                explanationBackgroundLocationSubtitle = explanationBackgroundLocationSubtitle,
                explanationBackgroundLocationPositiveButton = explanationBackgroundLocationPositiveButton,

                isCameraInitialExplanationEnabled = false,
                explanationCameraInitialTitle = explanationCameraInitialTitle,
                explanationCameraInitialSubtitle = explanationCameraInitialSubtitle,
                explanationCameraInitialPositiveButton = explanationCameraInitialPositiveButton,

                isCameraOptInExplanationEnabled = false,
                explanationCameraOptInTitle = explanationCameraOptInTitle,
                explanationCameraOptInSubtitle = explanationCameraOptInSubtitle,
                explanationCameraOptInPositiveButton = explanationCameraOptInPositiveButton,

                isCameraOptOutExplanationEnabled = false,
                explanationCameraOptOutTitle = explanationCameraOptOutTitle,
                explanationCameraOptOutSubtitle = explanationCameraOptOutSubtitle,
                explanationCameraOptOutPositiveButton = explanationCameraOptOutPositiveButton,

                isDeleteAccountWarningExplanationEnabled = true,
                explanationDeleteAccountWarningTitle = explanationDeleteAccountWarningTitle,
                explanationDeleteAccountWarningSubtitle = explanationDeleteAccountWarningSubtitle,
                explanationDeleteAccountWarningPositiveButton = explanationDeleteAccountWarningPositiveButton,

                explanationDeleteAccountConfirmHint = explanationDeleteAccountConfirmHint,
                isDeleteAccountConfirmEmailExplanationEnabled = true,
                explanationDeleteAccountConfirmEmailTitle = explanationDeleteAccountConfirmEmailTitle,
                explanationDeleteAccountConfirmEmailSubtitle = explanationDeleteAccountConfirmEmailSubtitle,
                explanationDeleteAccountConfirmButton = explanationDeleteAccountConfirmButton,
                explanationDeleteAccountSubmitSuccessTitle = explanationDeleteAccountSubmitSuccessTitle,
                explanationDeleteAccountSubmitSuccessButton = explanationDeleteAccountSubmitSuccessButton,
                explanationDeleteAccountErrorTitle = explanationDeleteAccountErrorTitle,
                explanationDeleteAccountErrorButton = explanationDeleteAccountErrorButton,
                explanationDeleteAccountDefaultSuccessSubtitle = explanationDeleteAccountDefaultSuccessSubtitle,
                explanationDeleteAccountDefaultFailureSubtitle = explanationDeleteAccountDefaultFailureSubtitle,
                isDeleteAccountSubmitDialogEnabled = true,
                deleteAccountSubmitSuccessMessage = deleteAccountSubmitSuccessMessage,
                deleteAccountFailureMessage = deleteAccountFailureMessage,
                emailFieldVisible = true,
                deleteAccountEncodingMethod = "privacyCenterDeleteEncodingSha1",
                deleteAccountBypassType = deleteBypassType,
                deleteAccountRequestUrlColour = R.color.black_color
            )
        }
    }
}
