/*
 * Gathers the views of the layout R.layout.n into typed fields for a screen rooted at a
 * ConstraintLayout rather than a ScrollView. The inflate overloads inflate and delegate to bind,
 * which resolves twenty child ids in a fixed order. bind either builds the binding through the
 * private constructor or throws, naming the first id it could not find. Unlike the
 * ScrollView-rooted bindings beside it, the root is also exposed as contentLayout, and no nested
 * binding is built.
 */
package com.nortafen.util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.nortafen.util.R;
import com.nortafen.util.tools.WaveView;

public final class FragmentPermissionsPromptsProgressBinding implements ViewBinding {

  /**
   * Same object as contentLayout; both come from casting the one root view in bind.
   */
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final ImageView iconImage;

  @NonNull public final CircularProgressIndicator progressIndicator;

  /**
   * Declared as plain View, as are secondDivider, thirdDivider and bottomDivider, so any view
   * class under those ids is accepted.
   */
  @NonNull public final View firstDivider;

  @NonNull public final TextView titleText;

  /**
   * Not a child lookup: this is the root itself, cast to ConstraintLayout.
   */
  @NonNull public final ConstraintLayout contentLayout;

  @NonNull public final TextView descriptionText;

  /**
   * SwitchMaterial and CircularProgressIndicator come from the Material Components library.
   */
  @NonNull public final SwitchMaterial firstSwitch;

  @NonNull public final View secondDivider;

  @NonNull public final ImageView secondIconImage;

  @NonNull public final TextView secondTitleText;

  @NonNull public final SwitchMaterial secondSwitch;

  @NonNull public final View thirdDivider;

  @NonNull public final ConstraintLayout footerLayout;

  @NonNull public final TextView footerTextOne;

  @NonNull public final TextView footerTextTwo;

  @NonNull public final TextView footerTextThree;

  @NonNull public final TextView footerTextFour;

  @NonNull public final TextView footerTextFive;

  @NonNull public final TextView footerTextSix;

  @NonNull public final WaveView waveView;

  @NonNull public final View bottomDivider;

