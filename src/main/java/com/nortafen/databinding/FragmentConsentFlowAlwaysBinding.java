/*
 * Binds R.layout.j, whose ScrollView root contains three ConstraintLayouts, a FrameLayout, seven
 * TextViews, five ImageViews, a divider view, a WaveView and a nested two-button control block.
 * inflate delegates to bind, which casts the root and looks up nineteen children by id in a fixed
 * order. It binds the control block through ConsentControl2ButtonLayoutBinding, which in turn
 * binds its nav indicator, and only then calls the private constructor. Any null lookup ends the
 * sequence and throws NullPointerException naming that id, so no partly bound instance is
 * returned.
 */
package com.nortafen.databinding;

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

import com.nortafen.util.tools.WaveView;
import com.nortafen.R;

public final class FragmentConsentFlowAlwaysBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView bodyOne;

  @NonNull
  public final TextView bodyThree;

  @NonNull
  public final TextView bodyTwo;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Nested binding over the view found at R.id.k. Its own fields, including navIndicator, give
   * access to the buttons and indicator images.
   */
  @NonNull
  public final ConsentControl2ButtonLayoutBinding controlButtons;

  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final TextView footnote;

  @NonNull
  public final ConstraintLayout headerLayout;

  @NonNull
  public final TextView heading;

  @NonNull
  public final ImageView iconFive;

  @NonNull
  public final ImageView iconFour;

  @NonNull
  public final ImageView iconOne;

  @NonNull
  public final ImageView iconThree;

  @NonNull
  public final ImageView iconTwo;

  @NonNull
  public final FrameLayout illustrationContainer;

  /**
   * Refers to the same object as rootView, because bind passes the root cast to ScrollView for
   * both.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  /**
   * Typed only as View, so the layout may use any view class here.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final WaveView waveView;

  /**
   * Parameters are in alphabetical order by name apart from divider, and many share a type (seven
   * TextViews, five ImageViews, three ConstraintLayouts). A reordering in bind's call would still
   * compile and silently assign views to the wrong fields.
   */
  private FragmentConsentFlowAlwaysBinding(@NonNull ScrollView rootView, @NonNull TextView bodyOne,
      @NonNull TextView bodyThree, @NonNull TextView bodyTwo,
      @NonNull ConstraintLayout contentLayout,
      @NonNull ConsentControl2ButtonLayoutBinding controlButtons,
      @NonNull ConstraintLayout footerLayout, @NonNull TextView footnote,
      @NonNull ConstraintLayout headerLayout, @NonNull TextView heading,
      @NonNull ImageView iconFive, @NonNull ImageView iconFour, @NonNull ImageView iconOne,
      @NonNull ImageView iconThree, @NonNull ImageView iconTwo,
      @NonNull FrameLayout illustrationContainer, @NonNull ScrollView scrollView,
      @NonNull TextView subtitleText, @NonNull TextView titleText, @NonNull View divider,
      @NonNull WaveView waveView) {
    this.rootView = rootView;
    this.bodyOne = bodyOne;
    this.bodyThree = bodyThree;
    this.bodyTwo = bodyTwo;
    this.contentLayout = contentLayout;
    this.controlButtons = controlButtons;
    this.footerLayout = footerLayout;
    this.footnote = footnote;
    this.headerLayout = headerLayout;
    this.heading = heading;
    this.iconFive = iconFive;
    this.iconFour = iconFour;
    this.iconOne = iconOne;
    this.iconThree = iconThree;
    this.iconTwo = iconTwo;
    this.illustrationContainer = illustrationContainer;
    this.scrollView = scrollView;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.divider = divider;
    this.waveView = waveView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConsentFlowAlwaysBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConsentFlowAlwaysBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the ScrollView root itself, which bind casts.
    // A true attachToParent with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.j, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConsentFlowAlwaysBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a ScrollView throws ClassCastException
      // before any missing-view check runs.
      ScrollView scrollView = (ScrollView) rootView;

      // The lookup order here, not field order, decides which id is reported. For example, if both
      // R.id.g and R.id.x are missing, the message names R.id.g's resource because its check comes
      // first.
      id = R.id.d;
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
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.k;
      // Looked up as a plain View because it is handed straight to the nested bind, which casts it
      // to ConstraintLayout after checking its own children.
      View controlButtons = ViewBindings.findChildViewById(rootView, id);
      if (controlButtons == null) {
        break missingId;
      }
      // This call can itself throw for R.id.q, R.id.S, R.id.b0 or any indicator id. The message
      // may then name an id from the nested layouts, and the later ids here are never checked.
      ConsentControl2ButtonLayoutBinding binding_controlButtons = ConsentControl2ButtonLayoutBinding.bind(controlButtons);

      id = R.id.r;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.s;
      FrameLayout illustrationContainer = ViewBindings.findChildViewById(rootView, id);
      if (illustrationContainer == null) {
        break missingId;
      }

      id = R.id.w;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.x;
      TextView heading = ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }

      id = R.id.y;
      TextView bodyOne = ViewBindings.findChildViewById(rootView, id);
      if (bodyOne == null) {
        break missingId;
      }

      id = R.id.z;
      TextView bodyTwo = ViewBindings.findChildViewById(rootView, id);
      if (bodyTwo == null) {
        break missingId;
      }

      id = R.id.A;
      TextView bodyThree = ViewBindings.findChildViewById(rootView, id);
      if (bodyThree == null) {
        break missingId;
      }

      id = R.id.R;
      ImageView iconOne = ViewBindings.findChildViewById(rootView, id);
      if (iconOne == null) {
        break missingId;
      }

      id = R.id.q0;
      ImageView iconTwo = ViewBindings.findChildViewById(rootView, id);
      if (iconTwo == null) {
        break missingId;
      }

      id = R.id.r0;
      ImageView iconThree = ViewBindings.findChildViewById(rootView, id);
      if (iconThree == null) {
        break missingId;
      }

      id = R.id.s0;
      ImageView iconFour = ViewBindings.findChildViewById(rootView, id);
      if (iconFour == null) {
        break missingId;
      }

      id = R.id.t0;
      ImageView iconFive = ViewBindings.findChildViewById(rootView, id);
      if (iconFive == null) {
        break missingId;
      }

      id = R.id.D0;
      TextView footnote = ViewBindings.findChildViewById(rootView, id);
      if (footnote == null) {
        break missingId;
      }

      id = R.id.E0;
      WaveView waveView = ViewBindings.findChildViewById(rootView, id);
      if (waveView == null) {
        break missingId;
      }

      id = R.id.H0;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Arguments must match the constructor's parameter order, not the lookup order above.
      return new FragmentConsentFlowAlwaysBinding((ScrollView) rootView, bodyOne, bodyThree,
          bodyTwo, contentLayout, binding_controlButtons, footerLayout, footnote, headerLayout,
          heading, iconFive, iconFour, iconOne, iconThree, iconTwo, illustrationContainer,
          scrollView, subtitleText, titleText, divider, waveView);
    }
    // Reached only through a break. getResourceName gives the package-qualified resource name of
    // the last id assigned, which is the one that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
