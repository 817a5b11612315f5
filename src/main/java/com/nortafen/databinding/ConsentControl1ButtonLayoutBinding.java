/*
 * Binds an already inflated layout whose ConstraintLayout root holds a Button and a nested
 * nav-indicator layout. No inflate method is declared, so callers must supply the view. The nested
 * part is bound by ConsentNavIndicatorLayoutBinding.bind on the view found at R.id.q, so its four
 * image views are checked before the button.
 */
package com.nortafen.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.nortafen.R;

public final class ConsentControl1ButtonLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final ConsentNavIndicatorLayoutBinding navIndicator;

  private ConsentControl1ButtonLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button button, @NonNull ConsentNavIndicatorLayoutBinding navIndicator) {
    this.rootView = rootView;
    this.button = button;
    this.navIndicator = navIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConsentControl1ButtonLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.q;
      View navIndicator = ViewBindings.findChildViewById(rootView, id);
      if (navIndicator == null) {
        break missingId;
      }
      // The nested bind throws its own NullPointerException naming a missing indicator id. An
      // error can therefore come from inside this call rather than from this method's missingId
      // block.
      ConsentNavIndicatorLayoutBinding binding_navIndicator = ConsentNavIndicatorLayoutBinding.bind(navIndicator);

      id = R.id.b0;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      return new ConsentControl1ButtonLayoutBinding((ConstraintLayout) rootView, button,
          binding_navIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
