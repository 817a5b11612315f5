/*
 * Binds a ConstraintLayout that holds four ImageViews; ConsentControl1ButtonLayoutBinding and
 * ConsentControl2ButtonLayoutBinding call bind on a child view they have found. Lookups run in the
 * order R.id.D, R.id.E, R.id.F, R.id.G, and the first null stops the rest, so only that first
 * missing id appears in the exception.
 */
package com.nortafen.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.nortafen.R;

public final class ConsentNavIndicatorLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView indicatorFour;

  @NonNull
  public final ImageView indicatorOne;

  @NonNull
  public final ImageView indicatorThree;

  @NonNull
  public final ImageView indicatorTwo;

  /**
   * All four parameters are ImageView and follow the alphabetical order of their names (Four, One,
   * Three, Two), not numeric order, so the compiler cannot catch a mix-up between them.
   */
  private ConsentNavIndicatorLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView indicatorFour, @NonNull ImageView indicatorOne,
      @NonNull ImageView indicatorThree, @NonNull ImageView indicatorTwo) {
    this.rootView = rootView;
    this.indicatorFour = indicatorFour;
    this.indicatorOne = indicatorOne;
    this.indicatorThree = indicatorThree;
    this.indicatorTwo = indicatorTwo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConsentNavIndicatorLayoutBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.D;
      ImageView indicatorFour = ViewBindings.findChildViewById(rootView, id);
      if (indicatorFour == null) {
        break missingId;
      }

      id = R.id.E;
      ImageView indicatorOne = ViewBindings.findChildViewById(rootView, id);
      if (indicatorOne == null) {
        break missingId;
      }

      id = R.id.F;
      ImageView indicatorThree = ViewBindings.findChildViewById(rootView, id);
      if (indicatorThree == null) {
        break missingId;
      }

      id = R.id.G;
      ImageView indicatorTwo = ViewBindings.findChildViewById(rootView, id);
      if (indicatorTwo == null) {
        break missingId;
      }

      // The root cast happens only once all four images are found. A root that is not a
      // ConstraintLayout then throws ClassCastException.
      return new ConsentNavIndicatorLayoutBinding((ConstraintLayout) rootView, indicatorFour,
          indicatorOne, indicatorThree, indicatorTwo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
