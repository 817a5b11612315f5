package com.nortafen.m2m.internal.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.data.M2MError;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.di.ComponentManager;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.ConnectivityMonitor;
import com.nortafen.m2m.internal.util.PackageUtil;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import measurement.CreativeKind;
import measurement.EventOwner;
import measurement.ImpressionKind;
import measurement.MeasurementPartner;
import measurement.SessionConfiguration;
import measurement.SessionContext;
import measurement.VerificationEvents;
import measurement.VerificationSession;

/**
 * M2MWebView is our Web View. It is a singleton. It should be instantiated via
 * the {@link #obtainInstance(Context)}.
 * M2MWebView registers an {@link ConnectivityMonitor} BroadcastReceiver to observe connectivity
 * changes. When one arrives, it prepares the ad (with a call
 * to {@link #prepare2(M2MWebViewClientListener)}).
 *
 * @see {@link ConnectivityMonitor}, {@link #prepare2(M2MWebViewClientListener)},
 */
public class M2MWebView extends WebView {
    private static String tag = "inmarket." + M2MWebView.class.getSimpleName();

    /**
     * Static and shared by every instance. preload2 sets it, and prepare2 clears it, as does an
     * actual transition into SETUPCOMPLETE, so preload runs at most once per setup cycle.
     */
    private static boolean didPreload = false;

    /**
     * Track the state of our WebView Singleton.
     */
    public enum State {
        /**
         * This should be the initial state. Used only when WebView Singleton is created.
         */
        INITIALIZING,
        /**
         * Should be the state after loadUrl() method returns successfully to Javascript
         */
        SETUPCOMPLETE,
        /**
         * Should be the state while progressing through the preload() method in the WebView
         */
        PRELOADING,
        /**
         * Should be the state once the preload() method in the WebView returns
         */
        PRELOADCOMPLETE,
        /**
         * Should be the state when the WebView is ready to show the Engagement
         */
        READYTOSHOW,
        /**
         * Should be the state when the Engagement is showing in the activity
         */
        SHOWING,
        /**
         * Should be the state when the engagement has been shown and closed.
         */
        CLEAN,
        /**
         * Should be the state when the WebView is in a failure state and can't be used
         */
        FAILURE,
        /**
         * should be the state if it is null
         */
        UNDEFINED,
    }


    /**
     * Inserted verbatim into "preload(...)" JavaScript, so it must already be a valid JavaScript
     * expression.
     */
    public String payload = null;


    private boolean notConnected = false;

    @Inject
    AnalyticsManager analytics;

    private Context context;

    /**
     * We report back to the specifier of the listener any 'load' events.
     */
    private M2MWebViewClientListener listener = null;

    private M2MWebViewClient webViewClient;

    /**
     * The {@link ConnectivityMonitor} that listens for network connectivity changes.
     */
    private ConnectivityMonitor connectivityReceiver = new ConnectivityMonitor() {
        @Override
        public void onReceive(final Context cxt, final Intent intent) {
            // Instances other than the singleton keep this receiver too, so the view prepared is
            // always the current singleton, which may not be this one.
            M2MWebView view;
            try {
                // Returns without preparing when the package is disabled or the singleton cannot
                // be obtained.
                if(!PackageUtil.isEnabled(cxt)) {
                    return;
                }
                view = M2MWebView.obtainInstance(cxt);
            } catch (Exception e) {
                return;
            }
            // Passes this view's listener, which may be null. prepare2 then keeps whatever
            // listener the singleton already had.
            view.prepare2(getListener(M2MWebView.this));
        }
    };

    /**
     * Our singleton instance
     */
    private static M2MWebView instance;


    /**
     * We allow only state changes where the new state does not match the last state.
     * @param newState to set if not same as old state
     */
    public static void setState(State newState) {
        // Setting the same state again is a no-op, so the SETUPCOMPLETE side effect fires only on
        // an actual transition.
        if (state == newState) {
            return;
        }
        Log.verbose(tag, "setState from " + state + " to " + newState);

        state = newState;

        // A fresh setup allows one more preload2 call.
        if (state == State.SETUPCOMPLETE) {
            didPreload = false;
        }
    }

    /**
     * We specify a default state of STATE.UNDEFINED
     */
    private static State state = State.UNDEFINED;

    private VerificationSession display;

    /**
     * Used by child objects to get the listener belonging to the parent
     *
     * @return the listener object could possibly be null if one was not assigned
     */
    static M2MWebViewClientListener getListener(M2MWebView view) {
        // May be null if prepare2 was never given a listener.
        return view.listener;
    }

    static M2MWebViewClient getClient(M2MWebView view) {
        return view.webViewClient;
    }


