/*
 * Stand-in for SafeDK's brand-safety hooks (injected by AppLovin's quality service, served by no registry).
 * Its calls log and go on.
 */
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public final class BrandSafetyUtils {
	private static final String TAG = "SafeDK";

	private BrandSafetyUtils() {}

	public static void detectAdClick(Intent intent, String sdk) {
		Log.d(TAG, sdk + " ad click " + intent);
	}

	public static void onShouldOverrideUrlLoading(String sdk, WebView view, String url, boolean overridden) {
		Log.d(TAG, sdk + " override " + url + " " + overridden);
	}

	public static void onWebChromeClientCreateWindow(String sdk, WebView view, Message resultMsg, boolean created) {
		Log.d(TAG, sdk + " create window " + created);
	}

	public static void onWebViewPageStarted(String sdk, WebView view, String url) {
		Log.d(TAG, sdk + " page started " + url);
	}

	public static void onWebViewPageFinished(String sdk, WebView view, String url) {
		Log.d(TAG, sdk + " page finished " + url);
	}

	public static void onWebViewReceivedError(String sdk, WebView view, int errorCode, String description, String failingUrl) {
		Log.d(TAG, sdk + " error " + errorCode + " " + failingUrl);
	}

	public static void onWebViewReceivedError(String sdk, WebView view, WebResourceRequest request, WebResourceError error) {
		Log.d(TAG, sdk + " error " + request.getUrl());
	}
}
