package com.nortafen.util.privacycenter

import android.os.Parcel
import android.os.Parcelable

/**
 * Data class containing title and url data for Privacy Resources
 *
 * @param title the resources title
 * @param url the resources URL
 */
data class PrivacyResource(val title: String, val url: String) : Parcelable {

    /**
     * Creator used for parcelable requests
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PrivacyResource> = object : Parcelable.Creator<PrivacyResource> {
            // Reads title then url, the same order writeToParcel writes them. Changing either side
            // alone swaps or corrupts the fields.
            override fun createFromParcel(parcel: Parcel): PrivacyResource =
                PrivacyResource(parcel.readString()!!, parcel.readString()!!)

            override fun newArray(size: Int): Array<PrivacyResource?> = arrayOfNulls(size)
        }
    }

    /**
     * Describes the special objects contained in this parcelable
     *
     * @return the description of any special parcelable data in the implementing instance
     */
    override fun describeContents(): Int {
        // No file descriptors or other special objects are written, so no flags are set.
        return 0
    }

    /**
     * Called on writing an instance of PrivacyResource to the parcel
     *
     * @param dest instance of parcel
     * @param flags any additional data that the parcel might need
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // The order here is what the reader relies on: title first, then url.
        writeString(title)
        writeString(url)
    }
}
