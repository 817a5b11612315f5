package com.nortafen.m2m.internal.analytics.yandex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortafen.m2m.internal.analytics.AnalyticsUserParameters;
import com.nortafen.m2m.internal.data.LocalData;
import com.nortafen.m2m.internal.util.ConnectivityUtils;
import com.nortafen.m2m.internal.util.DebugUtils;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;

public class YandexMetricaAnalyticsProvider {
    private Context context;

    private WebView webView;
    private AnalyticsUserParameters pendingParams;
    /**
     * Held by flushPending while it works on pendingParams and the event buffer.
     */
    private final Object lock = new Object();
    /**
     * The in-memory event list, merged once with the copy persisted in LocalData under
     * ym_provider/events_buffer.
     */
    private ArrayList<String> pendingEvents = new ArrayList<String>();

    private LocalData localData;
    private ConnectivityUtils connectivity;
    private DebugUtils debugUtils;

    /**
     * A single Runnable instance lets setUpWebView remove and re-add the same listener, so it
     * stays registered only once.
     */
    private Runnable connectivityListener = this::onConnectivityChanged;

    /**
     * Set by createWebView; loadPage does nothing until this is true.
     */
    private Boolean ready = false;
    private boolean initialized = false;
    private boolean eventsLoaded = false;
    private boolean enabled = false;
    private boolean webViewReady = false;
    /**
     * Blocks a second loadUrl while a load is in flight; cleared by onInitFinished or by losing
     * connectivity.
     */
    private boolean pageLoading = false;

    public YandexMetricaAnalyticsProvider(Context context, LocalData localData,
                                          ConnectivityUtils connectivity, DebugUtils debugUtils) {
        this.context = context;
        this.localData = localData;
        this.connectivity = connectivity;
        this.debugUtils = debugUtils;
    }

    private void dispatchCall(String method, String json) {
        // With method userParams and json {"a":1}, a release build produces
        // ym(YANDEX_COUNTER_ID,'userParams',{"a":1}); the counter id is a JavaScript identifier
        // resolved inside the page, not a quoted string.
        String constructedStr = debugUtils.isDebug() ? "ym(YANDEX_DEBUG_COUNTER_ID,'" + method + "'," + json + ");"
                : "ym(YANDEX_COUNTER_ID,'" + method + "'," + json + ");";
        evaluateOnMainThread(constructedStr);
    }

    private void flushPending() {
        synchronized(lock) {
            // Loading before the clear below ensures the persisted events are merged in and then
            // overwritten.
            loadBufferedEvents();

            if (pendingParams != null) {
                // When reached from onInitFinished, initialized is already true, so the parameters
                // are dispatched at once; if tracking is disabled, they are dropped, because
                // pendingParams is cleared either way.
                sendUserParameters(pendingParams);
                pendingParams = null;
            }

            for (String e : pendingEvents) {
                disableTracking(e);
            }
            pendingEvents.clear();
            // Writes the now-empty list back, which clears the persisted buffer.
            localData.putList("ym_provider", "events_buffer", pendingEvents);
        }
    }

    private void setUpWebView() {
        // If createWebView failed, webViewReady stays false and the next call retries the setup.
        if (webViewReady) return;

        webViewReady = createWebView();
        // Removing first keeps repeated setups from registering the listener twice.
        connectivity.removeListener(connectivityListener);
        connectivity.addListener(connectivityListener);
        if (connectivity.isConnected()) {
            loadPage();
        }
    }

    private void loadBufferedEvents() {
        // eventsLoaded ensures the persisted events are merged only once, which avoids duplicates.
        if (!eventsLoaded) {
            pendingEvents.addAll(localData.getList("ym_provider", "events_buffer", new ArrayList<String>()));
            eventsLoaded = true;
        }
    }

