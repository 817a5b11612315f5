/*
 * Moves the privacy center settings through a Parcel by packing every property into a Bundle under
 * its own name, then rebuilding from that Bundle. Outside callers build instances through create,
 * which fills defaults (home page titles come from string resources of the given Context). create
 * sets customDeleteEnabled from whether a bypass type was given and passes everything to the
 * private primary constructor. createDefault is create with nothing overridden. CREATOR reads the
 * Bundle back and hands it to the private Bundle constructor, so the keys written in writeToParcel
 * and the keys read there must match one to one.
 */
package com.nortafen.util.privacycenter

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.nortafen.util.R

/**
 * Texts and switches of the privacy center: the explanation dialogs shown before a permission is
 * asked (1xx notifications, 2xx location, 3xx camera; initial, opt-in, opt-out), the delete-account
 * dialogs and the titles of the home page. A non-empty delete bypass type hands the delete request
 * to the app (AnalyticsListener) instead of the delete URL.
 */
class PrivacyCenterConfig private constructor(
    val dialog100Enabled: Boolean,
    val dialog100Title: String,
    val dialog100Message: String,
    val dialog100Button: String,
    val dialog101Enabled: Boolean,
    val dialog101Title: String,
    val dialog101Message: String,
    val dialog101Button: String,
    val dialog102Enabled: Boolean,
    val dialog102Title: String,
    val dialog102Message: String,
    val dialog102Button: String,
    val dialog200Enabled: Boolean,
    val dialog200Title: String,
    val dialog200Message: String,
    val dialog200Button: String,
    val dialog201Enabled: Boolean,
    val dialog201Title: String,
    val dialog201Message: String,
    val dialog201Button: String,
    val dialog202Enabled: Boolean,
    val dialog202Title: String,
    val dialog202Message: String,
    val dialog202Button: String,
    val dialog300Enabled: Boolean,
    val dialog300Title: String,
    val dialog300Message: String,
    val dialog300Button: String,
    val dialog301Enabled: Boolean,
    val dialog301Title: String,
    val dialog301Message: String,
    val dialog301Button: String,
    val dialog302Enabled: Boolean,
    val dialog302Title: String,
    val dialog302Message: String,
    val dialog302Button: String,
    val locationRequestDialogEnabled: Boolean,
    val locationRequestDialogTitle: String,
    val locationRequestDialogMessage: String,
    val locationRequestDialogButton: String,
    val deleteConfirmDialogEnabled: Boolean,
    val deleteConfirmDialogTitle: String,
    val deleteConfirmDialogMessage: String,
    val deleteConfirmDialogButton: String,
    val deletePasswordDialogEnabled: Boolean,
    val deletePasswordDialogTitle: String,
    val deletePasswordDialogMessage: String,
    val deletePasswordDialogButton: String,
    val passwordHint: String,
    val deleteSuccessDialogTitle: String,
    val deleteSuccessDialogMessage: String,
    val deleteSuccessDialogButton: String,
    val deleteFailureDialogTitle: String,
    val deleteFailureDialogMessage: String,
    val deleteFailureDialogButton: String,
    val hideDeleteResultCancel: Boolean,
    val customDeleteEnabled: Boolean,
    val customDeleteType: String,
    val customDeleteEncoding: String,
    val toolbarTitle: String,
    val cancelButtonText: String,
    val permissionsTitleText: String,
    val locationTitleText: String,
    val notificationTitleText: String,
    val cameraTitleText: String,
    val resourcesTitleText: String,
    val updateText: String,
    val deleteTitleText: String,
    val backgroundColor: Int
) : Parcelable {
    // Looks up each value by the key writeToParcel used, so key order is free but the argument
    // order must follow the primary constructor. A missing string key throws at its !!. A missing
    // boolean comes back false and a missing int comes back 0, so a misspelled key of those kinds
    // silently yields a default instead of failing.
    private constructor(values: Bundle) : this(
        values.getBoolean("dialog100Enabled"),
        values.getString("dialog100Title")!!,
        values.getString("dialog100Message")!!,
        values.getString("dialog100Button")!!,
        values.getBoolean("dialog101Enabled"),
        values.getString("dialog101Title")!!,
        values.getString("dialog101Message")!!,
        values.getString("dialog101Button")!!,
        values.getBoolean("dialog102Enabled"),
        values.getString("dialog102Title")!!,
        values.getString("dialog102Message")!!,
        values.getString("dialog102Button")!!,
        values.getBoolean("dialog200Enabled"),
        values.getString("dialog200Title")!!,
        values.getString("dialog200Message")!!,
        values.getString("dialog200Button")!!,
        values.getBoolean("dialog201Enabled"),
        values.getString("dialog201Title")!!,
        values.getString("dialog201Message")!!,
        values.getString("dialog201Button")!!,
        values.getBoolean("dialog202Enabled"),
        values.getString("dialog202Title")!!,
        values.getString("dialog202Message")!!,
        values.getString("dialog202Button")!!,
        values.getBoolean("dialog300Enabled"),
        values.getString("dialog300Title")!!,
        values.getString("dialog300Message")!!,
        values.getString("dialog300Button")!!,
        values.getBoolean("dialog301Enabled"),
        values.getString("dialog301Title")!!,
        values.getString("dialog301Message")!!,
        values.getString("dialog301Button")!!,
        values.getBoolean("dialog302Enabled"),
        values.getString("dialog302Title")!!,
        values.getString("dialog302Message")!!,
        values.getString("dialog302Button")!!,
        values.getBoolean("locationRequestDialogEnabled"),
        values.getString("locationRequestDialogTitle")!!,
        values.getString("locationRequestDialogMessage")!!,
        values.getString("locationRequestDialogButton")!!,
        values.getBoolean("deleteConfirmDialogEnabled"),
        values.getString("deleteConfirmDialogTitle")!!,
        values.getString("deleteConfirmDialogMessage")!!,
        values.getString("deleteConfirmDialogButton")!!,
        values.getBoolean("deletePasswordDialogEnabled"),
        values.getString("deletePasswordDialogTitle")!!,
        values.getString("deletePasswordDialogMessage")!!,
        values.getString("deletePasswordDialogButton")!!,
        values.getString("passwordHint")!!,
        values.getString("deleteSuccessDialogTitle")!!,
        values.getString("deleteSuccessDialogMessage")!!,
        values.getString("deleteSuccessDialogButton")!!,
        values.getString("deleteFailureDialogTitle")!!,
        values.getString("deleteFailureDialogMessage")!!,
        values.getString("deleteFailureDialogButton")!!,
        values.getBoolean("hideDeleteResultCancel"),
        values.getBoolean("customDeleteEnabled"),
        values.getString("customDeleteType")!!,
        values.getString("customDeleteEncoding")!!,
        values.getString("toolbarTitle")!!,
        values.getString("cancelButtonText")!!,
        values.getString("permissionsTitleText")!!,
        values.getString("locationTitleText")!!,
        values.getString("notificationTitleText")!!,
        values.getString("cameraTitleText")!!,
        values.getString("resourcesTitleText")!!,
        values.getString("updateText")!!,
        values.getString("deleteTitleText")!!,
        values.getInt("backgroundColor")
    )

    // 0 because the Bundle holds only strings, booleans and one int, none of them a file
    // descriptor.
    override fun describeContents() = 0

    // flags is not needed, since the whole config goes out as one Bundle rather than as individual
    // Parcel fields.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // apply runs the puts with the new Bundle as receiver and returns it, so the filled Bundle
        // is what writeBundle writes.
        dest.writeBundle(Bundle().apply {
            // First of the nine dialog groups, each an enabled flag plus title, message and button
            // text; the groups from 100 through 302 share this four-key layout.
            putBoolean("dialog100Enabled", dialog100Enabled)
            putString("dialog100Title", dialog100Title)
            putString("dialog100Message", dialog100Message)
            putString("dialog100Button", dialog100Button)
            putBoolean("dialog101Enabled", dialog101Enabled)
            putString("dialog101Title", dialog101Title)
            putString("dialog101Message", dialog101Message)
            putString("dialog101Button", dialog101Button)
            putBoolean("dialog102Enabled", dialog102Enabled)
            putString("dialog102Title", dialog102Title)
            putString("dialog102Message", dialog102Message)
            putString("dialog102Button", dialog102Button)
            // The 2xx groups follow the same four-key layout as the 1xx groups above.
            putBoolean("dialog200Enabled", dialog200Enabled)
            putString("dialog200Title", dialog200Title)
            putString("dialog200Message", dialog200Message)
            putString("dialog200Button", dialog200Button)
            putBoolean("dialog201Enabled", dialog201Enabled)
            putString("dialog201Title", dialog201Title)
            putString("dialog201Message", dialog201Message)
            putString("dialog201Button", dialog201Button)
            putBoolean("dialog202Enabled", dialog202Enabled)
            putString("dialog202Title", dialog202Title)
            putString("dialog202Message", dialog202Message)
            putString("dialog202Button", dialog202Button)
            // The 3xx groups follow the same four-key layout.
            putBoolean("dialog300Enabled", dialog300Enabled)
            putString("dialog300Title", dialog300Title)
            putString("dialog300Message", dialog300Message)
            putString("dialog300Button", dialog300Button)
            putBoolean("dialog301Enabled", dialog301Enabled)
            putString("dialog301Title", dialog301Title)
            putString("dialog301Message", dialog301Message)
            putString("dialog301Button", dialog301Button)
            putBoolean("dialog302Enabled", dialog302Enabled)
            putString("dialog302Title", dialog302Title)
            putString("dialog302Message", dialog302Message)
            putString("dialog302Button", dialog302Button)
            // The location request dialog uses the same four-key layout as the numbered dialogs.
            putBoolean("locationRequestDialogEnabled", locationRequestDialogEnabled)
            putString("locationRequestDialogTitle", locationRequestDialogTitle)
            putString("locationRequestDialogMessage", locationRequestDialogMessage)
            putString("locationRequestDialogButton", locationRequestDialogButton)
            // The delete confirmation dialog has its own enabled flag, like the password dialog
            // below.
            putBoolean("deleteConfirmDialogEnabled", deleteConfirmDialogEnabled)
            putString("deleteConfirmDialogTitle", deleteConfirmDialogTitle)
            putString("deleteConfirmDialogMessage", deleteConfirmDialogMessage)
            putString("deleteConfirmDialogButton", deleteConfirmDialogButton)
            // The password dialog group; its hint is stored under a separate key right after it.
            putBoolean("deletePasswordDialogEnabled", deletePasswordDialogEnabled)
            putString("deletePasswordDialogTitle", deletePasswordDialogTitle)
            putString("deletePasswordDialogMessage", deletePasswordDialogMessage)
            putString("deletePasswordDialogButton", deletePasswordDialogButton)
            // passwordHint has no enabled flag of its own; the reader requires it to be non-null
            // like the other strings.
            putString("passwordHint", passwordHint)
            // The success and failure dialogs carry only title, message and button text, with no
            // enabled flag, so the reader takes no boolean for them.
            putString("deleteSuccessDialogTitle", deleteSuccessDialogTitle)
            putString("deleteSuccessDialogMessage", deleteSuccessDialogMessage)
            putString("deleteSuccessDialogButton", deleteSuccessDialogButton)
            putString("deleteFailureDialogTitle", deleteFailureDialogTitle)
            putString("deleteFailureDialogMessage", deleteFailureDialogMessage)
            putString("deleteFailureDialogButton", deleteFailureDialogButton)
            // Stored as a boolean; if the key were absent it would read back as false.
            putBoolean("hideDeleteResultCancel", hideDeleteResultCancel)
            // Stored as its own key even though create derives it from customDeleteType, so the
            // reader takes the stored flag and never recomputes it.
            putBoolean("customDeleteEnabled", customDeleteEnabled)
            putString("customDeleteType", customDeleteType)
            // The encoding is stored as given; a non-null string is required on the way back in.
            putString("customDeleteEncoding", customDeleteEncoding)
            // Start of the home page texts; create fills them from string resources when callers
            // give none, so they are non-null here.
            putString("toolbarTitle", toolbarTitle)
            putString("cancelButtonText", cancelButtonText)
            putString("permissionsTitleText", permissionsTitleText)
            putString("locationTitleText", locationTitleText)
            putString("notificationTitleText", notificationTitleText)
            putString("cameraTitleText", cameraTitleText)
            putString("resourcesTitleText", resourcesTitleText)
            putString("updateText", updateText)
            putString("deleteTitleText", deleteTitleText)
            // The one int in the Bundle; it reads back as 0 if the key is missing.
            putInt("backgroundColor", backgroundColor)
        })
    }

    // Holds CREATOR and the two factories; the primary and Bundle constructors are private, so
    // these are the only way to build an instance from outside.
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PrivacyCenterConfig> {
            // Reads the Bundle with this class's loader and asserts it is non-null before passing
            // it to the private Bundle constructor, which then throws if any string key is absent.
            override fun createFromParcel(parcel: Parcel) = PrivacyCenterConfig(parcel.readBundle(PrivacyCenterConfig::class.java.classLoader)!!)
            // Returns a null-filled array of the requested size, as the Parcelable.Creator
            // contract expects.
            override fun newArray(size: Int) = arrayOfNulls<PrivacyCenterConfig>(size)
        }

        /** The config with every text and switch at its default. */
        fun createDefault(context: Context) = create(context)

        /**
         * The last five values are taken for the callers' sake; no screen reads them.
         */
        @Suppress("UNUSED_PARAMETER")
        fun create(
            context: Context,
            isPushInitialExplanationEnabled: Boolean = false,
            explanationPushInitialTitle: String = "",
            explanationPushInitialSubtitle: String = "",
            explanationPushInitialPositiveButton: String = "",
            isPushOptInExplanationEnabled: Boolean = false,
            explanationPushOptInTitle: String = "",
            explanationPushOptInSubtitle: String = "",
            explanationPushOptInPositiveButton: String = "",
            isPushOptOutExplanationEnabled: Boolean = false,
            explanationPushOptOutTitle: String = "",
            explanationPushOptOutSubtitle: String = "",
            explanationPushOptOutPositiveButton: String = "",
            isLocationInitialExplanationEnabled: Boolean = false,
            explanationLocationInitialTitle: String = "",
            explanationLocationInitialSubtitle: String = "",
            explanationLocationInitialPositiveButton: String = "",
            isLocationOptInExplanationEnabled: Boolean = false,
            explanationLocationOptInTitle: String = "",
            explanationLocationOptInSubtitle: String = "",
            explanationLocationOptInPositiveButton: String = "",
            isLocationOptOutExplanationEnabled: Boolean = false,
            explanationLocationOptOutTitle: String = "",
            explanationLocationOptOutSubtitle: String = "",
            explanationLocationOptOutPositiveButton: String = "",
            isCameraInitialExplanationEnabled: Boolean = false,
            explanationCameraInitialTitle: String = "",
            explanationCameraInitialSubtitle: String = "",
            explanationCameraInitialPositiveButton: String = "",
            isCameraOptInExplanationEnabled: Boolean = false,
            explanationCameraOptInTitle: String = "",
            explanationCameraOptInSubtitle: String = "",
            explanationCameraOptInPositiveButton: String = "",
            isCameraOptOutExplanationEnabled: Boolean = false,
            explanationCameraOptOutTitle: String = "",
            explanationCameraOptOutSubtitle: String = "",
            explanationCameraOptOutPositiveButton: String = "",
            isBackgroundLocationExplanationEnabled: Boolean = false,
            explanationBackgroundLocationTitle: String = "",
            explanationBackgroundLocationSubtitle: String = "",
            explanationBackgroundLocationPositiveButton: String = "",
            isDeleteAccountWarningExplanationEnabled: Boolean = false,
            explanationDeleteAccountWarningTitle: String = "",
            explanationDeleteAccountWarningSubtitle: String = "",
            explanationDeleteAccountWarningPositiveButton: String = "",
            isDeleteAccountConfirmEmailExplanationEnabled: Boolean = false,
            explanationDeleteAccountConfirmEmailTitle: String = "",
            explanationDeleteAccountConfirmEmailSubtitle: String = "",
            explanationDeleteAccountConfirmButton: String = "",
            explanationDeleteAccountConfirmHint: String = "",
            explanationDeleteAccountSubmitSuccessTitle: String = "",
            explanationDeleteAccountDefaultSuccessSubtitle: String = "",
            explanationDeleteAccountSubmitSuccessButton: String = "",
            explanationDeleteAccountErrorTitle: String = "",
            explanationDeleteAccountDefaultFailureSubtitle: String = "",
            explanationDeleteAccountErrorButton: String = "",
            hideDeleteResultCancel: Boolean = false,
            deleteAccountBypassType: String = "",
            deleteAccountEncodingMethod: String = "",
            toolbarTitle: String = context.getString(R.string.a1),
            cancelButtonText: String = context.getString(android.R.string.cancel),
            permissionsTitleText: String = context.getString(R.string.privacy_center_permissions),
            locationTitleText: String = context.getString(R.string.privacy_center_location),
            notificationTitleText: String = context.getString(R.string.privacy_center_notifications),
            cameraTitleText: String = context.getString(R.string.privacy_center_camera),
            resourcesTitleText: String = context.getString(R.string.privacy_center_resources),
            updateText: String = context.getString(R.string.privacy_center_update),
            deleteTitleText: String = context.getString(R.string.privacy_center_delete_account),
            backgroundColor: Int = R.color.privacy_center_background,
            isDeleteAccountSubmitDialogEnabled: Boolean = true,
            deleteAccountSubmitSuccessMessage: String? = null,
            deleteAccountFailureMessage: String? = null,
            emailFieldVisible: Boolean = true,
            deleteAccountRequestUrlColour: Int = 0
        ) = PrivacyCenterConfig(
            isPushInitialExplanationEnabled,
            explanationPushInitialTitle,
            explanationPushInitialSubtitle,
            explanationPushInitialPositiveButton,
            isPushOptInExplanationEnabled,
            explanationPushOptInTitle,
            explanationPushOptInSubtitle,
            explanationPushOptInPositiveButton,
            isPushOptOutExplanationEnabled,
            explanationPushOptOutTitle,
            explanationPushOptOutSubtitle,
            explanationPushOptOutPositiveButton,
            isLocationInitialExplanationEnabled,
            explanationLocationInitialTitle,
            explanationLocationInitialSubtitle,
            explanationLocationInitialPositiveButton,
            isLocationOptInExplanationEnabled,
            explanationLocationOptInTitle,
            explanationLocationOptInSubtitle,
            explanationLocationOptInPositiveButton,
            isLocationOptOutExplanationEnabled,
            explanationLocationOptOutTitle,
            explanationLocationOptOutSubtitle,
            explanationLocationOptOutPositiveButton,
            isCameraInitialExplanationEnabled,
            explanationCameraInitialTitle,
            explanationCameraInitialSubtitle,
            explanationCameraInitialPositiveButton,
            isCameraOptInExplanationEnabled,
            explanationCameraOptInTitle,
            explanationCameraOptInSubtitle,
            explanationCameraOptInPositiveButton,
            isCameraOptOutExplanationEnabled,
            explanationCameraOptOutTitle,
            explanationCameraOptOutSubtitle,
            explanationCameraOptOutPositiveButton,
            isBackgroundLocationExplanationEnabled,
            explanationBackgroundLocationTitle,
            explanationBackgroundLocationSubtitle,
            explanationBackgroundLocationPositiveButton,
            isDeleteAccountWarningExplanationEnabled,
            explanationDeleteAccountWarningTitle,
            explanationDeleteAccountWarningSubtitle,
            explanationDeleteAccountWarningPositiveButton,
            isDeleteAccountConfirmEmailExplanationEnabled,
            explanationDeleteAccountConfirmEmailTitle,
            explanationDeleteAccountConfirmEmailSubtitle,
            explanationDeleteAccountConfirmButton,
            explanationDeleteAccountConfirmHint,
            explanationDeleteAccountSubmitSuccessTitle,
            explanationDeleteAccountDefaultSuccessSubtitle,
            explanationDeleteAccountSubmitSuccessButton,
            explanationDeleteAccountErrorTitle,
            explanationDeleteAccountDefaultFailureSubtitle,
            explanationDeleteAccountErrorButton,
            hideDeleteResultCancel,
            deleteAccountBypassType.isNotEmpty(),
            deleteAccountBypassType,
            deleteAccountEncodingMethod,
            toolbarTitle,
            cancelButtonText,
            permissionsTitleText,
            locationTitleText,
            notificationTitleText,
            cameraTitleText,
            resourcesTitleText,
            updateText,
            deleteTitleText,
            backgroundColor
        )
    }
}
