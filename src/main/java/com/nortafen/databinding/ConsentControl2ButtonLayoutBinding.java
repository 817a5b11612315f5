/*
 * Binds an existing view tree with a ConstraintLayout root, two Buttons and a nested nav-indicator
 * binding, and declares no inflate method. bind checks R.id.q first and binds that view as a
 * ConsentNavIndicatorLayoutBinding, then finds the buttons at R.id.S and R.id.b0. A tree missing
 * both the R.id.q view and a button therefore reports R.id.q.
 */
package com.nortafen.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.nortafen.R;

public final class ConsentControl2ButtonLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button primaryButton;

  @NonNull
  public final ConsentNavIndicatorLayoutBinding navIndicator;

  @NonNull
  public final Button secondaryButton;

  /**
   * primaryButton and secondaryButton share a type, so swapping them in the constructor call would
   * still compile but would hand callers the wrong buttons.
   */
  private ConsentControl2ButtonLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button primaryButton, @NonNull ConsentNavIndicatorLayoutBinding navIndicator,
      @NonNull Button secondaryButton) {
    this.rootView = rootView;
    this.primaryButton = primaryButton;
    this.navIndicator = navIndicator;
    this.secondaryButton = secondaryButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConsentControl2ButtonLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.q;
      View navIndicator = ViewBindings.findChildViewById(rootView, id);
      if (navIndicator == null) {
        break missingId;
      }
      ConsentNavIndicatorLayoutBinding binding_navIndicator = ConsentNavIndicatorLayoutBinding.bind(navIndicator);

      id = R.id.S;
      Button primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.b0;
      Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, which differs from the lookup order
      // above.
      return new ConsentControl2ButtonLayoutBinding((ConstraintLayout) rootView, primaryButton,
          binding_navIndicator, secondaryButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