    private void onConnectivityChanged() {
        if (connectivity.isConnected()) {
            if (!initialized) {
                loadPage();
            }
        }
        else {
            // Resetting both flags lets the next connected callback call loadPage again, and keeps
            // new parameters buffered until the page reinitializes.
            pageLoading = false;
            initialized = false;
        }
    }

    private void loadPage() {
        // Needs a successfully created WebView; a call made while a load is already running is
        // ignored.
        if (pageLoading || !ready) return;

        pageLoading = true;
        // Clearing initialized here makes calls that arrive during the load go to pendingParams.
        initialized = false;
        String urlPrefix = debugUtils.isDebug() ? "?_ym_debug=1" : "";
        webView.loadUrl("https://sdk-metrics.example/yandex_v2.html" + urlPrefix);
    }

    private boolean createWebView() {
        if (webView != null) return true;

        try {
            webView = new WebView(context);

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    // Returning true marks every page console message as handled, so none reaches
                    // the default console output.
                    return true;
                }
            });

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Logger.d("ExampleSdk|SafeDK: Execution> Lcom/nortafen/m2m/internal/analytics/yandex/YandexMetricaAnalyticsProvider$2;->shouldOverrideUrlLoading(Landroid/webkit/WebView;Ljava/lang/String;)Z");
                    boolean result = handleUrlLoading(view, url);
                    BrandSafetyUtils.onShouldOverrideUrlLoading("com.nortafen.m2m", view, url, result);
                    return result;
                }

                private boolean handleUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView load ordinary web URLs itself.
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        return false;
                    }

                    // The page signals back through this scheme; returning true stops the WebView
                    // from navigating. Because contains is checked in order, a URL with both
                    // markers triggers only onScriptReady.
                    if (url.startsWith("yandex://")) {
                        if (url.contains("scriptIsReady")) {
                            onScriptReady();
                        } else if (url.contains("initializationIsFinished")) {
                            onInitFinished();
                        }

                        return true;
                    }

                    return false;
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                    CreativeInfoManager.onResourceLoaded("com.nortafen.m2m", view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    CreativeInfoManager.onWebViewPageFinished("com.nortafen.m2m", view, url);
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    return CreativeInfoManager.onWebViewResponseWithHeaders("com.nortafen.m2m", view, request, super.shouldInterceptRequest(view, request));
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    return CreativeInfoManager.onWebViewResponse("com.nortafen.m2m", view, url, super.shouldInterceptRequest(view, url));
                }
            });

            // Set only after both clients are installed; any exception during setup leaves ready
            // false.
            ready = true;
        } catch (Exception e) {
            ready = false;
        }

        return ready;
    }

    public synchronized void disableTracking(String event) {
        enabled = false;
    }

    /**
     * Disabling only flips the flag; the WebView and the connectivity listener stay in place.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            setUpWebView();
        }
    }

    public void onInitFinished() {
        initialized = true;
        pageLoading = false;
        flushPending();
    }

    public void sendUserParameters(AnalyticsUserParameters parameters) {
        // While disabled, parameters are neither sent nor buffered.
        if (!enabled) return;

        setUpWebView();
        if (initialized) {
            dispatchCall("userParams", parameters.toJson().toString());
        } else {
            this.pendingParams = parameters;
        }
    }

    private void evaluateOnMainThread(final String script) {
        // WebView methods must run on the main thread, so scripts are posted to the main looper
        // whatever thread calls this.
        new Handler(Looper.getMainLooper()).post(() -> runScript(script));
    }

    private void runScript(String script) {
        webView.evaluateJavascript(script, null);
    }

    void onScriptReady() {
        // tagId is inserted unquoted, so a release build runs initTag(YANDEX_COUNTER_ID); and the
        // page resolves the identifier.
        String tagId = debugUtils.isDebug() ? "YANDEX_DEBUG_COUNTER_ID" : "YANDEX_COUNTER_ID";
        String script = "initTag(" + tagId + ");";

        evaluateOnMainThread(script);
    }
}
