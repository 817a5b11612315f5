/*
 * Exposes each child of the layout R.layout.l as a typed public field, filled in one pass by bind
 * so that a partly built instance never escapes. The inflate overloads only inflate and hand the
 * root to bind, and a caller holding an already-inflated tree can call bind directly. Fifteen ids
 * are resolved in a fixed order, and the child under R.id.k becomes a
 * ConsentControl2ButtonLayoutBinding. The first id that cannot be found ends the pass with an
 * exception naming it.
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

public final class FragmentConsentFlowLocationBinding implements ViewBinding {

  /**
   * Points at the same ScrollView as scrollView, since bind passes one root cast for both.
   */
  @NonNull private final ScrollView rootView;

  @NonNull public final ScrollView scrollView;

  @NonNull public final TextView titleText;

  @NonNull public final TextView subtitleText;

  @NonNull public final ConstraintLayout contentLayout;

  /**
   * Nested binding whose root is the view under R.id.k; the views inside it are reached through
   * this object.
   */
  @NonNull public final ConsentControl2ButtonLayoutBinding controlButtons;

  @NonNull public final ConstraintLayout footerLayout;

  @NonNull public final FrameLayout frameContainer;

  @NonNull public final ConstraintLayout bodyLayout;

  @NonNull public final TextView bodyTextOne;

  @NonNull public final TextView bodyTextTwo;

  @NonNull public final TextView bodyTextThree;

  @NonNull public final ConstraintLayout detailLayout;

  @NonNull public final ImageView iconImage;

  @NonNull public final TextView footerText;

  @NonNull public final WaveView waveView;

  /**
   * Declared as plain View, so whatever view class sits under R.id.I0 is accepted; only its
   * absence fails.
   */
  @NonNull public final View dividerView;

  /**
   * Only bind calls this, and only after all fifteen lookups returned non-null views.
   */
  private FragmentConsentFlowLocationBinding(
      @NonNull ScrollView rootView,
      @NonNull ScrollView scrollView,
      @NonNull TextView titleText,
      @NonNull TextView subtitleText,
      @NonNull ConstraintLayout contentLayout,
      @NonNull ConsentControl2ButtonLayoutBinding controlButtons,
      @NonNull ConstraintLayout footerLayout,
      @NonNull FrameLayout frameContainer,
      @NonNull ConstraintLayout bodyLayout,
      @NonNull TextView bodyTextOne,
      @NonNull TextView bodyTextTwo,
      @NonNull TextView bodyTextThree,
      @NonNull ConstraintLayout detailLayout,
      @NonNull ImageView iconImage,
      @NonNull TextView footerText,
      @NonNull WaveView waveView,
      @NonNull View dividerView) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.contentLayout = contentLayout;
    this.controlButtons = controlButtons;
    this.footerLayout = footerLayout;
    this.frameContainer = frameContainer;
    this.bodyLayout = bodyLayout;
    this.bodyTextOne = bodyTextOne;
    this.bodyTextTwo = bodyTextTwo;
    this.bodyTextThree = bodyTextThree;
    this.detailLayout = detailLayout;
    this.iconImage = iconImage;
    this.footerText = footerText;
    this.waveView = waveView;
    this.dividerView = dividerView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConsentFlowLocationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is returned detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConsentFlowLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent goes to the inflater only for layout params, with attach forced off. Attaching
    // happens through addView below, which throws NullPointerException if attachToParent is true
    // and parent is null.
    View root = inflater.inflate(R.layout.l, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConsentFlowLocationBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to report its id.
    int id;
    missingId: {
      // Fails with ClassCastException before any lookup if the inflated root is not a ScrollView.
      ScrollView scrollView = (ScrollView) rootView;
      id = R.id.d;
      // Found views stay in locals until the constructor call, so a later failure discards them. A
      // view with this id that is not a TextView fails the assignment cast rather than breaking
      // out.
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.g;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.h;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.k;
      View controlButtons = ViewBindings.findChildViewById(rootView, id);
      if (controlButtons == null) {
        break missingId;
      }
      // Created only after the null check above, so ConsentControl2ButtonLayoutBinding.bind is
      // never handed null.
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

      id = R.id.w;
      ConstraintLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
      if (bodyLayout == null) {
        break missingId;
      }

      id = R.id.x;
      TextView bodyTextOne = ViewBindings.findChildViewById(rootView, id);
      if (bodyTextOne == null) {
        break missingId;
      }

      id = R.id.y;
      TextView bodyTextTwo = ViewBindings.findChildViewById(rootView, id);
      if (bodyTextTwo == null) {
        break missingId;
      }

      id = R.id.z;
      TextView bodyTextThree = ViewBindings.findChildViewById(rootView, id);
      if (bodyTextThree == null) {
        break missingId;
      }

      id = R.id.R;
      ConstraintLayout detailLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailLayout == null) {
        break missingId;
      }

      id = R.id.S;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.E0;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.G0;
      WaveView waveView = ViewBindings.findChildViewById(rootView, id);
      if (waveView == null) {
        break missingId;
      }

      // Last lookup; a tree lacking only this view fails after fourteen earlier lookups succeeded.
      id = R.id.I0;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      return new FragmentConsentFlowLocationBinding((ScrollView) rootView, scrollView, titleText,
          subtitleText, contentLayout, binding_controlButtons, footerLayout, frameContainer,
          bodyLayout, bodyTextOne, bodyTextTwo, bodyTextThree, detailLayout, iconImage, footerText,
          waveView, dividerView);
    }
    // id is left at the lookup that failed. For example, with R.id.d, g and h found and R.id.k
    // missing, id is R.id.k, controlButtons is never bound, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