  /**
   * Called only from bind, once all twenty lookups and the root cast have succeeded.
   */
  private FragmentPermissionsPromptsProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView iconImage, @NonNull CircularProgressIndicator progressIndicator,
      @NonNull View firstDivider, @NonNull TextView titleText,
      @NonNull ConstraintLayout contentLayout, @NonNull TextView descriptionText,
      @NonNull SwitchMaterial firstSwitch, @NonNull View secondDivider,
      @NonNull ImageView secondIconImage, @NonNull TextView secondTitleText,
      @NonNull SwitchMaterial secondSwitch, @NonNull View thirdDivider,
      @NonNull ConstraintLayout footerLayout, @NonNull TextView footerTextOne,
      @NonNull TextView footerTextTwo, @NonNull TextView footerTextThree,
      @NonNull TextView footerTextFour, @NonNull TextView footerTextFive,
      @NonNull TextView footerTextSix, @NonNull WaveView waveView, @NonNull View bottomDivider) {
    this.rootView = rootView;
    this.iconImage = iconImage;
    this.progressIndicator = progressIndicator;
    this.firstDivider = firstDivider;
    this.titleText = titleText;
    this.contentLayout = contentLayout;
    this.descriptionText = descriptionText;
    this.firstSwitch = firstSwitch;
    this.secondDivider = secondDivider;
    this.secondIconImage = secondIconImage;
    this.secondTitleText = secondTitleText;
    this.secondSwitch = secondSwitch;
    this.thirdDivider = thirdDivider;
    this.footerLayout = footerLayout;
    this.footerTextOne = footerTextOne;
    this.footerTextTwo = footerTextTwo;
    this.footerTextThree = footerTextThree;
    this.footerTextFour = footerTextFour;
    this.footerTextFive = footerTextFive;
    this.footerTextSix = footerTextSix;
    this.waveView = waveView;
    this.bottomDivider = bottomDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPermissionsPromptsProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPermissionsPromptsProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, and parent only supplies layout params. addView then attaches
    // when asked; with attachToParent true and a null parent, it throws NullPointerException.
    View root = inflater.inflate(R.layout.n, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPermissionsPromptsProgressBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to report its id.
    int id;
    missingId: {
      id = R.id.a;
      // findChildViewById searches below rootView, and the result is cast to ImageView on
      // assignment. A view of another class with this id therefore throws ClassCastException
      // instead of breaking out.
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.o;
      CircularProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.B;
      View firstDivider = ViewBindings.findChildViewById(rootView, id);
      if (firstDivider == null) {
        break missingId;
      }

      id = R.id.C;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root cast sits after four lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException only when R.id.a, o, B and C were all found. If one of those is
      // missing, the missing-view NullPointerException comes first.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.O;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.P;
      // A view under R.id.P that is not a SwitchMaterial fails the assignment cast here.
      SwitchMaterial firstSwitch = ViewBindings.findChildViewById(rootView, id);
      if (firstSwitch == null) {
        break missingId;
      }

      id = R.id.Q;
      View secondDivider = ViewBindings.findChildViewById(rootView, id);
      if (secondDivider == null) {
        break missingId;
      }

      id = R.id.S;
      ImageView secondIconImage = ViewBindings.findChildViewById(rootView, id);
      if (secondIconImage == null) {
        break missingId;
      }

      id = R.id.X;
      TextView secondTitleText = ViewBindings.findChildViewById(rootView, id);
      if (secondTitleText == null) {
        break missingId;
      }

      id = R.id.Y;
      SwitchMaterial secondSwitch = ViewBindings.findChildViewById(rootView, id);
      if (secondSwitch == null) {
        break missingId;
      }

      id = R.id.Z;
      View thirdDivider = ViewBindings.findChildViewById(rootView, id);
      if (thirdDivider == null) {
        break missingId;
      }

      id = R.id.d0;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.e0;
      TextView footerTextOne = ViewBindings.findChildViewById(rootView, id);
      if (footerTextOne == null) {
        break missingId;
      }

      id = R.id.f0;
      TextView footerTextTwo = ViewBindings.findChildViewById(rootView, id);
      if (footerTextTwo == null) {
        break missingId;
      }

      id = R.id.p0;
      TextView footerTextThree = ViewBindings.findChildViewById(rootView, id);
      if (footerTextThree == null) {
        break missingId;
      }

      id = R.id.q0;
      TextView footerTextFour = ViewBindings.findChildViewById(rootView, id);
      if (footerTextFour == null) {
        break missingId;
      }

      id = R.id.v0;
      TextView footerTextFive = ViewBindings.findChildViewById(rootView, id);
      if (footerTextFive == null) {
        break missingId;
      }

      id = R.id.D0;
      TextView footerTextSix = ViewBindings.findChildViewById(rootView, id);
      if (footerTextSix == null) {
        break missingId;
      }

      id = R.id.G0;
      WaveView waveView = ViewBindings.findChildViewById(rootView, id);
      if (waveView == null) {
        break missingId;
      }

      // Last of twenty lookups; the binding is built only if it succeeds.
      id = R.id.J0;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      // rootView is cast again for the root field; contentLayout holds the earlier cast of the
      // same object.
      return new FragmentPermissionsPromptsProgressBinding((ConstraintLayout) rootView, iconImage,
          progressIndicator, firstDivider, titleText, contentLayout, descriptionText, firstSwitch,
          secondDivider, secondIconImage, secondTitleText, secondSwitch, thirdDivider, footerLayout,
          footerTextOne, footerTextTwo, footerTextThree, footerTextFour, footerTextFive,
          footerTextSix, waveView, bottomDivider);
    }
    // id is left at the failing lookup. With R.id.a through R.id.f0 found and R.id.p0 missing, the
    // block exits with id equal to R.id.p0, the five lookups after it never run, and the message
    // names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
