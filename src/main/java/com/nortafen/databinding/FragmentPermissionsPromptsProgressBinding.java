/*
 * Binds a permissions layout with a ConstraintLayout root that holds a progress header, two switch
 * rows, text blocks, dividers and a WaveView. inflate builds the tree from the layout resource and
 * passes it to bind. bind performs twenty id lookups in a fixed order, casts the root itself for
 * contentLayout, and constructs the binding only when every lookup succeeds. The first lookup that
 * finds nothing ends binding with a NullPointerException naming that id. Several fields are bound
 * to ids whose names differ from the field names, so the id in bind decides which view a field
 * refers to.
 */
package com.nortafen.databinding;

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

import com.nortafen.util.tools.WaveView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.nortafen.R;

/**
 * Instances come only from bind, so every field is non-null in any instance.
 */
public final class FragmentPermissionsPromptsProgressBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  /**
   * Bound to the view with id progress_icon.
   */
  @NonNull
  public final ImageView iconImage;

  /**
   * Bound to the view with id progress_indicator.
   */
  @NonNull
  public final CircularProgressIndicator progressIndicator;

  @NonNull
  public final View dividerOne;

  /**
   * Bound to the view with id progress_title.
   */
  @NonNull
  public final TextView titleText;

  /**
   * The root itself, not a child, found by cast rather than by lookup.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView primaryText;

  /**
   * Bound to the view with id permission_switch.
   */
  @NonNull
  public final SwitchMaterial permissionSwitch;

  @NonNull
  public final View dividerTwo;

  /**
   * Bound to the view with id header_image.
   */
  @NonNull
  public final ImageView promptIcon;

  @NonNull
  public final TextView promptText;

  /**
   * Bound to the view with id prompt_switch.
   */
  @NonNull
  public final SwitchMaterial promptSwitch;

  @NonNull
  public final View dividerThree;

  @NonNull
  public final ConstraintLayout promptsLayout;

  /**
   * Bound to the view with id prompts_body_text.
   */
  @NonNull
  public final TextView bodyText;

  /**
   * Bound to the view with id prompts_caption_text.
   */
  @NonNull
  public final TextView captionText;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final TextView summaryText;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final WaveView waveView;

  /**
   * Declared as plain View, like the other three dividers, so any widget class with this id is
   * accepted.
   */
  @NonNull
  public final View dividerFour;

  private FragmentPermissionsPromptsProgressBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ImageView iconImage, @NonNull CircularProgressIndicator progressIndicator,
      @NonNull View dividerOne, @NonNull TextView titleText,
      @NonNull ConstraintLayout contentLayout, @NonNull TextView primaryText,
      @NonNull SwitchMaterial permissionSwitch, @NonNull View dividerTwo,
      @NonNull ImageView promptIcon, @NonNull TextView promptText,
      @NonNull SwitchMaterial promptSwitch, @NonNull View dividerThree,
      @NonNull ConstraintLayout promptsLayout, @NonNull TextView bodyText,
      @NonNull TextView captionText, @NonNull TextView detailText, @NonNull TextView summaryText,
      @NonNull TextView noteText, @NonNull TextView hintText, @NonNull WaveView waveView,
      @NonNull View dividerFour) {
    this.rootLayout = rootLayout;
    this.iconImage = iconImage;
    this.progressIndicator = progressIndicator;
    this.dividerOne = dividerOne;
    this.titleText = titleText;
    this.contentLayout = contentLayout;
    this.primaryText = primaryText;
    this.permissionSwitch = permissionSwitch;
    this.dividerTwo = dividerTwo;
    this.promptIcon = promptIcon;
    this.promptText = promptText;
    this.promptSwitch = promptSwitch;
    this.dividerThree = dividerThree;
    this.promptsLayout = promptsLayout;
    this.bodyText = bodyText;
    this.captionText = captionText;
    this.detailText = detailText;
    this.summaryText = summaryText;
    this.noteText = noteText;
    this.hintText = hintText;
    this.waveView = waveView;
    this.dividerFour = dividerFour;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentPermissionsPromptsProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPermissionsPromptsProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets it supply layout parameters, and the addView
    // below attaches the root.
    View root = inflater.inflate(R.layout.fragment_permissions_prompts_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding follows the attach, so a failed lookup can throw after the root has been added to
    // parent.
    return bind(root);
  }

  @NonNull
  public static FragmentPermissionsPromptsProgressBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out with its id.
    int id;
    // id keeps the id of the lookup in progress, so a break reports the absent view. For example,
    // if summary_text is missing, fifteen lookups succeed, id becomes R.id.summary_text, and that
    // name appears in the message.
    missingId: {
      id = R.id.progress_icon;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.progress_indicator;
      CircularProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.divider_one;
      View dividerOne = ViewBindings.findChildViewById(rootView, id);
      if (dividerOne == null) {
        break missingId;
      }

      id = R.id.progress_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // This cast sits after the first four lookups. With a root that is not a ConstraintLayout, a
      // miss among those four is reported as a missing view; otherwise this line throws
      // ClassCastException.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.primary_text;
      TextView primaryText = ViewBindings.findChildViewById(rootView, id);
      if (primaryText == null) {
        break missingId;
      }

      id = R.id.permission_switch;
      // The lookup's result type follows this variable, so a view with this id that is not a
      // SwitchMaterial fails here with ClassCastException, not the missing-view message.
      SwitchMaterial permissionSwitch = ViewBindings.findChildViewById(rootView, id);
      if (permissionSwitch == null) {
        break missingId;
      }

      id = R.id.divider_two;
      View dividerTwo = ViewBindings.findChildViewById(rootView, id);
      if (dividerTwo == null) {
        break missingId;
      }

      id = R.id.header_image;
      ImageView promptIcon = ViewBindings.findChildViewById(rootView, id);
      if (promptIcon == null) {
        break missingId;
      }

      id = R.id.prompt_text;
      TextView promptText = ViewBindings.findChildViewById(rootView, id);
      if (promptText == null) {
        break missingId;
      }

      id = R.id.prompt_switch;
      SwitchMaterial promptSwitch = ViewBindings.findChildViewById(rootView, id);
      if (promptSwitch == null) {
        break missingId;
      }

      id = R.id.divider_three;
      View dividerThree = ViewBindings.findChildViewById(rootView, id);
      if (dividerThree == null) {
        break missingId;
      }

      id = R.id.prompts_layout;
      ConstraintLayout promptsLayout = ViewBindings.findChildViewById(rootView, id);
      if (promptsLayout == null) {
        break missingId;
      }

      id = R.id.prompts_body_text;
      TextView bodyText = ViewBindings.findChildViewById(rootView, id);
      if (bodyText == null) {
        break missingId;
      }

      id = R.id.prompts_caption_text;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.detail_text;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.summary_text;
      TextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      id = R.id.note_text;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.wave_view;
      WaveView waveView = ViewBindings.findChildViewById(rootView, id);
      if (waveView == null) {
        break missingId;
      }

      id = R.id.divider_four;
      View dividerFour = ViewBindings.findChildViewById(rootView, id);
      if (dividerFour == null) {
        break missingId;
      }

      // Reached only after all twenty lookups succeed. The root is cast again and passed both as
      // rootLayout and as contentLayout.
      return new FragmentPermissionsPromptsProgressBinding((ConstraintLayout) rootView, iconImage,
          progressIndicator, dividerOne, titleText, contentLayout, primaryText, permissionSwitch,
          dividerTwo, promptIcon, promptText, promptSwitch, dividerThree, promptsLayout, bodyText,
          captionText, detailText, summaryText, noteText, hintText, waveView, dividerFour);
    }
    // Only the first missing id is reported, in the package:type/entry form returned by
    // getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
