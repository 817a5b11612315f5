package com.nortafen.m2m.internal.webview;

import android.content.Intent;

import com.nortafen.m2m.internal.data.M2MError;

/**
 * Events of the interstitial page, sent by M2MWebViewClient on the main thread (looked up by
 * name and argument classes). Each does nothing unless overridden.
 */
public interface M2MWebViewClientListener {
    default void loadFinished(M2MWebView webView) {
    }

    default void onPageLoadFinished(M2MWebView webView) {
    }

    default void onError(M2MError error, M2MWebView webView) {
    }

    default void logRequestUrl(M2MWebView webView, String url) {
    }

    default void willSendRequestWithUrl(M2MWebView webView, String url) {
    }

    default void preloadCompleted(M2MWebView webView) {
    }

    default void showPendingAd(M2MWebView webView) {
    }

    default void show(M2MWebView webView) {
    }

    default void beginUnload(M2MWebView webView) {
    }

    default void removeM2MWebViewActivity(M2MWebView webView) {
    }

    default void fireIntent(M2MWebView webView, Intent intent) {
    }

    default void rangeBeacons(M2MWebView webView) {
    }

    default void dismissSuccess(M2MWebView webView) {
    }
}
