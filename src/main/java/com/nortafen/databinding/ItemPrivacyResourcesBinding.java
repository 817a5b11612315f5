/*
 * Satisfies the ViewBinding interface with no views and no factory methods; getRoot always throws
 * UnsupportedOperationException, so the root must come from the view holder instead.
 */
package com.nortafen.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ItemPrivacyResourcesBinding implements ViewBinding {
    @Override
    @NonNull
    public View getRoot() {
        throw new UnsupportedOperationException("ViewBinding for ItemPrivacyResourcesBinding has no root View. Use ViewHolder root view instead.");
    }
}
