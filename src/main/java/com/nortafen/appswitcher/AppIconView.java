package com.nortafen.appswitcher;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds references to views in an app icon.
*/
class AppIconView {
    /**
     * Filled once per inflated row in ImageAdapter.getView and reused while that row is recycled.
     */
    ImageView icon;
    ImageView blueLabel;
    TextView label;
    TextView description;
}
