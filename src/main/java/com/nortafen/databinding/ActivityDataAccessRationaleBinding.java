/*
 * Wraps a layout whose root is a ConstraintLayout holding a single TextView, giving callers typed
 * access to both. inflate(inflater) delegates with a null parent and no attach. The three-argument
 * inflate inflates R.layout.b and calls bind, and bind finds the text view and builds the instance
 * through the private constructor.
 */
package com.nortafen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.nortafen.R;

public final class ActivityDataAccessRationaleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView rationaleText;

  private ActivityDataAccessRationaleBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView rationaleText) {
    this.rootView = rootView;
    this.rationaleText = rationaleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDataAccessRationaleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDataAccessRationaleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so inflate returns the inflated root, not parent. The manual
    // addView then attaches it, and that step needs a non-null parent.
    View root = inflater.inflate(R.layout.b, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDataAccessRationaleBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.t;
      TextView rationaleText = ViewBindings.findChildViewById(rootView, id);
      if (rationaleText == null) {
        break missingId;
      }

      return new ActivityDataAccessRationaleBinding((ConstraintLayout) rootView, rationaleText);
    }
    // Reached only by a break, when the R.id.t lookup returned null. The exception text ends with
    // that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
