/*
 * Loads a drawable by resolving a file name to its path in the app's private files directory and
 * decoding it there.
 */
package com.nortafen.util.tools

import android.app.Activity
import android.graphics.drawable.Drawable

internal class ImageHelper {
    internal companion object {
        fun loadDrawable(activity: Activity, filename: String): Drawable? {
            val inputStream = activity.getFileStreamPath(filename)
            return Drawable.createFromPath(inputStream.path)
        }
    }
}
