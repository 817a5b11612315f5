package com.nortafen.m2m.internal.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.data.M2MError;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.di.ComponentManager;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.network.OkNetworkTask;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This will be set as the {@link WebViewClient} for M2MWebViews.
 *
 */
public class M2MWebViewClient extends WebViewClient {
    private final static String logTag = "northwind." + M2MWebViewClient.class.getSimpleName();
    /**
     * Interface whose public methods notifyListeners looks up by name and argument types.
     */
    private final static Class listenerClass = M2MWebViewClientListener.class;
    /**
     * Set by handlePageFinished and cleared by handlePageStarted. While false,
     * handleOverrideUrlLoading lets the WebView load every URL itself.
     */
    private boolean pageFinished = false;
    /**
     * Cleared at page start and set by either error handler. While true, handlePageFinished does
     * nothing, so no SETUPCOMPLETE state and no loadFinished callback follow an error in the same
     * load.
     */
    private boolean hasError = false;

    /**
     * Changed by add and remove only through posts to the main-thread handler, except
     * removeAllListeners, which clears it at once. An add posted before a removeAllListeners call
     * still runs afterwards.
     */
    private List listeners = new ArrayList<>();
    private CountDownTimer timeOutTimer;
    /**
     * Bound to the main looper, so listener registration and every listener callback run on the
     * main thread, in the order they were posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private M2MWebView webView;
    private M2MSvcConfig svcConfig = null;
    private boolean active = true;

    AnalyticsManager analyticsManager;

    public M2MWebViewClient(M2MWebView parentWebView) {
        webView = parentWebView;
        ComponentManager.instance.getAppComponent().injectM2MWebViewClient(this);
        // Read once per client; it supplies the regex in handleInterceptRequest and the ad URL in
        // finish logging.
        svcConfig = M2MSvcConfig.loadInstance(webView.getContext());
    }

    static String getLogTag() {
        return logTag;
    }

    /**
     * The lock only guards the posting. The actual change happens later on the main thread, so a
     * listener added here is not notified of callbacks already queued.
     */
    private void updateListener(final M2MWebViewClientListener listener, final boolean add) {
        synchronized (listeners) {
            handler.post(() -> registerListener(add, listener));
        }
    }

    /**
     * Stops a pending timeout so a finished page does not later reset the state to UNDEFINED.
     * Calling it with no timer, or with an already cancelled one, is harmless.
     */
    private void cancelTimer2() {
        if (timeOutTimer != null) {
            Log.verbose(logTag, "cancelTimer() - canceling timeOutCountDown");
            timeOutTimer.cancel();
        } else {
            Log.verbose(logTag, "cancelTimer() - timeOutCountDown is null, so doing nothing");
        }
    }

    /**
     * URLs with these app schemes are treated like web links: they go to listeners instead of the
     * WebView.
     */
    private boolean isCustomScheme(String url) {
        return
                url.startsWith("testapp://") ||
                        url.startsWith("outofmilk://") ||
                        url.startsWith("listease://") ||
                        url.startsWith("keyring://");
    }