    /**
     * Constructor is private so we only allow the M2MWebView to construct it's
     * own instance
     */
    private M2MWebView(Context context) {
        super(context);

        ComponentManager.instance.getOrCreateAppComponent(context).injectM2MWebView(this);

        this.context = context;

        // Registered on the application context, so the receiver lives until destroyInstance2
        // unregisters it.
        context.getApplicationContext().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Returns the current singleton instance without creating one.
     * @return the instance, or null if there is none
     */
    static M2MWebView peekInstance() {
        return instance;
    }

    /**
     * This destroys the ads that are in our current webview state.
     */
    synchronized static public void destroyInstance2() {
        Log.verbose(tag, "destroyInstance() - old webview " + instance);

        // The instance is cleared before teardown, so an obtainInstance call during teardown
        // builds a new view and does not return the one being destroyed.
        M2MWebView oldest = instance;

        // Ensure we clear out the local instance reference so a follow-up call to
        // obtainInstance() will return a fresh singleton.
        instance = null;

        if (oldest != null) {
            // Remove WebView from its parent View
            if (null != oldest.getParent()) {
                ((ViewGroup) oldest.getParent()).removeView(oldest);
            }
            // The page is blanked and the view paused before listeners are dropped, so no more
            // page events reach them.
            oldest.loadUrl("about:blank");
            oldest.onPause();
            oldest.removeAllViews();

            // Must come before setWebViewClient(null), because getWebViewClient returns the stored
            // client and would be null afterwards.
            oldest.getWebViewClient().removeAllListeners();

            oldest.setWebViewClient(null);

            // Unregistration failures are ignored so destroy() still runs.
            try {
                oldest.context.getApplicationContext().unregisterReceiver(oldest.connectivityReceiver);
            } catch (Exception ex) {}

            oldest.destroy();
        }

    }

    /**
     * Requires an existing instance; there is no null check. The same holds for showInstance and
     * dismissInstance.
     */
    synchronized static public void stopInstance() {
        instance.stopAd();
    }

    static public State getState() {
        return state;
    }

    /**
     * Creates the "WebView" singleton which is prepared to store our HTML-based ads,
     * or returns the existing one.
     *
     * @return M2MWebView a single instance of this class
     */
    synchronized static public M2MWebView obtainInstance(Context context) {
        if (instance == null) {
            M2MWebView view = new M2MWebView(context);

            // Hidden until shown; the background is fully transparent.
            view.setVisibility(View.GONE);

            view.setBackgroundColor(0x00000000);

            // Fill the parent and stick to the top
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.TOP;
            view.setLayoutParams(params);

            // Pages may open windows without a user gesture; createWindow below supplies the child
            // view.
            view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            view.getSettings().setJavaScriptEnabled(true);
            view.getSettings().setDomStorageEnabled(true);

            view.setWebChromeClient(new WebChromeClient() {
                private String logTag = "inmarket.M2MWebView$WebChromeClient";

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    Log.debug(logTag, "onConsoleMessage() - console: " + consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                    // Returning true marks the message handled after logging it.
                    return true;
                }

                @Override
                public void onProgressChanged(WebView view, int progress) {
                    Log.debug(logTag, "onProgressChanged() - url " + view.getUrl() + ", current progress: " + progress + "%");
                }

                public boolean createWindow(WebView view, boolean isDialog,
                                            boolean isUserGesture, Message resultMsg) {
                    Log.debug(logTag, "onCreateWindow() - spawning new webview");
                    // The child WebView is nested inside the parent view and handed back through
                    // the transport; sendToTarget completes the window request.
                    WebView newWebView = new WebView(context);
                    view.addView(newWebView);
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(newWebView);
                    resultMsg.sendToTarget();
                    return true;
                }

                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog,
                                              boolean isUserGesture, Message resultMsg) {
                    Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/webview/M2MWebView$2;->onCreateWindow(Landroid/webkit/WebView;ZZLandroid/os/Message;)Z");
                    boolean created = createWindow(view, isDialog, isUserGesture, resultMsg);
                    // Report the new window to SafeDK brand safety
                    BrandSafetyUtils.onWebChromeClientCreateWindow("com.nortafen.m2m", view, resultMsg, created);
                    return created;
                }
            });

            view.setWebViewClient(new M2MWebViewClient(view));

            view.payload = com.nortafen.m2m.internal.State.getInstance().getCompleteAction().getPayload();

            // The view is laid out at full display size by hand, so it has real dimensions while
            // still detached and hidden.
            Display display = ((WindowManager) context.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            Log.verbose(tag, String.format("instance() - using dimensions: %d, %d", width, height));

            // Set size to full width and height of the screen
            view.layout(0, 0, width, height);

            // UNDEFINED is one of the two states in which prepare2 loads the ad URL, so a new view
            // is always loadable.
            M2MWebView.setState(State.UNDEFINED);

            instance = view;

            Log.verbose(tag, "instance() - returning a new M2MWebView " + view);

        }

        return instance;
    }

    /**
     * Allows one to remove this listener if didFire is false, and then sets didFire to true to prevent multiple calls
     * @param didFire
     * @param listener
     */
    private static void removeListener(AtomicBoolean didFire, M2MWebViewClientListener listener) {
        // The shared flag makes removal happen at most once. Whichever comes first, the close
        // callback or the delayed fallback in unload2, sets it and the other does nothing.
        if(!didFire.get()) {
            didFire.set(true);
            if(peekInstance() != null && getClient(peekInstance()) != null) {
                getClient(peekInstance()).removeListener(listener);
            }
        }
    }

    synchronized static public void showInstance() {
        instance.show();
    }

    synchronized static public void dismissInstance() {
        instance.dismiss();
    }

    public void dismiss() {
        // Finishing and clearing the session means the next show() creates a new one and does not
        // restart a finished one.
        if (display != null) {
            display.finish();
            display = null;
        }
    }

    /**
     * Override setWebViewClient to keep a reference to the
     * {@link M2MWebViewClient}
     */
    public void setWebViewClient(M2MWebViewClient webClient) {
        this.webViewClient = webClient;
        super.setWebViewClient(webClient);
    }

    public String getPayload() {
        return payload;
    }

    @Override
    public M2MWebViewClient getWebViewClient() {
        return webViewClient;
    }

    public void runJavascript(String jsCall) {
        Log.debug(tag, "javascriptWrapper(" + jsCall + ")");
        // The result callback is null, so any value the script returns is discarded.
        this.evaluateJavascript(jsCall, null);
    }

    public void stopAd(){
        try {
            // Throws if display is null or not in a usable state; those exceptions are only
            // printed.
            VerificationEvents adSession = VerificationEvents.forSession(display);
            adSession.reportImpression();
            adSession.reportLoaded();
        } catch (IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }
    }


    public void preload2()
    {
        // didPreload is set even when payload stays null below. A later call is then skipped until
        // prepare2 or a new SETUPCOMPLETE clears it.
        if (didPreload || state == State.SHOWING || state == State.PRELOADING || state ==  State.PRELOADCOMPLETE)
        {
            Log.verbose(tag, String.format("preload() - not preloading, given that didPreload=%s and state=%s", didPreload, state));
            return;
        }
        didPreload = true;

        if (payload == null) {
            Log.verbose(tag, String.format("preload() - this.payload was null, so getting complete action payload"));
            // After resetIfNeeded2 clears payload, it is refetched here from the complete action.
            payload = com.nortafen.m2m.internal.State.getInstance().getCompleteAction().getPayload();
        }
        if (payload != null)
        {
            Log.verbose(tag, String.format("preload() - setting state to PRELOADING and calling javascriptWrapper preload"));
            setState(State.PRELOADING);
            runJavascript("preload(" + payload + ")");
        }else{
            Log.verbose(tag, String.format("preload() - this.payload still null, so doing nothing"));
        }

    }



    public void prepareToShow2()
    {
        analytics.track("m2m_wv_prepare_to_show");
        Log.publicLog.verbose("inmarket.M2M", "Showing Engagement");
        com.nortafen.m2m.internal.State.getInstance().getEngagementListener().engagementShowing();
        runJavascript("prepareToShow()");

    }

    /***
     *
     * Loads the ad url when connected and the state allows it, or reports a finished load
     * if setup is already complete.
     *
     * @param listener
     */
    public void prepare2(M2MWebViewClientListener listener) {
        // Every prepare allows a new preload, whatever the state.
        didPreload = false;

        analytics.track("m2m_wv_prepare");
        if(listener != null) {
            if(webViewClient != null) {
                webViewClient.addListener(listener);
            }
            this.listener = listener;
        }

        synchronized (this) {
            // Are we online?
            if(ConnectivityMonitor.isConnected(getContext())) {
                // The URL is loaded only from a fresh (UNDEFINED) or finished (CLEAN) state.
                // Loading again mid-cycle would restart the page.
                if( (state == State.UNDEFINED || state == State.CLEAN) && context != null) {
                    M2MSvcConfig mConfig = M2MSvcConfig.loadInstance(context);
                    if(mConfig != null) {
                        Log.verbose(tag, String.format("prepare() - loading ad url %s", mConfig.getAdUrl()));
                        analytics.track("m2m_wv_load");
                        this.loadUrl(mConfig.getAdUrl());
                    } else {
                        Log.verbose(tag, "prepare() - mConfig is null, so NOT loading ad url");
                    }
                } else if(M2MWebView.state == State.SETUPCOMPLETE) {
                    Log.verbose(tag, "prepare() - webview state is " + M2MWebView.state + ", so calling webViewClient.useLoadFinishedListener()");

                    // Setup already finished, so listeners are told again instead of reloading.
                    webViewClient.notifyLoadFinished();

                } else {
                    Log.verbose(tag, String.format("prepare() - not trying to loadAdUrl given state=%s and wContext=%s", M2MWebView.state, context));
                }
            } else {
                Log.verbose(tag, "prepare() - we are not connected");
                // The flag is set only here; a later connectivity broadcast calls prepare2 again.
                notConnected = true;
            }
        }
    }


    public void resetIfNeeded2(final Runnable onComplete) {
        Log.debug(tag, "resetIfNeeded() - State before Reset:" + state.toString());
        // resets a webview that is loaded or has been shown
        if (state == M2MWebView.State.PRELOADCOMPLETE || (state == State.SHOWING && onComplete != null)) {
            Log.verbose(tag, "resetIfNeeded() - unloading, given then state is " + state + " and onComplete is null == " + (onComplete == null));
            // run onComplete once the webview is removed or fails
            getWebViewClient().addListener(new GenericM2MWebViewClientListener() {


                // The listener runs onComplete exactly once, on removal or on error, and
                // unsubscribes first, so later events do not call it again.
                @Override
                public void removeM2MWebViewActivity(M2MWebView wv) {
                    if (wv.getWebViewClient() != null)
                        wv.getWebViewClient().removeListener(this);
                    if (onComplete != null) onComplete.run();
                }

                @Override
                public void onError(M2MError e, M2MWebView wv) {
                    if (wv.getWebViewClient() != null)
                        wv.getWebViewClient().removeListener(this);
                    if (onComplete != null) onComplete.run();
                }
            });

            unload2();

            // Cleared so the next preload2 fetches the current complete-action payload.
            this.payload = null;
        } else if (onComplete != null)
            onComplete.run();
    }


    public void unload2()
    {
        com.nortafen.m2m.internal.State.getInstance().getEngagementListener().unload();
        final AtomicBoolean didFire = new AtomicBoolean(false);
        M2MWebViewClientListener closeListener = new GenericM2MWebViewClientListener() {

            @Override
            public void removeM2MWebViewActivity(M2MWebView wv) {
                if (!didFire.get()) {
                    didFire.set(true);
                    if (M2MWebView.peekInstance() != null && getClient(M2MWebView.peekInstance()) != null) {
                        getClient(M2MWebView.peekInstance()).removeListener(this);
                    }
                }
            }
        };
        webViewClient.addListener(closeListener);
        // Ends the verification session before the page unloads.
        dismissInstance();

        // unload() runs 1.5 s after dismissal.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                runJavascript("unload()");
            }
        }, 1500);

        // we can't let this leak forever
        new Handler(Looper.getMainLooper()).postDelayed(() -> removeListener(didFire, closeListener), 3000);
    }


    public void show()
    {
        // The session is created once and reused. Later calls only start it again until dismiss()
        // clears it.
        if (this.display == null){
            EventOwner impressionOwner = EventOwner.NATIVE;
            try {
                MeasurementPartner partner = MeasurementPartner.create("Inmarket", "415-411");
                String customReferenceData = "";
                SessionContext mediaContent = SessionContext.create(partner, instance, customReferenceData, null);
                SessionConfiguration adSessionConfiguration = SessionConfiguration.create(CreativeKind.HTML_DISPLAY, // creative type
                        ImpressionKind.BEGIN_TO_RENDER, // impression type
                        impressionOwner, // impression owner
                        EventOwner.NONE, // video event owner
                        false);
                display = VerificationSession.create(adSessionConfiguration, mediaContent);
                // Measures the singleton, not necessarily this view.
                display.registerView(instance);
                display.start();
            } catch (IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }

        }else{
            try {
                display.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Report the touch to SafeDK brand safety
        DetectTouchUtils.viewOnTouch("com.nortafen.m2m", this, event);
        // The touch is reported before normal dispatch, and the dispatch result is returned
        // unchanged.
        return super.dispatchTouchEvent(event);
    }

    /*
     * Measures the view normally; the zero-size branch is disabled.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The flag is always true, so measurement always goes through super.
        boolean obtainami = true;

        if(obtainami) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(0, 0);
        }
    }




}
