/*
 * Returns its rootView field through ViewBinding's getRoot and exposes no child views.
 */
package com.nortafen.util.databinding;

import android.view.View;
import androidx.viewbinding.ViewBinding;

public final class DialogExplanationBinding implements ViewBinding {
  private View rootView;

  @Override
  public View getRoot() {
    return rootView;
  }
}
