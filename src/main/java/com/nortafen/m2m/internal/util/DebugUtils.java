package com.nortafen.m2m.internal.util;

/**
 * Tells whether the SDK runs under a debugger (the analytics then use the debug counter).
 */
public class DebugUtils {

    public boolean isDebug() {
        return android.os.Debug.isDebuggerConnected();
    }
}
