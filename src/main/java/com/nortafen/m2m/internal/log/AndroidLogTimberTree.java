/*
 * Timber tree that forwards each call to android.util.Log at the matching level, passing the
 * throwable through. Priorities outside VERBOSE, DEBUG, INFO, WARN and ERROR, such as ASSERT, fall
 * through the switch and are dropped.
 */
package com.nortafen.m2m.internal.log;

import timber.log.Timber;

public class AndroidLogTimberTree extends Timber.Tree {
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        switch (priority) {
            case android.util.Log.VERBOSE:
                android.util.Log.v(tag, message, t);
                break;
            case android.util.Log.INFO:
                android.util.Log.i(tag, message, t);
                break;
            case android.util.Log.DEBUG:
                android.util.Log.d(tag, message, t);
                break;
            case android.util.Log.WARN:
                android.util.Log.w(tag, message, t);
                break;
            case android.util.Log.ERROR:
                android.util.Log.e(tag, message, t);
        }
    }
}
