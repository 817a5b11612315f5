/*
 * Wraps the views of the layout R.layout.m in typed fields for a screen whose root is a
 * ScrollView. inflate turns the layout into views and delegates to bind, which resolves ten child
 * ids in order and wraps the child under R.id.k in a ConsentControl2ButtonLayoutBinding. bind then
 * either builds the binding through the private constructor or throws, naming the first missing
 * id.
 */
package com.nortafen.util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.nortafen.util.R;
import com.nortafen.util.tools.WaveView;

public final class FragmentConsentFlowNotificationBinding implements ViewBinding {

  /**
   * The same object as scrollView; getRoot returns it for the caller to attach or set as content.
   */
  @NonNull private final ScrollView rootView;

  @NonNull public final ScrollView scrollView;

  @NonNull public final ConstraintLayout headerLayout;

  @NonNull public final ImageView headerImage;

  @NonNull public final TextView headerText;

  @NonNull public final ConsentControl2ButtonLayoutBinding controlButtons;

  @NonNull public final ConstraintLayout footerLayout;

  @NonNull public final FrameLayout frameContainer;

  @NonNull public final ConstraintLayout bodyLayout;

  @NonNull public final ImageView iconImage;

  @NonNull public final TextView captionText;

  @NonNull public final WaveView waveView;

  /**
   * Reached only from bind, so no field is ever set to a missing view.
   */
  private FragmentConsentFlowNotificationBinding(
      @NonNull ScrollView rootView,
      @NonNull ScrollView scrollView,
      @NonNull ConstraintLayout headerLayout,
      @NonNull ImageView headerImage,
      @NonNull TextView headerText,
      @NonNull ConsentControl2ButtonLayoutBinding controlButtons,
      @NonNull ConstraintLayout footerLayout,
      @NonNull FrameLayout frameContainer,
      @NonNull ConstraintLayout bodyLayout,
      @NonNull ImageView iconImage,
      @NonNull TextView captionText,
      @NonNull WaveView waveView) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.headerLayout = headerLayout;
    this.headerImage = headerImage;
    this.headerText = headerText;
    this.controlButtons = controlButtons;
    this.footerLayout = footerLayout;
    this.frameContainer = frameContainer;
    this.bodyLayout = bodyLayout;
    this.iconImage = iconImage;
    this.captionText = captionText;
    this.waveView = waveView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConsentFlowNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConsentFlowNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; addView below does it, and it needs a non-null
    // parent whenever attachToParent is true, or it throws NullPointerException.
    View root = inflater.inflate(R.layout.m, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConsentFlowNotificationBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to report its id.
    int id;
    missingId: {
      // The root type is checked first: anything but a ScrollView throws ClassCastException before
      // any child lookup.
      ScrollView scrollView = (ScrollView) rootView;
      id = R.id.h;
      // The returned view is cast to ConstraintLayout on assignment, so a view with this id of
      // another class throws ClassCastException rather than reaching the null check.
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.i;
      ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
      if (headerImage == null) {
        break missingId;
      }

      id = R.id.j;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.k;
      View controlButtons = ViewBindings.findChildViewById(rootView, id);
      if (controlButtons == null) {
        break missingId;
      }
      // Runs between the R.id.k and R.id.r lookups, so anything
      // ConsentControl2ButtonLayoutBinding.bind throws interrupts the sequence there.
      ConsentControl2ButtonLayoutBinding binding_controlButtons =
          ConsentControl2ButtonLayoutBinding.bind(controlButtons);
      id = R.id.r;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.s;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.R;
      ConstraintLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
      if (bodyLayout == null) {
        break missingId;
      }

      id = R.id.S;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.E0;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.G0;
      WaveView waveView = ViewBindings.findChildViewById(rootView, id);
      if (waveView == null) {
        break missingId;
      }

      // Only reached after all ten views were found non-null.
      return new FragmentConsentFlowNotificationBinding((ScrollView) rootView, scrollView,
          headerLayout, headerImage, headerText, binding_controlButtons, footerLayout,
          frameContainer, bodyLayout, iconImage, captionText, waveView);
    }
    // id holds whichever lookup failed. For example, if R.id.h and i are found but R.id.j is not,
    // the message names R.id.j's resource, and the later lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
