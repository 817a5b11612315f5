/*
 * Inflates raffle_numbers_view, looks up its number and info text views once, and keeps them as
 * public fields next to a root view. The caller decides through attachToParent whether the layout
 * goes into the given parent right away.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import shopping.list.grocery.recipes.coupons.R;

/**
 * View binding of layout raffle_numbers_view, merged into the RaffleNumbersView that inflates it.
 */
public final class RaffleNumbersViewBinding implements ViewBinding {
    private final View rootView;
    public final TextView numberText;
    public final TextView infoText;

    private RaffleNumbersViewBinding(View rootView, TextView numberText, TextView infoText) {
        this.rootView = rootView;
        this.numberText = numberText;
        this.infoText = infoText;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static RaffleNumbersViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.raffle_numbers_view, parent, attachToParent);
        // When attachToParent is true, LayoutInflater returns the parent, so both branches then
        // give the same view. When it is false, the detached inflated view is searched.
        View view = attachToParent ? parent : root;
        // findViewById returns null for an absent id, so a layout without number_text or info_text
        // gives a null field here instead of an error.
        return new RaffleNumbersViewBinding(view, view.findViewById(R.id.number_text), view.findViewById(R.id.info_text));
    }
}
