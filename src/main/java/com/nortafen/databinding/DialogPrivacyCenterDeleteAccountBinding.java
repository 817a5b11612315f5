package com.nortafen.databinding;

import android.view.View;
import androidx.viewbinding.ViewBinding;

/**
 * Declares only its root view and the accessor for it; binds nothing.
 */
public final class DialogPrivacyCenterDeleteAccountBinding implements ViewBinding {
  private View rootView;

  @Override
  public View getRoot() {
    return rootView;
  }
}
