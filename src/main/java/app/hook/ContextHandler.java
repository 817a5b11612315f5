package app.hook;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.request.RequestOptions;

/**
 * Hook for adjusting Glide setup; does nothing unless overridden.
 */
public abstract class ContextHandler {

    /**
     * Called during Glide setup; subclasses change the builder or options here.
     */
    public void configure(Context context,
           GlideBuilder builder,
           RequestOptions options) {        // no-op
    }
}
