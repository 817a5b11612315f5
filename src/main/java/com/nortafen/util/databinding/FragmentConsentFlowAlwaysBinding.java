/*
 * Binds the fragment_consent_flow_always layout. Its ScrollView root contains title and subtitle
 * texts, header, content, footer and bullets layouts, four texts, five icons, a footnote, a
 * WaveView, a divider, a FrameLayout container and a nested two-button control bar. inflate hands
 * the new root to bind, which looks up twenty views in a fixed order. It binds the control bar
 * through ConsentControl2ButtonLayoutBinding and throws a NullPointerException naming the first id
 * it cannot find. Since the constructor is private and only bind calls it, every field of a
 * returned binding is non-null.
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

public final class FragmentConsentFlowAlwaysBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Refers to the same ScrollView object as rootView, since bind passes the root in both
   * positions.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final ConstraintLayout headerLayout;

  /**
   * A nested binding rather than a view: its buttons and indicator are reached as
   * controlButtons.firstButton, controlButtons.navIndicator and so on.
   */
  @NonNull
  public final ConsentControl2ButtonLayoutBinding controlButtons;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * A FrameLayout looked up by the always_container id despite the field name; it is not a
   * FragmentContainerView as in the activity bindings.
   */
  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final ConstraintLayout footerLayout;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  @NonNull
  public final TextView text3;

  @NonNull
  public final TextView text4;

  @NonNull
  public final ConstraintLayout bulletsLayout;

  @NonNull
  public final ImageView icon1;

  @NonNull
  public final ImageView icon2;

  @NonNull
  public final ImageView icon3;

  @NonNull
  public final ImageView icon4;

  @NonNull
  public final ImageView icon5;

  @NonNull
  public final TextView footnote;

  /**
   * Custom view type from com.nortafen.util.tools. The lookup result is assigned to this type, so
   * the view with the wave_view id must be that class or a ClassCastException follows.
   */
  @NonNull
  public final WaveView waveView;

  /**
   * Typed as plain View, so any view class may carry the divider id.
   */
  @NonNull
  public final View divider;

  /**
   * Private, and bind is its only caller. bind supplies twenty-two references, all of them checked
   * for null beforehand.
   */
  private FragmentConsentFlowAlwaysBinding(@NonNull ScrollView rootView,
      @NonNull ScrollView scrollView, @NonNull TextView title, @NonNull TextView subtitle,
      @NonNull ConstraintLayout headerLayout,
      @NonNull ConsentControl2ButtonLayoutBinding controlButtons,
      @NonNull ConstraintLayout contentLayout, @NonNull FrameLayout fragmentContainer,
      @NonNull ConstraintLayout footerLayout, @NonNull TextView text1, @NonNull TextView text2,
      @NonNull TextView text3, @NonNull TextView text4, @NonNull ConstraintLayout bulletsLayout,
      @NonNull ImageView icon1, @NonNull ImageView icon2, @NonNull ImageView icon3,
      @NonNull ImageView icon4, @NonNull ImageView icon5, @NonNull TextView footnote,
      @NonNull WaveView waveView, @NonNull View divider) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.title = title;
    this.subtitle = subtitle;
    this.headerLayout = headerLayout;
    this.controlButtons = controlButtons;
    this.contentLayout = contentLayout;
    this.fragmentContainer = fragmentContainer;
    this.footerLayout = footerLayout;
    this.text1 = text1;
    this.text2 = text2;
    this.text3 = text3;
    this.text4 = text4;
    this.bulletsLayout = bulletsLayout;
    this.icon1 = icon1;
    this.icon2 = icon2;
    this.icon3 = icon3;
    this.icon4 = icon4;
    this.icon5 = icon5;
    this.footnote = footnote;
    this.waveView = waveView;
    this.divider = divider;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConsentFlowAlwaysBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConsentFlowAlwaysBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied after inflation by addView, so with true the parent must be
    // non-null. The parent is still passed so the root's layout params come from it.
    View root = inflater.inflate(R.layout.fragment_consent_flow_always, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConsentFlowAlwaysBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // The root is cast before any lookup, so a non-ScrollView root throws ClassCastException
      // instead of the missing-view error.
      ScrollView scrollView = (ScrollView) rootView;

      // Lookups run top to bottom, so with several views missing only the earliest is reported. If
      // text_2 and icon_3 are both absent, the message names text_2.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.header_layout;
      ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.control_buttons;
      View controlButtons = ViewBindings.findChildViewById(rootView, id);
      if (controlButtons == null) {
        break missingId;
      }
      // The nested bind throws its own NullPointerException if a view inside control_buttons is
      // missing, for example primary_button. This happens before content_layout is checked, and
      // that message names the inner id, not control_buttons.
      ConsentControl2ButtonLayoutBinding binding_controlButtons = ConsentControl2ButtonLayoutBinding.bind(controlButtons);

      id = R.id.content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.always_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.footer_layout;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.text_1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text_2;
      TextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.text_3;
      TextView text3 = ViewBindings.findChildViewById(rootView, id);
      if (text3 == null) {
        break missingId;
      }

      id = R.id.text_4;
      TextView text4 = ViewBindings.findChildViewById(rootView, id);
      if (text4 == null) {
        break missingId;
      }

      id = R.id.bullets_layout;
      ConstraintLayout bulletsLayout = ViewBindings.findChildViewById(rootView, id);
      if (bulletsLayout == null) {
        break missingId;
      }

      // The five icons are required one by one: a layout with only four icons fails at icon_5 even
      // though every text and bullet view was found.
      id = R.id.icon_1;
      ImageView icon1 = ViewBindings.findChildViewById(rootView, id);
      if (icon1 == null) {
        break missingId;
      }

      id = R.id.icon_2;
      ImageView icon2 = ViewBindings.findChildViewById(rootView, id);
      if (icon2 == null) {
        break missingId;
      }

      id = R.id.icon_3;
      ImageView icon3 = ViewBindings.findChildViewById(rootView, id);
      if (icon3 == null) {
        break missingId;
      }

      id = R.id.icon_4;
      ImageView icon4 = ViewBindings.findChildViewById(rootView, id);
      if (icon4 == null) {
        break missingId;
      }

      id = R.id.icon_5;
      ImageView icon5 = ViewBindings.findChildViewById(rootView, id);
      if (icon5 == null) {
        break missingId;
      }

      id = R.id.footnote;
      TextView footnote = ViewBindings.findChildViewById(rootView, id);
      if (footnote == null) {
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

      return new FragmentConsentFlowAlwaysBinding((ScrollView) rootView, scrollView, title,
          subtitle, headerLayout, binding_controlButtons, contentLayout, fragmentContainer,
          footerLayout, text1, text2, text3, text4, bulletsLayout, icon1, icon2, icon3, icon4,
          icon5, footnote, waveView, divider);
    }
    // id still holds the last id tried, the one that came back null. getResourceName gives its
    // full package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
