package com.nortafen.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Declares no fields or methods of its own here; binds nothing.
 */
public final class DialogRateusStarBinding implements ViewBinding {
}
