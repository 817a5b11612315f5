/*
 * Wraps the view inflated from activity_message_center and returns it through getRoot(). The
 * constructor is private, so inflate() is the only way to build one, and no child views are bound.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import shopping.list.grocery.recipes.coupons.R;

/**
 * View binding of layout activity_message_center, whose container holds the message center fragment.
 */
public final class ActivityMessageCenterBinding implements ViewBinding {
    private final View rootView;

    private ActivityMessageCenterBinding(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityMessageCenterBinding inflate(LayoutInflater inflater) {
        // Inflated with a null parent, so the returned view is unattached and the layout's root
        // parameters are not resolved against any container.
        return new ActivityMessageCenterBinding(inflater.inflate(R.layout.activity_message_center, null, false));
    }
}
