/*
 * Binds the privacy center home layout's views to typed fields. inflate inflates the layout
 * without attaching it, adds it to the parent only if asked, then passes the root to bind. bind
 * looks up the fourteen child views by id in a fixed order. It either builds the binding from the
 * root and those children or throws, naming the first id it could not find. The root is cast to
 * ConstraintLayout, so the layout's root element must be one.
 */
package com.nortafen.util.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.nortafen.util.R;

/**
 * Holds the views of fragment_privacy_center_home: the three permission rows, the delete row and
 * the resource list. bind throws on the first missing view.
 */
public final class FragmentPrivacyCenterHomeBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which the ViewBinding interface requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView privacyCenterPermissionsTitle;

  @NonNull
  public final TextView privacyCenterLocationTitle;

  @NonNull
  public final TextView locationUpdate;

  /**
   * Typed as SwitchCompat, like the notification and camera switches, so the layout must use that
   * class (or a subclass) for these ids.
   */
  @NonNull
  public final SwitchCompat locationSwitch;

  @NonNull
  public final TextView privacyCenterPushTitle;

  @NonNull
  public final TextView notificationUpdate;

  @NonNull
  public final SwitchCompat notificationSwitch;

  @NonNull
  public final TextView privacyCenterCameraTitle;

  @NonNull
  public final TextView cameraUpdate;

  @NonNull
  public final SwitchCompat cameraSwitch;

  /**
   * The container of the delete row; it is bound separately from deleteTitle, which sits inside
   * the same row.
   */
  @NonNull
  public final ConstraintLayout deleteLayout;

  @NonNull
  public final TextView deleteTitle;

  @NonNull
  public final TextView privacyCenterResourcesTitle;

  @NonNull
  public final RecyclerView privacyResourcesRecyclerView;

  private FragmentPrivacyCenterHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView privacyCenterPermissionsTitle,
      @NonNull TextView privacyCenterLocationTitle,
      @NonNull TextView locationUpdate,
      @NonNull SwitchCompat locationSwitch,
      @NonNull TextView privacyCenterPushTitle,
      @NonNull TextView notificationUpdate,
      @NonNull SwitchCompat notificationSwitch,
      @NonNull TextView privacyCenterCameraTitle,
      @NonNull TextView cameraUpdate,
      @NonNull SwitchCompat cameraSwitch,
      @NonNull ConstraintLayout deleteLayout,
      @NonNull TextView deleteTitle,
      @NonNull TextView privacyCenterResourcesTitle,
      @NonNull RecyclerView privacyResourcesRecyclerView) {
    // Each argument is stored as is; no lookups happen after construction, so the fields keep
    // pointing at the views found during bind.
    this.rootView = rootView;
    this.privacyCenterPermissionsTitle = privacyCenterPermissionsTitle;
    this.privacyCenterLocationTitle = privacyCenterLocationTitle;
    this.locationUpdate = locationUpdate;
    this.locationSwitch = locationSwitch;
    this.privacyCenterPushTitle = privacyCenterPushTitle;
    this.notificationUpdate = notificationUpdate;
    this.notificationSwitch = notificationSwitch;
    this.privacyCenterCameraTitle = privacyCenterCameraTitle;
    this.cameraUpdate = cameraUpdate;
    this.cameraSwitch = cameraSwitch;
    this.deleteLayout = deleteLayout;
    this.deleteTitle = deleteTitle;
    this.privacyCenterResourcesTitle = privacyCenterResourcesTitle;
    this.privacyResourcesRecyclerView = privacyResourcesRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience entry point that inflates the layout and binds it in one call.
   */
  @NonNull
  public static FragmentPrivacyCenterHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate from attaching and makes it return the layout's own root rather
    // than the parent, while still taking layout params from the parent when one is given.
    View root = inflater.inflate(R.layout.fragment_privacy_center_home, parent, false);
    // Attaching is done by hand here, so a true attachToParent needs a non-null parent even though
    // the parameter is marked @Nullable.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already inflated root, as inflate does with the view it just created.
   */
  @NonNull
  public static FragmentPrivacyCenterHomeBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // Every break leaves id holding the lookup that failed, so the code after the block can report
    // exactly which view was missing.
    missingId: {
      id = R.id.privacy_center_permissions_title;
      // findChildViewById searches the root's descendants for the id; the result is cast to the
      // declared type, so a view of another class under this id fails with a ClassCastException
      // rather than a null.
      TextView privacyCenterPermissionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (privacyCenterPermissionsTitle == null) {
        break missingId;
      }

      id = R.id.privacy_center_location_title;
      TextView privacyCenterLocationTitle = ViewBindings.findChildViewById(rootView, id);
      if (privacyCenterLocationTitle == null) {
        break missingId;
      }

      id = R.id.location_update;
      TextView locationUpdate = ViewBindings.findChildViewById(rootView, id);
      if (locationUpdate == null) {
        break missingId;
      }

      id = R.id.location_switch;
      SwitchCompat locationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (locationSwitch == null) {
        break missingId;
      }

      id = R.id.privacy_center_push_title;
      TextView privacyCenterPushTitle = ViewBindings.findChildViewById(rootView, id);
      if (privacyCenterPushTitle == null) {
        break missingId;
      }

      id = R.id.notification_update;
      TextView notificationUpdate = ViewBindings.findChildViewById(rootView, id);
      if (notificationUpdate == null) {
        break missingId;
      }

      id = R.id.notification_switch;
      SwitchCompat notificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (notificationSwitch == null) {
        break missingId;
      }

      id = R.id.privacy_center_camera_title;
      TextView privacyCenterCameraTitle = ViewBindings.findChildViewById(rootView, id);
      if (privacyCenterCameraTitle == null) {
        break missingId;
      }

      id = R.id.camera_update;
      TextView cameraUpdate = ViewBindings.findChildViewById(rootView, id);
      if (cameraUpdate == null) {
        break missingId;
      }

      id = R.id.camera_switch;
      SwitchCompat cameraSwitch = ViewBindings.findChildViewById(rootView, id);
      if (cameraSwitch == null) {
        break missingId;
      }

      id = R.id.delete_layout;
      // The delete row is looked up as a ConstraintLayout, so changing its element type in the
      // layout must be matched here.
      ConstraintLayout deleteLayout = ViewBindings.findChildViewById(rootView, id);
      if (deleteLayout == null) {
        break missingId;
      }

      id = R.id.delete_title;
      TextView deleteTitle = ViewBindings.findChildViewById(rootView, id);
      if (deleteTitle == null) {
        break missingId;
      }

      id = R.id.privacy_center_resources_title;
      TextView privacyCenterResourcesTitle = ViewBindings.findChildViewById(rootView, id);
      if (privacyCenterResourcesTitle == null) {
        break missingId;
      }

      id = R.id.privacy_resources_recycler_view;
      // Last lookup; for the constructor below to be reached, all fourteen lookups must have
      // succeeded.
      RecyclerView privacyResourcesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (privacyResourcesRecyclerView == null) {
        break missingId;
      }

      // Reached only when no lookup broke out; the root itself is cast, not searched for.
      return new FragmentPrivacyCenterHomeBinding((ConstraintLayout) rootView, privacyCenterPermissionsTitle, privacyCenterLocationTitle, locationUpdate, locationSwitch, privacyCenterPushTitle, notificationUpdate, notificationSwitch, privacyCenterCameraTitle, cameraUpdate, cameraSwitch, deleteLayout, deleteTitle, privacyCenterResourcesTitle, privacyResourcesRecyclerView);
    }
    // Turns the numeric id into its full resource name, in package:type/entry form, so the error
    // names the view instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, so callers catching that type also catch a layout that
    // lacks one of the required views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
