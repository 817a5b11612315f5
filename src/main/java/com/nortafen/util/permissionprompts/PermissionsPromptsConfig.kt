/*
 * Carries the prompt screen's texts, flags, delay and colours through a Parcel as flat fields.
 * writeToParcel writes them in declaration order, and the Parcel constructor reads them back in
 * that same order. Booleans travel as the ints 1 and 0, and doneDelay travels as a long. The five
 * nullable strings (three dialog messages and the two image URIs) are read without !!, while every
 * other string is asserted non-null. The nested ColorConfig writes its nine colours as one int
 * array followed by the optional dialogColor, and it comes last in the Parcel.
 */
package com.nortafen.util.permissionprompts

import android.os.Parcel
import android.os.Parcelable

/**
 * Texts, switches and colours of the permission prompts screen; the activity gets it as the
 * "permissionsPromptsConfig" extra. Colours are colour values (not resource ids).
 */
class PermissionsPromptsConfig(
    val promptsHeaderText: String,
    val notificationExplanationText: String,
    val locationExplanationText: String,
    val notificationDialogHeader: Boolean,
    val notificationDialogShowTitle: Boolean,
    val notificationDialogTitle: String,
    val notificationDialogMessage: String?,
    val notificationDialogPositiveText: String,
    val notificationDialogNegativeText: String,
    val locationDialogHeader: Boolean,
    val locationDialogShowTitle: Boolean,
    val locationDialogTitle: String,
    val locationDialogMessage: String?,
    val locationDialogPositiveText: String,
    val locationDialogNegativeText: String,
    val backgroundLocationDialogHeader: Boolean,
    val backgroundLocationDialogTitle: String,
    val backgroundLocationDialogMessage: String?,
    val backgroundLocationDialogPositiveText: String,
    val backgroundLocationDialogNegativeText: String,
    val backgroundLocationDisclosurePositiveText: String,
    val backgroundLocationDisclosureNegativeText: String,
    val showLegalLinks: Boolean,
    val privacyPolicyText: String,
    val privacyPolicyUrl: String,
    val termsOfUseText: String,
    val termsOfUseUrl: String,
    val logoImageUri: String?,
    val backgroundImageUri: String?,
    val waveEnabled: Boolean,
    val doneDelay: Long,
    val overrideColorConfig: ColorConfig
) : Parcelable {
    /**
     * Reads in exactly the order writeToParcel writes, since a Parcel has no keys; swapping two
     * writes shifts every later value into the wrong property. readInt() != 0 turns the written 1
     * back into true and 0 into false. A null string arriving at a !! slot throws
     * NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readLong(),
        ColorConfig(parcel)
    )

    /**
     * 0 because nothing written here is a file descriptor.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(promptsHeaderText)
        dest.writeString(notificationExplanationText)
        dest.writeString(locationExplanationText)
        // Booleans are written as 1 or 0; the constructor reads any nonzero int as true.
        dest.writeInt(if (notificationDialogHeader) 1 else 0)
        dest.writeInt(if (notificationDialogShowTitle) 1 else 0)
        dest.writeString(notificationDialogTitle)
        // A nullable string; writeString accepts null, and the matching constructor slot reads
        // without !!, so a null message stays null.
        dest.writeString(notificationDialogMessage)
        dest.writeString(notificationDialogPositiveText)
        dest.writeString(notificationDialogNegativeText)
        dest.writeInt(if (locationDialogHeader) 1 else 0)
        dest.writeInt(if (locationDialogShowTitle) 1 else 0)
        dest.writeString(locationDialogTitle)
        dest.writeString(locationDialogMessage)
        dest.writeString(locationDialogPositiveText)
        dest.writeString(locationDialogNegativeText)
        // Only one int in this group: the background location dialog has no show-title flag,
        // unlike the notification and location groups above, which write two.
        dest.writeInt(if (backgroundLocationDialogHeader) 1 else 0)
        dest.writeString(backgroundLocationDialogTitle)
        dest.writeString(backgroundLocationDialogMessage)
        dest.writeString(backgroundLocationDialogPositiveText)
        dest.writeString(backgroundLocationDialogNegativeText)
        dest.writeString(backgroundLocationDisclosurePositiveText)
        dest.writeString(backgroundLocationDisclosureNegativeText)
        dest.writeInt(if (showLegalLinks) 1 else 0)
        dest.writeString(privacyPolicyText)
        dest.writeString(privacyPolicyUrl)
        dest.writeString(termsOfUseText)
        dest.writeString(termsOfUseUrl)
        dest.writeString(logoImageUri)
        dest.writeString(backgroundImageUri)
        dest.writeInt(if (waveEnabled) 1 else 0)
        // Written as a long to match the readLong in the same slot of the constructor.
        dest.writeLong(doneDelay)
        // Written inline rather than through writeParcelable, so no class name goes into the
        // Parcel and the reader calls ColorConfig(parcel) directly at the end.
        overrideColorConfig.writeToParcel(dest, flags)
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit a static CREATOR field, which is where
     * Android looks for a Parcelable's creator.
     */
    companion object CREATOR : Parcelable.Creator<PermissionsPromptsConfig> {
        override fun createFromParcel(parcel: Parcel) = PermissionsPromptsConfig(parcel)
        override fun newArray(size: Int) = arrayOfNulls<PermissionsPromptsConfig>(size)
    }

    /** The screen's colours; dialogColor, when set, colours the links in the explanation dialogs. */
    class ColorConfig(
        val backgroundColor: Int,
        val headerTextColor: Int,
        val doneTextColor: Int,
        val powerLayoutColor: Int,
        val powerTitleColor: Int,
        val powerPercentageColor: Int,
        val progressIndicatorColor: Int,
        val progressTrackColor: Int,
        val explanationTextColor: Int,
        val dialogColor: Int?
    ) : Parcelable {
            /**
             * The default parameter reads the colour array once, before the indices are taken.
             * Indices 0 to 8 go to the nine Int colours in the order writeToParcel packs them; an
             * array shorter than nine throws. readValue then reads dialogColor, which must follow
             * the array.
             */
            constructor(parcel: Parcel, colors: IntArray = parcel.createIntArray()!!) : this(
            colors[0], colors[1], colors[2], colors[3], colors[4], colors[5], colors[6], colors[7], colors[8],
            parcel.readValue(Int::class.java.classLoader) as Int?
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The order inside this array is the index order the Parcel constructor reads, from
            // backgroundColor at 0 to explanationTextColor at 8.
            dest.writeIntArray(intArrayOf(backgroundColor, headerTextColor, doneTextColor, powerLayoutColor, powerTitleColor, powerPercentageColor, progressIndicatorColor, progressTrackColor, explanationTextColor))
            // writeValue records the value's type with it, so a null dialogColor comes back as
            // null, which a plain writeInt could not express.
            dest.writeValue(dialogColor)
        }

        companion object CREATOR : Parcelable.Creator<ColorConfig> {
            /**
             * Reads from the Parcel's current position, so it only works where a ColorConfig was
             * written inline at that point.
             */
            override fun createFromParcel(parcel: Parcel) = ColorConfig(parcel)
            override fun newArray(size: Int) = arrayOfNulls<ColorConfig>(size)
        }
    }
}
