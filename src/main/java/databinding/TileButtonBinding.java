/*
 * Inflates tile_button and binds its icon and title views once as public fields. The root is the
 * parent when the layout is attached to it, and the inflated view otherwise. The constructor is
 * private, so inflate() is the only way to build one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import shopping.list.grocery.recipes.coupons.R;

/**
 * View binding of layout tile_button, merged into the TileButton that inflates it.
 */
public final class TileButtonBinding implements ViewBinding {
    private final View rootView;
    public final ImageView icon;
    public final TextView title;

    private TileButtonBinding(View rootView, ImageView icon, TextView title) {
        this.rootView = rootView;
        this.icon = icon;
        this.title = title;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static TileButtonBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.tile_button, parent, attachToParent);
        // With attachToParent true, inflate has already returned the parent, so the lookups run
        // inside it; with false they run in the detached layout.
        View view = attachToParent ? parent : root;
        // An id missing from the searched view leaves icon or title null instead of failing here.
        return new TileButtonBinding(view, view.findViewById(R.id.icon), view.findViewById(R.id.title));
    }
}
