/*
 * Gives typed access to the activity_data_access_rationale layout, whose only required child is
 * the rationale_text TextView. inflate creates the tree and passes its root to bind. bind finds
 * the TextView, fails fast if it is absent, and returns a binding that holds the ConstraintLayout
 * root and that TextView.
 */
package com.nortafen.util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.nortafen.util.R;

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
    // Inflates without a parent, so the root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDataAccessRationaleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_data_access_rationale, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDataAccessRationaleBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.rationale_text;
      TextView rationaleText = ViewBindings.findChildViewById(rootView, id);
      if (rationaleText == null) {
        break missingId;
      }

      return new ActivityDataAccessRationaleBinding((ConstraintLayout) rootView, rationaleText);
    }
    // getResourceName turns the int id back into its full package:id/entry name, so the message
    // ends in id/rationale_text when that TextView is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
