/*
 * Binds a two-button bar layout that also contains a nested navigation indicator. bind, the only
 * factory here, first binds the nav_indicator subtree through ConsentNavIndicatorLayoutBinding,
 * then finds the two buttons, throwing on the first missing view. FragmentConsentFlowAlwaysBinding
 * reaches it this way for its control_buttons child.
 */
package com.nortafen.util.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.nortafen.util.R;

public final class ConsentControl2ButtonLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConsentNavIndicatorLayoutBinding navIndicator;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  private ConsentControl2ButtonLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConsentNavIndicatorLayoutBinding navIndicator, @NonNull Button firstButton,
      @NonNull Button secondButton) {
    this.rootView = rootView;
    this.navIndicator = navIndicator;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConsentControl2ButtonLayoutBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.nav_indicator;
      View navIndicator = ViewBindings.findChildViewById(rootView, id);
      if (navIndicator == null) {
        break missingId;
      }
      // If any dot inside the indicator is missing, this nested bind throws, and the message names
      // that dot rather than nav_indicator.
      ConsentNavIndicatorLayoutBinding binding_navIndicator = ConsentNavIndicatorLayoutBinding.bind(navIndicator);

      // Field order is not id order: firstButton is found by secondary_button and secondButton by
      // primary_button, so code that wires click handlers must follow this mapping.
      id = R.id.secondary_button;
      Button firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.primary_button;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      // The ConstraintLayout cast throws if the root has another type.
      return new ConsentControl2ButtonLayoutBinding((ConstraintLayout) rootView,
          binding_navIndicator, firstButton, secondButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
