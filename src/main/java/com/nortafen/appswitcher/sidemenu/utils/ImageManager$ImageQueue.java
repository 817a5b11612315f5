package com.nortafen.appswitcher.sidemenu.utils;

import android.widget.ImageView;

import java.util.Stack;

/** all pending requests are stored in a stack **/
class ImageManager$ImageQueue {
    /**
     * Requests are popped from the top, so the newest request is served first.
     */
    final ImageManager manager;
    Stack<ImageManager$ImageRef> stack;

    // constructor
    ImageManager$ImageQueue(ImageManager manager) {
        this.manager = manager;
        stack = new Stack<ImageManager$ImageRef>();
    }

    /** Remove all pending requests for a particular ImageView
     * @param imageView {@link android.widget.ImageView}
     */
    public void cancelRequests(ImageView imageView) {
        for (int i = 0; i < stack.size(); ) {
            // The index advances only when nothing is removed, because removal shifts later
            // entries down.
            if (stack.get(i).imageView == imageView)    stack.remove(i);
            else                                        i++;
        }
    }
}
