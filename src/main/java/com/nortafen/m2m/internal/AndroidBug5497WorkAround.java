/*
 * Hooks the global layout of the activity's first content child and sets that child's height to
 * the height of the window's visible frame each time that height changes.
 */
package com.nortafen.m2m.internal;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Resizes a full-screen activity's content when the soft keyboard shows, which adjustResize does
 * not do for full-screen windows.
 */
public class AndroidBug5497WorkAround {
    private final View child;
    private int usableHeightPrevious;

    public static void apply(Activity activity) {
        // The instance is not kept here; the layout listener registered in the constructor holds
        // it.
        new AndroidBug5497WorkAround(activity);
    }

    private AndroidBug5497WorkAround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        child = content.getChildAt(0);
        if (child != null) {
            child.getViewTreeObserver().addOnGlobalLayoutListener(this::resize);
        }
    }

    private void resize() {
        Rect visible = new Rect();
        child.getWindowVisibleDisplayFrame(visible);
        int usableHeight = visible.bottom - visible.top;
        // Without this check, each requestLayout would set off another global layout and another
        // resize; the first pass always resizes, since the previous height starts at 0.
        if (usableHeight != usableHeightPrevious) {
            child.getLayoutParams().height = usableHeight;
            child.requestLayout();
            usableHeightPrevious = usableHeight;
        }
    }
}
