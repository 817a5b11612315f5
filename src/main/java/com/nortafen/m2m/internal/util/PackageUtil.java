/*
 * Decides whether a WebView can run. It checks the system feature flag first, then the state of
 * the current WebView package. The three alias methods at the end each return the result of
 * isWebViewSupported.
 */
package com.nortafen.m2m.internal.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.WebView;

/**
 * Whether a system WebView can be used: the interstitial needs one.
 */
public final class PackageUtil {
    private PackageUtil() {
    }

    public static boolean hasWebView(Context context) {
        // When the feature is declared, the check stops there and the WebView package is never
        // looked up.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WEBVIEW)
                || isWebViewSupported(context);
    }

    /**
     * True when a WebView package is installed and enabled.
     */
    public static boolean isWebViewSupported(Context context) {
        try {
            // If no WebView package is reported, the WebView counts as supported. A reported
            // package counts only when its application is enabled, and any exception during the
            // lookup gives false.
            return context != null && (WebView.getCurrentWebViewPackage() == null
                    || WebView.getCurrentWebViewPackage().applicationInfo.enabled);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isWebViewAvailable(Context context) {
        return isWebViewSupported(context);
    }

    public static boolean isEnabled(Context context) {
        return isWebViewSupported(context);
    }

    public static boolean isPackageEnabled(Context context) {
        return isWebViewSupported(context);
    }
}
