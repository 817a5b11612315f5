package app.hook;

import android.content.Context;

import com.bumptech.glide.g_2;

/**
 * Hook for adjusting Glide setup; does nothing unless overridden.
 */
public abstract class ContextHandler {

    /**
     * Called during Glide setup; subclasses change the builder or options here.
     */
    public void configure(Context context,
           com.bumptech.glide.b_2 builder,
           g_2 options) {        // no-op
    }
}
