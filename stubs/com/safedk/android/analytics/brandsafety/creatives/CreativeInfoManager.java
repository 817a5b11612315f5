/*
 * Stand-in for SafeDK's creative-info hooks (injected by AppLovin's quality service, served by no registry).
 * Its calls log and go on; the web view's own response is handed back unchanged.
 */
package com.safedk.android.analytics.brandsafety.creatives;

import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public final class CreativeInfoManager {
	private CreativeInfoManager() {}

	public static void onResourceLoaded(String sdk, WebView view, String url) {
		Log.v("SafeDK", sdk + " resource " + url);
	}

	public static void onWebViewPageFinished(String sdk, WebView view, String url) {
		Log.v("SafeDK", sdk + " page finished " + url);
	}

	public static WebResourceResponse onWebViewResponse(String sdk, WebView view, String url, WebResourceResponse response) {
		return response;
	}

	public static WebResourceResponse onWebViewResponseWithHeaders(String sdk, WebView view, WebResourceRequest request, WebResourceResponse response) {
		return response;
	}
}
