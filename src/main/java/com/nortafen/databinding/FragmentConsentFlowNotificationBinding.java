/*
 * Binds the consent notification layout to typed view references on a ScrollView root. inflate
 * creates the tree from the layout resource and delegates to bind. bind resolves nine children by
 * id in order and builds the binding only if all are present; otherwise it throws a
 * NullPointerException naming the first absent id. The control_buttons view is wrapped in the
 * two-button binding type.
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
 * The constructor is private, so every instance comes from bind with all fields filled.
 */
public final class FragmentConsentFlowNotificationBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView iconImage;

  /**
   * Bound to the view with id notification_title.
   */
  @NonNull
  public final TextView titleText;

  @NonNull
  public final ConsentControl2ButtonLayoutBinding controlButtons;

  /**
   * Bound to the view with id action_layout.
   */
  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final FrameLayout overlayFrame;

  /**
   * Bound to the view with id header_image.
   */
  @NonNull
  public final ImageView bannerImage;

  /**
   * Bound to the view with id message_text.
   */
  @NonNull
  public final TextView messageText;

  @NonNull
  public final WaveView waveView;

  private FragmentConsentFlowNotificationBinding(@NonNull ScrollView rootView,
      @NonNull ScrollView scrollView, @NonNull ConstraintLayout contentLayout,
      @NonNull ImageView iconImage, @NonNull TextView titleText,
      @NonNull ConsentControl2ButtonLayoutBinding controlButtons,
      @NonNull ConstraintLayout footerLayout, @NonNull FrameLayout overlayFrame,
      @NonNull ImageView bannerImage, @NonNull TextView messageText, @NonNull WaveView waveView) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.contentLayout = contentLayout;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.controlButtons = controlButtons;
    this.footerLayout = footerLayout;
    this.overlayFrame = overlayFrame;
    this.bannerImage = bannerImage;
    this.messageText = messageText;
    this.waveView = waveView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConsentFlowNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConsentFlowNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false uses it only for layout parameters, and the addView
    // below does the attaching.
    View root = inflater.inflate(R.layout.fragment_consent_flow_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Because binding follows the attach, a missing view throws after the root is already in
    // parent.
    return bind(root);
  }

  @NonNull
  public static FragmentConsentFlowNotificationBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out with its id.
    int id;
    // id tracks the current lookup, so after a break it identifies the absent view. For example,
    // if overlay_frame is missing, five lookups succeed, id is R.id.overlay_frame, and that name
    // is reported.
    missingId: {
      // Casting first means a root of another type fails with ClassCastException before any
      // lookup.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.icon_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.notification_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.control_buttons;
      View controlButtons = ViewBindings.findChildViewById(rootView, id);
      if (controlButtons == null) {
        break missingId;
      }
      // The raw control_buttons view is not kept; only this nested binding reaches the
      // constructor.
      ConsentControl2ButtonLayoutBinding binding_controlButtons = ConsentControl2ButtonLayoutBinding.bind(controlButtons);

      id = R.id.action_layout;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.overlay_frame;
      FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlayFrame == null) {
        break missingId;
      }

      id = R.id.header_image;
      ImageView bannerImage = ViewBindings.findChildViewById(rootView, id);
      if (bannerImage == null) {
        break missingId;
      }

      id = R.id.message_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.wave_view;
      WaveView waveView = ViewBindings.findChildViewById(rootView, id);
      if (waveView == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeed; the root is passed both as rootView and as
      // scrollView.
      return new FragmentConsentFlowNotificationBinding((ScrollView) rootView, scrollView,
          contentLayout, iconImage, titleText, binding_controlButtons, footerLayout, overlayFrame,
          bannerImage, messageText, waveView);
    }
    // getResourceName turns the integer id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