    /**
     * Adding is idempotent: a listener already present is not added twice. Removing an absent
     * listener does nothing.
     */
    private void registerListener(boolean add, M2MWebViewClientListener listener) {
        if (add) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        } else {
            listeners.remove(listener);
        }
    }

    /**
     * Runs on the main thread. It iterates a snapshot, so a listener that adds or removes
     * listeners during its callback does not break the loop. An exception thrown by one listener
     * is logged and the remaining listeners are still called.
     */
    private void invokeListeners(Method listenerMethod, Object[] args, String methodName) {
        synchronized (listeners) {
            ArrayList<M2MWebViewClientListener> tmp;
            //Copy to a temp array in case of a concurrent modification
            tmp = new ArrayList<>(listeners);
            for (M2MWebViewClientListener listener : tmp) {
                try {
                    listenerMethod.invoke(listener, args);
                } catch (Exception ex) {
                    Log.errorWithThrowable(logTag, "useListeners() - Attempt to invoke " +
                            listener.getClass().getSimpleName() + "::" + methodName +
                            " caused exception: " + ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Starting always cancels the previous timer first, so only one timeout is pending per client.
     * With 20000 ms total and a 4000 ms interval, onTick logs about five times before onFinish.
     */
    private void startTimer2() {
        cancelTimer2();
        timeOutTimer = new CountDownTimer(20000, 4000) {
            public void onTick(long millisUntilFinished) {
                Log.info(logTag, "time spent " + millisUntilFinished);
            }

            // Reached only if handlePageFinished did not cancel the timer, for example after an
            // error set hasError.
            public void onFinish() {
                Log.verbose(logTag, "startTimer()$onFinish() - setting M2MWebView state to UNDEFINED");
                M2MWebView.setState(M2MWebView.State.UNDEFINED);
            }
        }.start();
    }

    /**
     * The argument classes are taken from the runtime objects, and getMethod needs an exact match
     * with the declared parameter types. For example, "onError" with an M2MError and an M2MWebView
     * only resolves if the interface declares exactly those types. When nothing matches, the stack
     * trace is printed and no listener is called.
     */
    private synchronized void notifyListeners(final String methodName, final Object... args) {
        Class[] argTypes = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            argTypes[i] = args[i].getClass();
            Log.standardLog.debug(logTag, "useListeners() - Class for method " + methodName + ": " + argTypes[i].getSimpleName());
        }
        try {
            final Method listenerMethod = listenerClass.getMethod(methodName, argTypes);
            handler.post(() -> invokeListeners(listenerMethod, args, methodName));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns this so registrations can be chained. The listener becomes active only once the
     * main-thread post runs.
     */
    public M2MWebViewClient addListener(M2MWebViewClientListener listener) {
        updateListener(listener, true);
        return this;
    }

    /**
     * Unlike addListener and removeListener, this clears the list immediately on the calling
     * thread under the list lock.
     */
    public void removeAllListeners() {
        synchronized (listeners) {
            while (listeners.size() > 0) {
                listeners.remove(0);
            }
        }
    }

    public void removeListener(M2MWebViewClientListener listener) {
        updateListener(listener, false);
    }

    /**
     * Lets other classes in the package fire the same loadFinished callback as a completed page
     * load.
     */
    void notifyLoadFinished() {
        notifyListeners("loadFinished", webView);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        // Reports every loaded resource URL to CreativeInfoManager under this package name.
        CreativeInfoManager.onResourceLoaded("com.nortafen.m2m", view, url);
    }




    /**
     * Called from onPageFinished. When the load had no error, it marks the page finished, sets
     * SETUPCOMPLETE, cancels the timeout and then notifies loadFinished. Holding the lock on this
     * keeps the flag updates consistent with handlePageStarted and handleOverrideUrlLoading.
     */
    public void handlePageFinished(WebView webView, String url) {
        synchronized (this) {
            if (!hasError) {
                pageFinished = true;
                String now = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").format(new Date());
                String logMsg = "finished loading " + url + " at " + now;
                Log.standardLog.debug(logTag, "onPageFinished() - " + logMsg);
                M2MWebView.setState(M2MWebView.State.SETUPCOMPLETE);
                cancelTimer2();
                notifyListeners("loadFinished", this.webView);
                super.onPageFinished(webView, url);
                Log.verbose(logTag, "url: " + url + "ad url config "+svcConfig.getAdUrl());
            }
        }
    }

    /**
     * Resets both flags for the new load before starting the 20 s timeout. A redirect or reload
     * that restarts a page therefore also restarts the timeout and clears an earlier error.
     */
    public void handlePageStarted(WebView webView, String url, Bitmap favicon) {
        synchronized (this) {
            pageFinished = false;
            hasError = false;
            String now = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").format(new Date());
            String logMsg = "started loading " + url + " at " + now;
            Log.standardLog.debug(logTag, "onPageStarted() - " + logMsg);

            M2MWebView.setState(M2MWebView.State.INITIALIZING);
            startTimer2();
            super.onPageStarted(webView, url, favicon);
        }
    }

    /**
     * Handles the older integer-code error callback. hasError is set before any filtering, so even
     * the ignored cases still block finish handling for this load. Unsupported-scheme and
     * too-many-requests codes, the iabtechlab404.com host and a failing URL that does not parse
     * all stop before onError is sent.
     */
    public void handleReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        hasError = true;
        String logMsg = "Received Error for url  " + failingUrl + " error : code " + errorCode + "error message: " + description;
        Log.error(logTag, "onReceivedError(for pre-M) - " + logMsg);
        URL url = null;
        try {
            url = new URL(failingUrl);
            if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME || errorCode == WebViewClient.ERROR_TOO_MANY_REQUESTS) {
                // These errors are not reported to the listeners
                return;
            }
            if (url.getHost().equalsIgnoreCase("iabtechlab404.com")) {
                Log.warn(logTag, "neglecting the iab logs from iabtechlab404.com");

                return;
            }
            hasError = true;
            M2MError mError = new M2MError(errorCode, description);
            notifyListeners("onError", mError, this.webView);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the request-based error callback. It applies to any failing request, not only the
     * main page, and sets hasError for all of them except the iabtechlab404.com host. Every
     * reported error is tracked as m2m_wv_load_error, and a description containing net::err_failed
     * (compared in lower case) is also tracked as m2m_wv_net_err_failed.
     */
    public void handleReceivedResourceError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        String logMsg = "Received Error for url  " + request.getUrl().toString() + " error : code " + error.getErrorCode() + "error message: " + error.getDescription();
        Log.error(logTag, "onReceivedError(for M) - " + logMsg);

        if (request.getUrl().getHost() != null) {
            if (request.getUrl().getHost().equalsIgnoreCase("iabtechlab404.com")) {
                Log.warn(logTag, "neglecting the iab logs from iabtechlab404.com");
                return;
            }
        }
        CharSequence description = error.getDescription();
        if (description != null) {
            if (description.toString().toLowerCase().contains("net::err_failed")) {
                analyticsManager.track("m2m_wv_net_err_failed");
            }
        }
        analyticsManager.track("m2m_wv_load_error");
        hasError = true;
        M2MError mError = new M2MError(error.getErrorCode(), error.getDescription().toString());
        notifyListeners("onError", mError, this.webView);
    }

    /**
     * Shows each request to every registered OkNetworkTask interceptor while holding the
     * interceptor collection's lock. An interceptor that throws is logged and skipped. The result
     * is always the default from WebViewClient, so no response is substituted here.
     */
    public WebResourceResponse handleInterceptResourceRequest(WebView view, WebResourceRequest request) {
        Log.verbose(logTag, "shouldInterceptRequest() - url: " + request.getUrl().toString());

        synchronized (OkNetworkTask.getRequestInterceptors()) {
            for (OkNetworkTask.RequestInterceptor requestInterceptor : OkNetworkTask.getRequestInterceptors()) {
                try {
                    requestInterceptor.onWebRequest(request);
                } catch (Exception ex) {
                    Log.fileLog.errorWithThrowable(logTag, "Exception", ex);
                }
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    public WebResourceResponse handleInterceptRequest(WebView view, String url) {
        Log.verbose(logTag, "shouldInterceptRequest() Old - url: " + url);

        if (url.matches(svcConfig.getLogRequestUrlRegex())) {
            notifyListeners("logRequestUrl", this.webView, url);
        }
        return super.shouldInterceptRequest(view, url);
    }

    public boolean handleOverrideUrlLoading(WebView webView, String url) {
        Log.verbose(logTag, "shouldOverrideUrlLoading() - url: " + url);
        // If page is not loaded then dont accept any click
        synchronized (this) {
            if (!pageFinished) {
                Log.standardLog.debug(logTag, "shouldOverrideUrlLoading() - not finished, so returning " + url);
                return (false);
            }
        }
        if (url.startsWith("http://") || url.startsWith("https://") || isCustomScheme(url)) {
            notifyListeners("willSendRequestWithUrl", this.webView, url);

            return (true);
        } else if (url.startsWith("m2m://")) {
            M2mURI m2mUri;
            try {
                // A parse failure, such as an unknown type or a bad percent escape in the query,
                // still returns true, so a malformed command is consumed silently.
                m2mUri = M2mURI.parse(url);
            } catch (IllegalArgumentException ex) {
                Log.debug(logTag, "shouldOverrideUrlLoading() - unhandled m2m url: " + url);
                return (true);
            }
            Log.debug(logTag, "shouldOverrideUrlLoading() - host " + m2mUri.getType());
            Intent intent = null;
            boolean dismissOnSuccess = false;
            if (m2mUri.getType() == M2mURI.Type.INTERSTITIAL) {
                // Only the first path segment selects the command; any later segments are ignored.
                String path0 = m2mUri.getPathSegments().isEmpty() ? null : m2mUri.getPathSegments().get(0);
                if (path0 != null) {
                    Log.debug(logTag, "shouldOverrideUrlLoading() - path " + path0);
                    String checkpoint = null;
                    if (path0.equalsIgnoreCase("didFinishPreload")) {
                        checkpoint = "m2m_wv_did_finish_preload";
                        analyticsManager.track(checkpoint);
                        M2MWebView.setState(M2MWebView.State.PRELOADCOMPLETE);
                        notifyListeners("preloadCompleted", this.webView);
                    } else if (path0.equalsIgnoreCase("didFinishPrepareToShow")) {
                        checkpoint = "m2m_wv_did_finish_prepare_to_show";
                        analyticsManager.track(checkpoint);
                        M2MWebView.showInstance();
                        notifyListeners("show", this.webView);
                    } else if (path0.equalsIgnoreCase("didFinishLoad")) {
                        checkpoint = "m2m_wv_did_finish_load";
                        analyticsManager.track(checkpoint);
                        notifyListeners("loadFinished", this.webView);
                    } else if (path0.equalsIgnoreCase("didFinishShow")) {
                        checkpoint = "m2m_wv_did_finish_show";
                        analyticsManager.track(checkpoint);
                        M2MWebView.setState(M2MWebView.State.SHOWING);
                        M2MWebView.stopInstance();
                        this.webView.payload = null;
                        // The config is reloaded from the context here rather than using
                        // svcConfig, so readiness reflects the current setting at show time.
                        State.getInstance().setReady(!M2MSvcConfig.loadInstance(this.webView.getContext()).isWaitForReady());
                        State.getInstance().update();
                    } else if (path0.equalsIgnoreCase("didFinishUnload")) {
                        checkpoint = "m2m_wv_did_finish_unload";
                        analyticsManager.track(checkpoint);
                        M2MWebView.setState(M2MWebView.State.CLEAN);
                        notifyListeners("removeM2MWebViewActivity", this.webView);
                        State.getInstance().update();
                    } else if (path0.equalsIgnoreCase("didFinishHide")) {
                        checkpoint = "m2m_wv_did_finish_hide";
                        analyticsManager.track(checkpoint);
                        notifyListeners("beginUnload", this.webView);
                        // This intent is fired directly with dismiss_on_success set to true. The
                        // shared intent variable stays null, so the block at the end does not fire
                        // a second intent.
                        if (m2mUri.hasParams() && (m2mUri.getQueryParam("url") != null)) {
                            Intent hideIntent = new Intent(Intent.ACTION_VIEW);
                            hideIntent.setData(Uri.parse(m2mUri.getQueryParam("url")));
                            hideIntent.putExtra("dismiss_on_success", true);
                            notifyListeners("fireIntent", this.webView, hideIntent);
                        }
                    } else if (path0.equalsIgnoreCase("click")) {
                        Map<String, String> queryMap = new HashMap<>();
                        queryMap.put("target", m2mUri.getQueryParam("target"));
                        queryMap.put("url", m2mUri.getQueryParam("url"));

                        String target = queryMap.get("target");
                        // A missing target becomes "" and takes the default branch. Default logs
                        // and then falls into the browser case's break, so dismissOnSuccess stays
                        // false. Only deeplink and browser_close set it to true and begin the
                        // unload.
                        switch (target == null ? "" : target) {
                            case "deeplink":
                            case "browser_close":
                                dismissOnSuccess = true;
                                notifyListeners("beginUnload", this.webView);
                                break;
                            default:
                                Log.debug(logTag, "unhandled click_action " + queryMap.get("target"));
                            case "browser":
                                break;
                        }
                        if (queryMap.get("url") != null) {
                            Uri uri = Uri.parse(queryMap.get("url"));
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                        }
                    } else if (path0.equalsIgnoreCase("openBrowser")) {
                        String actualURL = m2mUri.getQueryParam("url");
                        String dismissString = m2mUri.getQueryParam("dismissWebApp");
                        // The WebView is dismissed only when dismissWebApp equals "true" in any
                        // letter case. The browser intent is still fired either way, with
                        // dismiss_on_success set to false.
                        if ((dismissString != null) && dismissString.equalsIgnoreCase("true")) {
                            notifyListeners("beginUnload", this.webView);
                        }

                        if (actualURL != null) {
                            Uri deepLinkURI = Uri.parse(actualURL);
                            intent = new Intent(Intent.ACTION_VIEW, deepLinkURI);
                        }
                    } else if (path0.equals("range")) {
                        notifyListeners("rangeBeacons", this.webView);
                    } else if (path0.equalsIgnoreCase("dismissSuccess")) {
                        checkpoint = "m2m_wv_dismiss_success";
                        analyticsManager.track(checkpoint);
                        notifyListeners("dismissSuccess", this.webView);
                    } else {
                        Log.debug(logTag, "shouldOverrideUrlLoading() - unhandled path: " + path0);
                    }
                }
            } else if (m2mUri.getType() == M2mURI.Type.BEACONS) {
                notifyListeners("rangeBeacons", this.webView);
            }
            if (intent != null) {
                Log.verbose(logTag, "shouldOverrideUrlLoading() - Putting boolean extra");
                intent.putExtra("dismiss_on_success", dismissOnSuccess);
                notifyListeners("fireIntent", this.webView, intent);
            }
            return (true);
        } else if (!url.startsWith("about")) {
            Uri clickUri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, clickUri);

            if (M2mURI.isIntentHandled(webView.getContext(), intent)) {
                notifyListeners("beginUnload", this.webView);
                notifyListeners("fireIntent", this.webView, intent);
                return (true);
            }
        }
        return (false);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Logs an execution trace line, reports the finish to BrandSafetyUtils, then runs the
        // finish logic. The four overrides below follow the same pattern.
        Logger.d("Northwind|SafeDK: Execution> Lcom/nortafen/m2m/internal/webview/M2MWebViewClient;->onPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
        BrandSafetyUtils.onWebViewPageFinished("com.nortafen.m2m", view, url);
        handlePageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.d("Northwind|SafeDK: Execution> Lcom/nortafen/m2m/internal/webview/M2MWebViewClient;->onPageStarted(Landroid/webkit/WebView;Ljava/lang/String;Landroid/graphics/Bitmap;)V");
        BrandSafetyUtils.onWebViewPageStarted("com.nortafen.m2m", view, url);
        handlePageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.d("Northwind|SafeDK: Execution> Lcom/nortafen/m2m/internal/webview/M2MWebViewClient;->onReceivedError(Landroid/webkit/WebView;ILjava/lang/String;Ljava/lang/String;)V");
        BrandSafetyUtils.onWebViewReceivedError("com.nortafen.m2m", view, errorCode, description, failingUrl);
        handleReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Logger.d("Northwind|SafeDK: Execution> Lcom/nortafen/m2m/internal/webview/M2MWebViewClient;->onReceivedError(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;Landroid/webkit/WebResourceError;)V");
        BrandSafetyUtils.onWebViewReceivedError("com.nortafen.m2m", view, request, error);
        handleReceivedResourceError(view, request, error);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Logger.d("Northwind|SafeDK: Execution> Lcom/nortafen/m2m/internal/webview/M2MWebViewClient;->shouldInterceptRequest(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;)Landroid/webkit/WebResourceResponse;");
        // CreativeInfoManager receives the response chosen by handleInterceptResourceRequest and
        // returns the response the WebView will use.
        return CreativeInfoManager.onWebViewResponseWithHeaders("com.nortafen.m2m", view, request,
                handleInterceptResourceRequest(view, request));
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Logger.d("Northwind|SafeDK: Execution> Lcom/nortafen/m2m/internal/webview/M2MWebViewClient;->shouldInterceptRequest(Landroid/webkit/WebView;Ljava/lang/String;)Landroid/webkit/WebResourceResponse;");
        return CreativeInfoManager.onWebViewResponse("com.nortafen.m2m", view, url,
                handleInterceptRequest(view, url));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.d("Northwind|SafeDK: Execution> Lcom/nortafen/m2m/internal/webview/M2MWebViewClient;->shouldOverrideUrlLoading(Landroid/webkit/WebView;Ljava/lang/String;)Z");
        // The override decision is made first, so BrandSafetyUtils learns whether the URL was
        // consumed.
        boolean overridden = handleOverrideUrlLoading(view, url);
        BrandSafetyUtils.onShouldOverrideUrlLoading("com.nortafen.m2m", view, url, overridden);
        return overridden;
    }
}
