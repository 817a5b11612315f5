/*
 * Gathers the views of the layout R.layout.k into one object of typed fields, so callers reach
 * each child without repeating lookups. Both inflate overloads inflate the layout and pass its
 * root to bind, which is the only caller of the private constructor. bind either returns a binding
 * with every field set or throws. The child under R.id.k is wrapped in its own
 * ConsentControl1ButtonLayoutBinding, so the views inside it are reached through controlButtons
 * rather than through fields here.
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

public final class FragmentConsentFlowLandingBinding implements ViewBinding {

  /**
   * Same object as scrollView: bind casts the one root view for both arguments, so getRoot and
   * scrollView always return the same ScrollView.
   */
  @NonNull private final ScrollView rootView;

  @NonNull public final ScrollView scrollView;

  @NonNull public final ConstraintLayout primaryLayout;

  @NonNull public final ImageView primaryImage;

  @NonNull public final TextView primaryText;

  @NonNull public final ConstraintLayout secondaryLayout;

  @NonNull public final ImageView secondaryImage;

  @NonNull public final TextView secondaryText;

  /**
   * A nested binding, not a view; the view found under R.id.k is the root that
   * ConsentControl1ButtonLayoutBinding.bind receives.
   */
  @NonNull public final ConsentControl1ButtonLayoutBinding controlButtons;

  @NonNull public final ConstraintLayout tertiaryLayout;

  @NonNull public final FrameLayout frameContainer;

  @NonNull public final ConstraintLayout quaternaryLayout;

  @NonNull public final ImageView illustrationImage;

  @NonNull public final TextView captionText;

  @NonNull public final WaveView waveView;

  private FragmentConsentFlowLandingBinding(
      @NonNull ScrollView rootView,
      @NonNull ScrollView scrollView,
      @NonNull ConstraintLayout primaryLayout,
      @NonNull ImageView primaryImage,
      @NonNull TextView primaryText,
      @NonNull ConstraintLayout secondaryLayout,
      @NonNull ImageView secondaryImage,
      @NonNull TextView secondaryText,
      @NonNull ConsentControl1ButtonLayoutBinding controlButtons,
      @NonNull ConstraintLayout tertiaryLayout,
      @NonNull FrameLayout frameContainer,
      @NonNull ConstraintLayout quaternaryLayout,
      @NonNull ImageView illustrationImage,
      @NonNull TextView captionText,
      @NonNull WaveView waveView) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.primaryLayout = primaryLayout;
    this.primaryImage = primaryImage;
    this.primaryText = primaryText;
    this.secondaryLayout = secondaryLayout;
    this.secondaryImage = secondaryImage;
    this.secondaryText = secondaryText;
    this.controlButtons = controlButtons;
    this.tertiaryLayout = tertiaryLayout;
    this.frameContainer = frameContainer;
    this.quaternaryLayout = quaternaryLayout;
    this.illustrationImage = illustrationImage;
    this.captionText = captionText;
    this.waveView = waveView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConsentFlowLandingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConsentFlowLandingBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater is always told not to attach, and passing parent still lets it build layout
    // params for the root from parent's type. The addView below does the attaching, so
    // attachToParent true needs a non-null parent, or parent.addView throws NullPointerException.
    View root = inflater.inflate(R.layout.k, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConsentFlowLandingBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to report its id.
    int id;
    missingId: {
      // A root that is not a ScrollView fails here with ClassCastException, before any child is
      // checked.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.b;
      // findChildViewById searches the views below rootView, and the result is cast to the
      // declared type on assignment. A view that has this id but another class therefore throws
      // ClassCastException instead of breaking out.
      ConstraintLayout primaryLayout = ViewBindings.findChildViewById(rootView, id);
      if (primaryLayout == null) {
        break missingId;
      }

      id = R.id.c;
      ImageView primaryImage = ViewBindings.findChildViewById(rootView, id);
      if (primaryImage == null) {
        break missingId;
      }

      id = R.id.d;
      TextView primaryText = ViewBindings.findChildViewById(rootView, id);
      if (primaryText == null) {
        break missingId;
      }

      id = R.id.e;
      ConstraintLayout secondaryLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondaryLayout == null) {
        break missingId;
      }

      id = R.id.f;
      ImageView secondaryImage = ViewBindings.findChildViewById(rootView, id);
      if (secondaryImage == null) {
        break missingId;
      }

      id = R.id.g;
      TextView secondaryText = ViewBindings.findChildViewById(rootView, id);
      if (secondaryText == null) {
        break missingId;
      }

      id = R.id.k;
      View controlButtons = ViewBindings.findChildViewById(rootView, id);
      if (controlButtons == null) {
        break missingId;
      }
      // Built only once the view is known non-null; any checks inside
      // ConsentControl1ButtonLayoutBinding.bind run here, between the R.id.k and R.id.r lookups.
      ConsentControl1ButtonLayoutBinding binding_controlButtons =
          ConsentControl1ButtonLayoutBinding.bind(controlButtons);

      id = R.id.r;
      ConstraintLayout tertiaryLayout = ViewBindings.findChildViewById(rootView, id);
      if (tertiaryLayout == null) {
        break missingId;
      }

      id = R.id.s;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.R;
      ConstraintLayout quaternaryLayout = ViewBindings.findChildViewById(rootView, id);
      if (quaternaryLayout == null) {
        break missingId;
      }

      id = R.id.S;
      ImageView illustrationImage = ViewBindings.findChildViewById(rootView, id);
      if (illustrationImage == null) {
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

      // Reached only when all thirteen lookups succeeded; rootView is cast again for the root
      // field, while scrollView holds the earlier cast of the same object.
      return new FragmentConsentFlowLandingBinding((ScrollView) rootView, scrollView,
          primaryLayout, primaryImage, primaryText, secondaryLayout, secondaryImage, secondaryText,
          binding_controlButtons, tertiaryLayout, frameContainer, quaternaryLayout,
          illustrationImage, captionText, waveView);
    }
    // id still holds the last id tried, which is the missing one. If R.id.b, c and d are found but
    // R.id.e is not, the block exits with id equal to R.id.e, and the message carries that
    // resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
