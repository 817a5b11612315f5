/*
 * Binds the privacy center home layout to typed view fields. inflate loads the layout without
 * attaching it, optionally adds it to the parent, and hands the root to bind. bind looks up
 * eighteen child views by id in a fixed order. Only when every lookup succeeds does it build an
 * instance through the private constructor; the first missing id ends the lookup with a
 * NullPointerException naming that resource. getRoot returns the root given to bind, which must be
 * a ConstraintLayout because bind casts it.
 */
package com.nortafen.databinding;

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

import com.nortafen.R;

/**
 * Every field is final and set once in the constructor, and bind constructs only after every
 * lookup returned non-null, so a caller can use any field without a null check.
 */
public final class FragmentPrivacyCenterHomeBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout firstLayout;

    @NonNull
    public final SwitchCompat firstSwitch;

    @NonNull
    public final TextView firstLabel;

    @NonNull
    public final ConstraintLayout secondLayout;

    @NonNull
    public final TextView secondLabel;

    /**
     * Typed as plain View, so whatever view type carries this id passes the lookup.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final ConstraintLayout thirdLayout;

    @NonNull
    public final SwitchCompat thirdSwitch;

    @NonNull
    public final TextView thirdLabel;

    @NonNull
    public final ConstraintLayout fourthLayout;

    @NonNull
    public final SwitchCompat fourthSwitch;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final TextView linkText;

    @NonNull
    public final RecyclerView recyclerView;

    private FragmentPrivacyCenterHomeBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout firstLayout, @NonNull SwitchCompat firstSwitch, @NonNull TextView firstLabel, @NonNull ConstraintLayout secondLayout, @NonNull TextView secondLabel, @NonNull View divider, @NonNull ConstraintLayout thirdLayout, @NonNull SwitchCompat thirdSwitch, @NonNull TextView thirdLabel, @NonNull ConstraintLayout fourthLayout, @NonNull SwitchCompat fourthSwitch, @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull TextView descriptionText, @NonNull TextView footerText, @NonNull TextView hintText, @NonNull TextView linkText, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.firstLayout = firstLayout;
        this.firstSwitch = firstSwitch;
        this.firstLabel = firstLabel;
        this.secondLayout = secondLayout;
        this.secondLabel = secondLabel;
        this.divider = divider;
        this.thirdLayout = thirdLayout;
        this.thirdSwitch = thirdSwitch;
        this.thirdLabel = thirdLabel;
        this.fourthLayout = fourthLayout;
        this.fourthSwitch = fourthSwitch;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.descriptionText = descriptionText;
        this.footerText = footerText;
        this.hintText = hintText;
        this.linkText = linkText;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static FragmentPrivacyCenterHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater size the root with the parent's layout
        // params while leaving attachment to the step below, so the view is added at most once.
        View view = inflater.inflate(R.layout.fragment_privacy_center_home, parent, false);
        // When attachToParent is true, parent must be non-null despite its @Nullable annotation,
        // because addView is called on it.
        if (attachToParent) {
            parent.addView(view);
        }

        // Inflation and lookup are kept separate so that a view inflated elsewhere can go straight
        // to bind.
        return bind(view);
    }

    @NonNull
    public static FragmentPrivacyCenterHomeBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        // Each break jumps past the return to the throw below, with id still holding the last id
        // tried; for example, if first_layout and first_switch are found but first_label is not,
        // the block exits with id equal to R.id.first_label.
        missingId: {
            id = R.id.first_layout;
            // findChildViewById returns null when no view under rootView has the id, and that null
            // is what triggers the break.
            ConstraintLayout firstLayout = ViewBindings.findChildViewById(rootView, id);
            if (firstLayout == null) {
                break missingId;
            }

            id = R.id.first_switch;
            SwitchCompat firstSwitch = ViewBindings.findChildViewById(rootView, id);
            if (firstSwitch == null) {
                break missingId;
            }

            id = R.id.first_label;
            TextView firstLabel = ViewBindings.findChildViewById(rootView, id);
            if (firstLabel == null) {
                break missingId;
            }

            // The second group requires only a layout and a label; unlike the first, third and
            // fourth groups, it has no switch lookup.
            id = R.id.second_layout;
            ConstraintLayout secondLayout = ViewBindings.findChildViewById(rootView, id);
            if (secondLayout == null) {
                break missingId;
            }

            id = R.id.second_label;
            TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
            if (secondLabel == null) {
                break missingId;
            }

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.third_layout;
            ConstraintLayout thirdLayout = ViewBindings.findChildViewById(rootView, id);
            if (thirdLayout == null) {
                break missingId;
            }

            id = R.id.third_switch;
            SwitchCompat thirdSwitch = ViewBindings.findChildViewById(rootView, id);
            if (thirdSwitch == null) {
                break missingId;
            }

            id = R.id.third_label;
            TextView thirdLabel = ViewBindings.findChildViewById(rootView, id);
            if (thirdLabel == null) {
                break missingId;
            }

            id = R.id.fourth_layout;
            ConstraintLayout fourthLayout = ViewBindings.findChildViewById(rootView, id);
            if (fourthLayout == null) {
                break missingId;
            }

            id = R.id.fourth_switch;
            SwitchCompat fourthSwitch = ViewBindings.findChildViewById(rootView, id);
            if (fourthSwitch == null) {
                break missingId;
            }

            id = R.id.title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.subtitle_text;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.description_text;
            TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionText == null) {
                break missingId;
            }

            id = R.id.footer_text;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            id = R.id.hint_text;
            TextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = R.id.link_text;
            TextView linkText = ViewBindings.findChildViewById(rootView, id);
            if (linkText == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // The cast happens only after all eighteen lookups succeed, so a root that is not a
            // ConstraintLayout fails here with a ClassCastException rather than with the
            // missing-view message.
            return new FragmentPrivacyCenterHomeBinding((ConstraintLayout) rootView, firstLayout,
                    firstSwitch, firstLabel, secondLayout, secondLabel, divider, thirdLayout,
                    thirdSwitch, thirdLabel, fourthLayout, fourthSwitch, titleText, subtitleText,
                    descriptionText, footerText, hintText, linkText, recyclerView);
        }
        // getResourceName turns the numeric id into its full package:type/name form, so the
        // message names the view rather than a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        // Throws instead of returning null, so callers receive either a fully bound instance or an
        // exception.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
