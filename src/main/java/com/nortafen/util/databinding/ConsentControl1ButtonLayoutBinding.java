/*
 * Binds a button bar layout that holds a nested navigation indicator and a single primary_button.
 * It offers only bind, so the caller must already have the root view. bind wraps the nav_indicator
 * subtree in its own binding and then finds the button, throwing on the first view it cannot find.
 */
package com.nortafen.util.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.nortafen.util.R;

public final class ConsentControl1ButtonLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConsentNavIndicatorLayoutBinding navIndicator;

  @NonNull
  public final Button button;

  private ConsentControl1ButtonLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConsentNavIndicatorLayoutBinding navIndicator, @NonNull Button button) {
    this.rootView = rootView;
    this.navIndicator = navIndicator;
    this.button = button;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConsentControl1ButtonLayoutBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.nav_indicator;
      View navIndicator = ViewBindings.findChildViewById(rootView, id);
      if (navIndicator == null) {
        break missingId;
      }
      // The nested bind runs its own checks on the indicator's dots. If one is missing it throws
      // its own NullPointerException naming that dot, before primary_button is even looked up.
      ConsentNavIndicatorLayoutBinding binding_navIndicator = ConsentNavIndicatorLayoutBinding.bind(navIndicator);

      id = R.id.primary_button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // The ConstraintLayout cast throws ClassCastException for any other root type.
      return new ConsentControl1ButtonLayoutBinding((ConstraintLayout) rootView, binding_navIndicator, button);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
