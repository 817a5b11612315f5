/*
 * Binds the consent location layout, whose root is a ScrollView, to typed view references. inflate
 * builds the tree from the layout resource and always ends in bind. bind performs fourteen id
 * lookups in a fixed order and stops at the first one that finds nothing, throwing a
 * NullPointerException with that id's resource name. The control_buttons view is wrapped in the
 * two-button binding type. Several fields are bound to ids whose names differ from the field
 * names, so the id in bind is what decides which view a field refers to.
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

/**
 * Built only by bind through the private constructor, so each field is non-null in every instance.
 */
public final class FragmentConsentFlowLocationBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Bound to the view with id title_text.
   */
  @NonNull
  public final TextView subtitleText;

  /**
   * Bound to the view with id description_text.
   */
  @NonNull
  public final TextView titleText;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Wraps the control_buttons view in ConsentControl2ButtonLayoutBinding rather than the
   * single-button type used on the landing screen.
   */
  @NonNull
  public final ConsentControl2ButtonLayoutBinding controlButtons;

  /**
   * Bound to the view with id action_layout.
   */
  @NonNull
  public final ConstraintLayout detailsLayout;

  @NonNull
  public final FrameLayout overlayFrame;

  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final TextView headingText;

  @NonNull
  public final TextView bodyText;

  @NonNull
  public final TextView captionText;

  /**
   * Bound to the view with id header_image.
   */
  @NonNull
  public final ImageView iconImage;

  /**
   * Bound to the view with id message_text.
   */
  @NonNull
  public final TextView footerText;

  @NonNull
  public final WaveView waveView;

  /**
   * Declared as plain View, so whatever widget class carries the divider id satisfies the lookup.
   */
  @NonNull
  public final View divider;

  private FragmentConsentFlowLocationBinding(@NonNull ScrollView rootView,
      @NonNull ScrollView scrollView, @NonNull TextView subtitleText, @NonNull TextView titleText,
      @NonNull ConstraintLayout contentLayout,
      @NonNull ConsentControl2ButtonLayoutBinding controlButtons,
      @NonNull ConstraintLayout detailsLayout, @NonNull FrameLayout overlayFrame,
      @NonNull ConstraintLayout mainLayout, @NonNull TextView headingText,
      @NonNull TextView bodyText, @NonNull TextView captionText, @NonNull ImageView iconImage,
      @NonNull TextView footerText, @NonNull WaveView waveView, @NonNull View divider) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.contentLayout = contentLayout;
    this.controlButtons = controlButtons;
    this.detailsLayout = detailsLayout;
    this.overlayFrame = overlayFrame;
    this.mainLayout = mainLayout;
    this.headingText = headingText;
    this.bodyText = bodyText;
    this.captionText = captionText;
    this.iconImage = iconImage;
    this.footerText = footerText;
    this.waveView = waveView;
    this.divider = divider;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConsentFlowLocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConsentFlowLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets it supply layout parameters while attachment
    // waits for the addView below.
    View root = inflater.inflate(R.layout.fragment_consent_flow_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Any attach happens first, so a failed lookup throws after the root is already in parent.
    return bind(root);
  }

  @NonNull
  public static FragmentConsentFlowLocationBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out with its id.
    int id;
    // A break jumps past the constructor call to the throw, and id still holds the failed lookup's
    // id. For example, if main_layout is missing, six lookups succeed, id becomes
    // R.id.main_layout, and that name is reported.
    missingId: {
      // The cast runs before any lookup, so a non-ScrollView root fails with ClassCastException
      // instead of the missing-view message.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.title_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.description_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.control_buttons;
      View controlButtons = ViewBindings.findChildViewById(rootView, id);
      if (controlButtons == null) {
        break missingId;
      }
      // The nested binding replaces the raw view; only the binding is passed on to the
      // constructor.
      ConsentControl2ButtonLayoutBinding binding_controlButtons = ConsentControl2ButtonLayoutBinding.bind(controlButtons);

      id = R.id.action_layout;
      ConstraintLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = R.id.overlay_frame;
      FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlayFrame == null) {
        break missingId;
      }

      id = R.id.main_layout;
      ConstraintLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.heading_text;
      TextView headingText = ViewBindings.findChildViewById(rootView, id);
      if (headingText == null) {
        break missingId;
      }

      id = R.id.body_text;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = R.id.caption_text;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.header_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.message_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.wave_view;
      WaveView waveView = ViewBindings.findChildViewById(rootView, id);
      if (waveView == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeed; the root is passed both as rootView and
      // as scrollView.
      return new FragmentConsentFlowLocationBinding((ScrollView) rootView, scrollView, subtitleText,
          titleText, contentLayout, binding_controlButtons, detailsLayout, overlayFrame, mainLayout,
          headingText, bodyText, captionText, iconImage, footerText, waveView, divider);
    }
    // Only the first missing id is reported, in the package:type/entry form returned by
    // getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
