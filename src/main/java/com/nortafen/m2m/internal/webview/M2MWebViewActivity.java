/*
 * Hosts a shared M2MWebView full screen as an interstitial and drives it through its load,
 * preload, show and unload steps by way of a client listener. launchInterstitial posts to the main
 * thread to start the activity from State's current activity. onCreate attaches the view and
 * configureLayout rotates it for landscape; onStart registers clientListener and resumes from the
 * view's state, and onStop unregisters it. The callbacks chain: loadFinished calls preload2 and
 * stamps lastLoadTime, preloadCompleted calls prepareToShow2, and show runs the page's show().
 * Closing goes through dismiss, which either finishes at once or first unloads the page, then
 * finishAndCleanup notifies State and replaces the view instance.
 */
package com.nortafen.m2m.internal.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.nortafen.m2m.R;
import com.nortafen.m2m.internal.AndroidBug5497WorkAround;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.beaconservice.BeaconService;
import com.nortafen.m2m.internal.data.IBeacon;
import com.nortafen.m2m.internal.data.M2MError;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.nortafen.m2m.internal.util.PackageUtil;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M2MWebViewActivity extends Activity {
    private static final String logTag = "inmarket." + M2MWebViewActivity.class.getSimpleName();
    // animation resources, filled in on first onCreate
    public static int defaultEnterAnim = -1;
    public static int defaultExitAnim = -1;

    public static final String rangeKey = M2MWebViewActivity.class.getSimpleName() + "range";
    /**
     * Static so it outlives the instance: onStart clears it, onStop sets it, and the two-minute
     * check scheduled in onDestroy reads it to decide whether the view is still unseen.
     */
    private static boolean wasStopped = true;

    /** Takes the beacons of a naked range (BeaconService.startNakedRanging). */
    public interface BeaconListener {
        void onBeacons(Location location, List<IBeacon> beacons);
    }

    /** Set when the page asks to range, so that the beacons found go back to that page. */
    public static BeaconListener beaconListener;
    /**
     * Filled in onCreate from M2MWebView.obtainInstance and stays null when no WebView is
     * available, in which case onStart returns early and onResume dismisses.
     */
    private M2MWebView webView;
    /**
     * Time of the last loadFinished, cleared by dismissSuccess. onBackPressed measures its
     * six-second grace period from here, and dismissAfterDelay only acts while it is still set.
     */
    private Date lastLoadTime = null;

    private int screenWidth;
    private int screenHeight;
    /**
     * Last orientation seen. It is -1 until configureLayout reads it on the path for targets above
     * API 26, and it is updated at the end of every onConfigurationChanged.
     */
    int orientation = -1;
    int pendingOrientation = -1;
    boolean flag = true;
    /**
     * Accumulated rotation of the view in degrees, kept in 0..359 by the modulo in
     * onConfigurationChanged.
     */
    float rotationAngle = 0;
    LinearLayout container;

    /**
     * Main listener, added to the view's client in onStart and removed in onStop, so page
     * callbacks reach this activity only while it is started.
     */
    private M2MWebViewClientListener clientListener = new M2MWebViewClientListener() {
        @Override
        public void onError(M2MError error, M2MWebView webView) {
            Log.forcedLog.error("inmarket.M2M", "onError() - Error:" + error.getDetails().toString());
        }

        @Override
        public void logRequestUrl(M2MWebView webView, String url) {
            Log.verbose(logTag, "logShouldInterceptUrl() -  M2M Activity will send request" + url);
            try {
                // The URL is percent-encoded so that quotes or backslashes in it cannot break out
                // of the JavaScript string literal.
                webView.runJavascript("logRequestUrl(\"" + URLEncoder.encode(url, "utf-8") + "\")");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void preloadCompleted(M2MWebView webView) {
            Log.verbose(logTag, "M2MWebViewClientListener$preloadCompleted() - Call preloadComplete from " + this.getClass().getSimpleName());

            webView.prepareToShow2();
        }

        @Override
        public void showPendingAd(M2MWebView webView) {
            Log.verbose(logTag, "showPendingAd() - Show pending ad");
            webView.prepareToShow2();
        }

        @Override
        public void show(M2MWebView webView) {
            webView.runJavascript("show()");
        }

        @Override
        public void dismissSuccess(M2MWebView webView) {
            // Clearing the stamp tells a pending dismissAfterDelay that the page already completed
            // its own dismissal, so that call does nothing.
            M2MWebViewActivity.this.lastLoadTime = null;
        }

        @Override
        public void beginUnload(M2MWebView webView) {
            webView.unload2();
        }

        @Override
        public void removeM2MWebViewActivity(M2MWebView webView) {
            // The page asked to close the activity, so this finishes right away without another
            // unload.
            dismiss(true);
        }

        @Override
        public void loadFinished(M2MWebView webView) {
            Log.verbose(logTag, "M2MWebViewClientListener$loadFinished() - Call preload from M2MWebViewActivity");
            Log.forcedLog.error("inmarket.M2M", "WebView Will Preload");
            webView.preload2();
            // Stamped after preload starts; this opens the back-button grace window.
            M2MWebViewActivity.this.lastLoadTime = new Date();
        }

        @Override
        public void onPageLoadFinished(M2MWebView webView) {
            Log.verbose(logTag, "M2MWebViewClientListener$onPageLoadFinished() - Call onPageLoadFinished");
        }

        @Override
        public void fireIntent(M2MWebView webView, Intent intent) {
            Log.verbose(logTag, "fireIntent() - M2M Activity firing intent " + intent.toString());

            try {
                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(M2MWebViewActivity.this, intent);
                // An intent carrying dismiss_on_success closes the interstitial after a successful
                // start, going through unload first; if startActivity throws, the catch skips the
                // dismissal.
                if (intent.getBooleanExtra("dismiss_on_success", false)) {
                    Log.verbose(logTag, "fireIntent() - Boolean extra, unload");
                    M2MWebViewActivity.this.dismiss(false);
                }
            } catch (Exception e) {
                Log.errorWithThrowable(logTag, "fireIntent() - Exception: " + e.getMessage(), e);
            }
        }

        @Override
        public void rangeBeacons(M2MWebView webView) {
            // Replaces any earlier listener, so only the most recent page request receives
            // results. Each beacon becomes an object of proximity_uuid, major and minor; a
            // JSONException ends the loop, but the beacons already added are still sent.
            // webView.post runs the script on the view's UI thread, whichever thread delivers the
            // results.
            beaconListener = (location, beacons) -> {
                JSONArray found = new JSONArray();
                try {
                    for (IBeacon beacon : beacons) {
                        found.put(new JSONObject().put(IBeacon.Field.proximity_uuid.name(), beacon.getProximityUuid())
                                .put(IBeacon.Field.major.name(), beacon.getMajor()).put(IBeacon.Field.minor.name(), beacon.getMinor()));
                    }
                } catch (JSONException e) {
                    Log.warnWithThrowable(logTag, "rangeBeacons()", e);
                }
                webView.post(() -> webView.runJavascript("didRangeBeacons(" + found + ")"));
            };
            BeaconService.startNakedRanging(M2MWebViewActivity.this);
        }

        @Override
        public void willSendRequestWithUrl(M2MWebView webView, String url) {
            Log.verbose(logTag, "willSendRequestWithUrl() - M2M Activity will send request");
            // JSONObject.quote yields a quoted, escaped JavaScript string literal, unlike
            // logRequestUrl, which percent-encodes.
            webView.runJavascript("willSendRequestWithURL(" + JSONObject.quote(url) + ")");
        }

        public void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent)
        {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
            // A null intent is ignored; otherwise the click is reported to BrandSafetyUtils before
            // the activity starts.
            if (intent == null)
                return;
            BrandSafetyUtils.detectAdClick(intent, "com.nortafen.m2m");
            context.startActivity(intent);
        }
    };

    /**
     * On targets above API 26 the view is laid out for the current orientation; at 26 or below the
     * activity is locked to portrait instead. Both paths register clientListener through prepare2
     * and make the view's background transparent so the container shows through.
     */
    private void configureLayout() {
        int targetVersion = getApplicationContext().getApplicationInfo().targetSdkVersion;

        if(targetVersion > 26) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;
            orientation = this.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // portrait
            } else {
                // In landscape the view keeps portrait dimensions, is turned 90 degrees and is
                // then shifted so its centre matches the screen's. For a real display 2340 wide by
                // 1080 high, the params are 1080 by 2340, translationX is (2340 - 1080) / 2 = 630
                // and translationY is -630.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenHeight,screenWidth);
                layoutParams.gravity = Gravity.TOP;
                layoutParams.setMargins(0, 0, 0, 0);
                webView.setLayoutParams(layoutParams);
                rotationAngle = 90;
                webView.setRotation(90);
                webView.setTranslationX((screenWidth - screenHeight) / 2);
                webView.setTranslationY((screenHeight - screenWidth) / 2);
            }
            webView.requestLayout();
            webView.prepare2(clientListener);
            webView.setBackgroundColor(Color.TRANSPARENT);
            // Enable WebView debugging if the service config asks for it.
            WebView.setWebContentsDebuggingEnabled(M2MSvcConfig.loadInstance(this).isWebviewDebugging());
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            webView.prepare2(clientListener);
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Used as the callback of resetIfNeeded2; prepare2(null) detaches the listener from the fresh
     * view.
     */
    private void onWebViewReleased(){
        webView.prepare2(null);
    }

    /**
     * Runs the deferred action handlers first, then tells State's listener the engagement ended,
     * destroys the shared view and obtains a new one to reset. If no WebView is available or
     * obtaining one throws, the activity finishes without that reset.
     */
    private void finishAndCleanup(){
        try {
            ExecutorUtil.executeDeferredActionHandlers2(this);
        } catch (InterruptedException interruptedException) {
            Log.errorWithThrowable(logTag, "andFin() - InterruptedException waiting for \"dismissed\" ActionHandler objects to execute.", interruptedException);
        }

        Log.verbose(logTag, "andFin() - Removing Engagement");
        Log.forcedLog.error("inmarket.M2M", "Removing Engagement");

        State.getInstance().getListener().engagementDismissed();
        M2MWebView.destroyInstance2();

        try {
            if (!PackageUtil.isWebViewAvailable(this)) {
                finish();
                return;
            }
            webView = M2MWebView.obtainInstance(this);
        }  catch (Exception e) {
            Log.errorWithThrowable(logTag, "andFin() - WebView initialization error.", e);
            finish();
            return;
        }
        if (webView != null) {
            webView.resetIfNeeded2(()-> onWebViewReleased());
        }
        finish();
    }

    /**
     * With immediate true, cleanup and finish happen now. Otherwise a listener waits for the page
     * to report removal or an error, removes itself from the client and then runs the same
     * cleanup; beginUnload starts the unload that is expected to end in one of those callbacks.
     */
    public void dismiss(boolean immediate) {
        Log.verbose(logTag, "andFin() - M2M activity done, webview state " + webView.getState().name());
        Runnable onEnd = () -> finishAndCleanup();

        if(immediate) {
            onEnd.run();
        } else {
            if (webView == null) return;

            webView.getWebViewClient().addListener(new GenericM2MWebViewClientListener() {
                @Override
                public void onError(M2MError error, M2MWebView webView) {
                    super.onError(error, webView);
                    if(webView.getWebViewClient() != null) {
                        webView.getWebViewClient().removeListener(this);
                    }
                    onEnd.run();
                }

                @Override
                public void removeM2MWebViewActivity(M2MWebView webView) {
                    super.removeM2MWebViewActivity(webView);

                    if(webView.getWebViewClient() != null) {
                        webView.getWebViewClient().removeListener(this);
                    }
                    onEnd.run();
                }
            });
            // Called only after the listener is added, so the listener is registered before the
            // unload can report back.
            clientListener.beginUnload(webView);

        }
    }

    private static void launchActivity(Context context) {

        Intent intent = new Intent(context, M2MWebViewActivity.class);

        // setPackage together with the explicit class keeps resolution inside this app.
        intent.setPackage(context.getPackageName());

        intent.setAction("com.nortafen.m2m.internal.M2MWebViewActivity.DISPLAY_INTERSTITIAL");

        // REORDER_TO_FRONT brings an existing instance of this activity forward instead of
        // stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        M2MServiceUtil.signIntent(context, intent);

        // The intent has no new-task flag, so it needs an activity to start from; when State holds
        // none, nothing is launched and the request is only logged.
        if(State.getInstance().getCurrentActivity() != null) {
            Log.forcedLog.error("inmarket.M2M", "launch() - Launch M2M Activity");
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(State.getInstance().getCurrentActivity(),intent);
        } else  {
            Log.forcedLog.error("inmarket.M2M", "launch().handler - No activity to launch m2m activity with");
        }
    }

    /**
     * Callable from any thread: the launch is posted to the main looper and runs later, so the
     * caller returns before the activity starts.
     */
    public static void launchInterstitial(final Context context) {

        // Activities are launched from the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = () -> launchActivity(context);

        mainHandler.post(myRunnable);
    }

    /**
     * Runs after the grace period; if dismissSuccess cleared lastLoadTime in the meantime, the
     * page has already closed things and nothing more is done.
     */
    private void dismissAfterDelay() {
        if (lastLoadTime != null) {
            dismiss(true);
        }
    }
    @Override
    public void onBackPressed() {
        Log.verbose(logTag, "onBackPressed() - dismissing activity");

        // Once a page has loaded, it receives window.dismiss() and gets up to 6000 ms from
        // loadFinished to close itself. Example: if it loaded 2000 ms ago, remaining is 4000 and
        // dismissAfterDelay runs in four seconds; if it loaded 7000 ms ago, remaining is -1000 and
        // dismissal is immediate. With no load stamp, the activity closes at once.
        if (lastLoadTime != null) {
            Date now = new Date();

            long timeSince = now.getTime() - lastLoadTime.getTime();

            long remaining = 6000 - timeSince;

            if (webView != null) {
                webView.runJavascript("window.dismiss();");
            }

            if (remaining > 0) {
                new Handler(Looper.getMainLooper()).postDelayed(() -> dismissAfterDelay(), remaining);
            } else {
                dismiss(true);
            }
        } else {
            dismiss(true);
        }
    }

    /**
     * This method is called every time the device changes its configuration. Try to wrap this and do
     * the absolutely minimum needed here.
     *
     * @param newConfig the new configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics metrics = new DisplayMetrics();
        // current real display size
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        // Only portrait/landscape switches are handled; other transitions, including a change
        // while orientation is still -1, just record the new value.
        if(newConfig.orientation != orientation) {
            if(orientation == Configuration.ORIENTATION_PORTRAIT && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Same layout as the landscape branch of configureLayout, with sizes read after
                // the change. With 2340 by 1080 real metrics, the params are 1080 by 2340,
                // translationX is -(1080 - 2340) / 2 = 630 and translationY is -630; rotationAngle
                // 0 becomes 90.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(height, width);
                webView.setLayoutParams(layoutParams);
                rotationAngle = (rotationAngle + 90) % 360;
                webView.setRotation(rotationAngle);
                webView.setTranslationX(-(height - width) / 2);
                webView.setTranslationY(-(width - height) / 2);
                webView.requestLayout();
            } else if(orientation == Configuration.ORIENTATION_LANDSCAPE && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                webView.setLayoutParams(layoutParams);
                // Adding 270 undoes the earlier quarter turn, so 90 becomes 0. The view takes the
                // portrait size unrotated, and setX/setY pin it to the corner.
                rotationAngle = (rotationAngle + 270) % 360;
                webView.setRotation(rotationAngle);
                webView.setX(0);
                webView.setY(0);
                webView.requestLayout();

            }
        }
        orientation = newConfig.orientation;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Window features must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);

        rotationAngle = 0;

        // Lays content out as if the navigation bar were hidden, so the page can extend beneath
        // it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        if(defaultEnterAnim == -1) {
            defaultEnterAnim = R.anim.enterAnimation;
            defaultExitAnim = R.anim.exitAnimation;
        }

        container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);

        Log.debug(logTag, "onCreate() - M2MWebViewActivity:Setting up the webView");

        // If no WebView is available or obtaining one fails, the activity ends before any view
        // setup and webView stays null.
        try {
            if (!PackageUtil.isWebViewAvailable(this)) {
                finish();
                return;
            }
            webView = M2MWebView.obtainInstance(this);
        } catch (Exception e) {
            webView = null;
            finish();
            return;
        }

        Log.debug(logTag, "onCreate() - m2mWebView.state = " + M2MWebView.getState());

        webView.setVisibility(View.VISIBLE);
        // A view can have only one parent, and the obtained instance may still sit in an earlier
        // container, so it is detached first.
        if (webView.getParent() != null) {
            ((ViewGroup)webView.getParent()).removeView(webView);
        }

        container.setBackgroundColor(Color.TRANSPARENT);
        container.addView(webView);

        setContentView(container);

        // Runs after the view is added because it sets LinearLayout params on the view inside the
        // container.
        configureLayout();
    }


    /**
     * Unloads only if the activity is still stopped when the timer fires; a later onStart sets
     * wasStopped to false and the unload is skipped. Errors are logged, not thrown.
     */
    private void destroyWebViewIfHidden(){
        try {
            if(wasStopped) {
                webView.unload2();
            }
        } catch(Throwable throwable){
            Log.verboseWithThrowable(logTag, "onDestroy() - Exception" + throwable.getMessage(), throwable);
        }
    }

    @Override
    public void onDestroy() {
        // Destroying the activity while the ad shows does not unload at once; the check is
        // deferred by 120000 ms, or two minutes.
        if(M2MWebView.getState() == M2MWebView.State.SHOWING) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> destroyWebViewIfHidden(), 120000);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A missing view means onCreate could not set one up, so the activity closes.
        if(webView != null) {
            switch (webView.getState()) {
                case INITIALIZING:
                    break;
                default:
                    break;
            }
        } else {
            dismiss(true);
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        if (webView == null) return;

        // Starts each showing with an empty JSON store.
        State.getInstance().getJsonStore().setData(new JSONObject());

        // activate the android 5497 workaround
        AndroidBug5497WorkAround.apply(this);

        wasStopped = false;


        // Matched by the removal in onStop.
        if (webView.getWebViewClient() != null) {
            webView.getWebViewClient().addListener(clientListener);
        }

        Log.verbose(logTag, "onStart() - M2M Webview State " + M2MWebView.getState().name());
        Log.forcedLog.error("inmarket.M2M", "onStart() - Webview State " + M2MWebView.getState().name());

        // Resumes the pipeline from where the shared view stands: a finished preload goes straight
        // to showing, a finished setup starts preload, and other states wait for their callbacks.
        if (M2MWebView.getState() == M2MWebView.State.PRELOADCOMPLETE) {
            webView.prepareToShow2();
        } else if (M2MWebView.getState() == M2MWebView.State.SETUPCOMPLETE) {
            webView.preload2();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks the view as hidden for the delayed check scheduled in onDestroy.
        wasStopped = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        Log.verbose(logTag, "onStop() - M2M Activity, webview State " + M2MWebView.getState().name());

        if ((webView != null) && (webView.getWebViewClient() != null)) {
            webView.getWebViewClient().removeListener(clientListener);
        }
    }

    /**
     * Null intents are ignored; others are reported to BrandSafetyUtils and then started from the
     * given activity.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;
        BrandSafetyUtils.detectAdClick(intent, "com.nortafen.m2m");
        activity.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me){
        // Each touch is reported before normal dispatch, and the result of the default dispatch is
        // returned unchanged.
        DetectTouchUtils.activityOnTouch("com.nortafen.m2m", me);

        return super.dispatchTouchEvent(me);
    }
}
