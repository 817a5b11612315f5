/*
 * Binds the consent landing layout to typed, final view references. inflate turns the layout
 * resource into a view tree, and bind looks up each required child by id, then passes them all to
 * the private constructor. The root must be a ScrollView. A missing child stops binding with a
 * NullPointerException that names the first absent id. The included control-button block is
 * wrapped by bind in its own binding type rather than kept as a raw view.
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
 * Instances come only from bind, since the constructor is private and both inflate overloads end
 * in bind, so every field is set once an object exists.
 */
public final class FragmentConsentFlowLandingBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final ImageView bannerImage;

  @NonNull
  public final TextView descriptionText;

  /**
   * Holds the binding built from the view with id control_buttons, so callers reach the buttons
   * through this nested binding.
   */
  @NonNull
  public final ConsentControl1ButtonLayoutBinding controlButtons;

  @NonNull
  public final ConstraintLayout actionLayout;

  @NonNull
  public final FrameLayout overlayFrame;

  /**
   * Bound to the view with id header_image rather than an id matching the field name.
   */
  @NonNull
  public final ImageView imageView;

  /**
   * Bound to the view with id message_text.
   */
  @NonNull
  public final TextView captionText;

  @NonNull
  public final WaveView waveView;

  private FragmentConsentFlowLandingBinding(@NonNull ScrollView rootView,
      @NonNull ScrollView scrollView, @NonNull ConstraintLayout contentLayout,
      @NonNull ImageView iconImage, @NonNull TextView titleText,
      @NonNull ConstraintLayout footerLayout, @NonNull ImageView bannerImage,
      @NonNull TextView descriptionText, @NonNull ConsentControl1ButtonLayoutBinding controlButtons,
      @NonNull ConstraintLayout actionLayout, @NonNull FrameLayout overlayFrame,
      @NonNull ImageView imageView, @NonNull TextView captionText, @NonNull WaveView waveView) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.contentLayout = contentLayout;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.footerLayout = footerLayout;
    this.bannerImage = bannerImage;
    this.descriptionText = descriptionText;
    this.controlButtons = controlButtons;
    this.actionLayout = actionLayout;
    this.overlayFrame = overlayFrame;
    this.imageView = imageView;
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
  public static FragmentConsentFlowLandingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false still lets parent supply layout parameters for the
    // root, while attaching is left to the explicit addView below.
    View root = inflater.inflate(R.layout.fragment_consent_flow_landing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so a failed lookup can throw after the root has already been
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentConsentFlowLandingBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out with its id.
    int id;
    // id always holds the id of the lookup in progress, so a break names the absent view. For
    // example, if banner_image is missing, the five earlier lookups succeed, id is set to
    // R.id.banner_image, and the message reports that resource.
    missingId: {
      // The cast runs before any lookup, so a root that is not a ScrollView fails with
      // ClassCastException instead of the missing-view message.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.landing_content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.landing_icon_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.footer_layout;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.banner_image;
      ImageView bannerImage = ViewBindings.findChildViewById(rootView, id);
      if (bannerImage == null) {
        break missingId;
      }

      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.control_buttons;
      View controlButtons = ViewBindings.findChildViewById(rootView, id);
      if (controlButtons == null) {
        break missingId;
      }
      // Only the nested binding is kept; the raw included view is not stored in any field.
      ConsentControl1ButtonLayoutBinding binding_controlButtons = ConsentControl1ButtonLayoutBinding.bind(controlButtons);

      id = R.id.action_layout;
      ConstraintLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = R.id.overlay_frame;
      FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlayFrame == null) {
        break missingId;
      }

      id = R.id.header_image;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.message_text;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.wave_view;
      WaveView waveView = ViewBindings.findChildViewById(rootView, id);
      if (waveView == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeed; the root is passed twice, as rootView and as
      // scrollView.
      return new FragmentConsentFlowLandingBinding((ScrollView) rootView, scrollView, contentLayout,
          iconImage, titleText, footerLayout, bannerImage, descriptionText, binding_controlButtons,
          actionLayout, overlayFrame, imageView, captionText, waveView);
    }
    // getResourceName gives the id in package:type/entry form, so the message shows a readable
    // resource name instead of an integer; only the first missing view is ever reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
