package com.nortafen.util.rateus

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.nortafen.util.R

/**
 * Config class to customize the Rate Us Dialog
 *
 * @property starIconRes The drawable for the star icon on the first page
 * @property starDialogIconColor The icon color for the star icon on the first page
 * @property starBackgroundColor The background color for the star icon on the first page
 * @property starDialogTitleText The title text of the first Rate Us page
 * @property starDialogTitleColor The title text color of the first Rate Us page
 * @property starDialogTextColor The message text color of the first Rate Us page
 * @property starDialogButtonText The button text of the first Rate Us page
 * @property starDialogButtonColor The button text color of the Rate Us page
 *
 *
 * @property iconRes The drawable for the app logo icon on the second page
 * @property dialogBackgroundRes The background color for the second page
 * @property feedbackDialogTitleText The title text for the second page dialog
 * @property feedbackDialogTitleColor The title text color for the second page dialog
 * @property editBackgroundRes The background color for the edit text on the second page
 * @property feedbackDialogButtonText The button text for the second page dialog
 * @property buttonTextColor The button text color for the second page dialog
 * @property buttonBackgroundRes The background color for the second page dialog button
 */
class RateUsConfig private constructor(
    val starIconRes: Int,

    val starBackgroundColor: Int,

    val starDialogTitleText: String,
    val starDialogTitleColor: Int,
    val starDialogIconColor: Int,
    val starDialogTextColor: Int,
    val starDialogButtonText: String,
    val starDialogButtonColor: Int,
    @DrawableRes val starDialogButtonBackgroundRes: Int,

    val iconRes: Int,
    val dialogBackgroundRes: Int,

    val feedbackDialogTitleText: String,
    val feedbackDialogTitleColor: Int,
    val editBackgroundRes: Int,
    val feedbackDialogButtonText: String,
    val buttonTextColor: Int,
    val buttonBackgroundRes: Int,

    val feedbackEnabled: Boolean
) : Parcelable {

    /**
     * The constructor is private, so create is the only way for callers to build a config. Each
     * argument falls back to a library resource. The default strings are resolved from the context
     * when create runs. A later locale change does not update a config that already exists.
     */
    companion object {
        /**
         * Creates a RateUsConfig instance
         *
         * @param context The context to use
         *
         * @param starIconRes the drawable for the star icon on the first page
         * @param starBackgroundColor the background color for the star icon on the first page
         * @param starDialogTitleText the title text of the first Rate Us page
         * @param starDialogTitleColor the title text color of the first Rate Us page
         * @param starDialogIconColor The color of the star icon on the first page
         * @param starDialogTextColor the message text color of the first Rate Us page
         * @param starDialogButtonText the button text of the first Rate Us page
         * @param starDialogButtonColor the button text color of the Rate Us page
         * @param starDialogButtonBackgroundRes the drawable for the button background on the first page
         *
         * @param iconRes the drawable for the app logo icon on the second page
         * @param dialogBackgroundRes the background color for the second page
         * @param feedbackDialogTitleText the title text for the second page dialog
         * @param feedbackDialogTitleColor the title text color for the second page dialog
         * @param editBackgroundRes the background color for the edit text on the second page
         * @param feedbackDialogButtonText the button text for the second page dialog
         * @param buttonTextColor the button text color for the second page dialog
         * @param buttonBackgroundRes background color for the second page dialog button
         *
         * @param feedbackEnabled indicates whether or not the feedback form is enabled
         *
         * @return the RateUsConfig instance
         */
        fun create(
            context: Context,

            @DrawableRes starIconRes: Int = R.drawable.rate_us_icon,

            @ColorRes
            starBackgroundColor: Int = R.color.rate_us_background,

            starDialogTitleText: String = context.getString(R.string.star_dialog_title_text),
            @ColorRes starDialogTitleColor: Int = R.color.rate_us_title,
            @ColorRes starDialogIconColor: Int = R.color.rate_us_star_icon,
            @ColorRes starDialogTextColor: Int = R.color.rate_us_text,
            starDialogButtonText: String = context.getString(R.string.star_dialog_button_text),
            @ColorRes starDialogButtonColor: Int = R.color.rate_us_button_text,
            @DrawableRes starDialogButtonBackgroundRes: Int = R.drawable.rate_us_button_background,

            @DrawableRes iconRes: Int = R.drawable.rate_us_icon,
            @ColorRes dialogBackgroundRes: Int = R.color.rate_us_background,
            feedbackDialogTitleText: String = context.getString(R.string.feedback_dialog_title_text),
            @ColorRes feedbackDialogTitleColor: Int = R.color.rate_us_title,
            @ColorRes editBackgroundRes: Int = R.color.rate_us_background,
            feedbackDialogButtonText: String = context.getString(R.string.feedback_dialog_button_text),
            @ColorRes buttonTextColor: Int = R.color.rate_us_button_text,
            @DrawableRes buttonBackgroundRes: Int = R.drawable.rate_us_button_background,
            feedbackEnabled: Boolean = false
        ): RateUsConfig =
            RateUsConfig(
                starIconRes,
                starBackgroundColor,
                starDialogTitleText,
                starDialogTitleColor,
                starDialogIconColor,
                starDialogTextColor,
                starDialogButtonText,
                starDialogButtonColor,
                starDialogButtonBackgroundRes,

                iconRes,
                dialogBackgroundRes,
                feedbackDialogTitleText,
                feedbackDialogTitleColor,
                editBackgroundRes,
                feedbackDialogButtonText,
                buttonTextColor,
                buttonBackgroundRes,

                feedbackEnabled
            )

        @JvmField
        val CREATOR = object : Parcelable.Creator<RateUsConfig> {
            override fun createFromParcel(parcel: Parcel): RateUsConfig {
                // Values must be read in exactly the order writeToParcel writes them. There are
                // nine for the first page, eight for the second page, and then the flag. That
                // makes 14 ints and 4 strings in total. The constructor's parameter order decides
                // the layout, not the order in the KDoc. For example, the title color comes before
                // the icon color. Any nonzero int is read as true for feedbackEnabled.
                return RateUsConfig(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt() != 0
                )
            }

            // Platform arrays of this type start with null slots, which the creator fills.
            override fun newArray(size: Int): Array<RateUsConfig?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Used for Parcelables
     */
    override fun describeContents(): Int {
        // Only ints and strings are written, so no special objects are reported.
        return 0
    }

    /**
     * Used for Parcelables
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // No length, tag or version is written. If one field is added, removed or moved on only
        // one side, every later value is read into the wrong property. A string read where an int
        // was written also misaligns every later value.
        dest.writeInt(starIconRes)
        dest.writeInt(starBackgroundColor)
        dest.writeString(starDialogTitleText)
        dest.writeInt(starDialogTitleColor)
        dest.writeInt(starDialogIconColor)
        dest.writeInt(starDialogTextColor)
        dest.writeString(starDialogButtonText)
        dest.writeInt(starDialogButtonColor)
        dest.writeInt(starDialogButtonBackgroundRes)

        dest.writeInt(iconRes)
        dest.writeInt(dialogBackgroundRes)
        dest.writeString(feedbackDialogTitleText)
        dest.writeInt(feedbackDialogTitleColor)
        dest.writeInt(editBackgroundRes)
        dest.writeString(feedbackDialogButtonText)
        dest.writeInt(buttonTextColor)
        dest.writeInt(buttonBackgroundRes)

        // Parcel has no plain boolean write here, so the flag goes out as 1 or 0. createFromParcel
        // turns it back with != 0.
        dest.writeInt(if (feedbackEnabled) 1 else 0)
    }
}
