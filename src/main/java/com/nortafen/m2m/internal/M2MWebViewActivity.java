/*
 * Shows a URL as a full-screen, portrait interstitial inside a WebView with a close bar on top.
 * showInterstitial posts a signed intent with a fixed action and the app's own package to the main
 * looper. onCreate checks that action, package and signature before doing anything else. Intents
 * flagged m2m_entry start the service instead of showing a page. Back or the close button finishes
 * the activity and then calls closeInterstitial, which may bring the host app forward and runs the
 * deferred handlers. Links tapped after the page has loaded leave the WebView as signed browsable
 * intents.
 */
package com.nortafen.m2m.internal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.nortafen.m2m.R;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.data.M2mConstants;
import com.nortafen.m2m.internal.log.Log;

import java.net.URISyntaxException;

@SuppressLint("NewApi")
public class M2MWebViewActivity extends Activity {
    /**
     * Tag passed to every Log call in this class.
     */
    static final String logTag = "inmarket." + M2MWebViewActivity.class.getSimpleName();

    @SuppressLint("InlinedApi")
    public static void showInterstitial(final Context context, final String url) {
        // Posting to the main looper lets callers on any thread use this; the activity is launched
        // once the main thread runs the posted task.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Loads the service configuration before the intent is built and signed.
                M2MSvcConfig.getInstance(context);
                Intent intent = new Intent(context, M2MWebViewActivity.class);
                intent.setPackage(context.getPackageName());
                // onCreate finishes at once unless the action equals this exact string and the
                // package equals the app's own.
                intent.setAction("com.nortafen.m2m.internal.M2MWebViewActivity.DISPLAY_INTERSTITIAL");
                intent.putExtra("url", url);
                // Signing happens after the action, package and url are set; onCreate rejects the
                // intent if M2MServiceUtil.verifySignature fails on it.
                M2MServiceUtil.signIntent(context, intent);

                // NEW_TASK is needed because the context may not be an Activity; NO_HISTORY drops
                // the interstitial from the back stack once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_NO_HISTORY);
                // prepare animation activity options
                if(M2mConstants.useCustomAnimation) {
                    // slide_up is the entering animation and slide_down the exiting one.
                    ActivityOptions options = ActivityOptions.makeCustomAnimation(context, R.anim.slide_up, R.anim.slide_down);
                    context.startActivity(intent, options.toBundle());
                } else {
                    context.startActivity(intent);
                }
            }
        });
    }

    // Convert DP units to PX
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        // Scales by the display's logical density and rounds to the nearest pixel: with
        // density 2.0, 22 dp gives 44 px.
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    /**
     * Does not finish the activity itself; both callers call finish() around this call.
     */
    public void closeInterstitial() {
        returnToHostApp();
        final Context context = this;


        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // The log text shows these are the "dismissed" handlers; an interruption is
                    // only logged, so closing still completes.
                    ExecutorUtil.executeDeferredActionHandlers2(context);
                } catch (InterruptedException e) {
                    Log.w(logTag, "InterruptedException waiting for \"dismissed\" ActionHandler objects to execute.", e);
                }
            }
        };
        ExecutorUtil.executeTaskNow(r);

        // Set after the finish() and any startActivity from returnToHostApp, so the slide
        // animation applies to that pending transition.
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }


    /**
     * Return the user to the host app's main activity. That is, the activity that
     * would be launched if the user selected the application's link in the Android
     * home screen application launcher.<p>
     * <p>
     * No operations will be performed if M2M is currently running or if this
     * activity is not the root of its task.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void returnToHostApp() {
        Context context = getApplicationContext();
        if (State.getInstance().isRunning()) {
            return;

        } else if (!this.isTaskRoot()) {
            return;
        }

        Intent intent;

        String hostAppPackage = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        try {
            // A null launch intent or a class that cannot be loaded throws here, and the catch
            // below ends the method with nothing started.
            String hostAppMainActivityClassName = packageManager.getLaunchIntentForPackage(hostAppPackage).getComponent().getClassName();
            Class hostAppMainActivity = Class.forName(hostAppMainActivityClassName);
            intent = new Intent(context, hostAppMainActivity);
            String entryIntentPackageName = hostAppPackage;
            intent.setPackage(entryIntentPackageName);
            M2MServiceUtil.signIntent(context, intent);

            // Debug builds also clear the target task so the launcher activity starts fresh;
            // release builds only add NEW_TASK, which starting from the application context
            // requires.
            if (M2mConstants.isDebugBuild) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            getApplicationContext().startActivity(intent);

        } catch (Exception e) {
            // The host app is not brought into view.
        }
    }//END: public void returnToHostApp()


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super has already finished the activity, so this only returns to the host app and runs
        // the deferred handlers.
        this.closeInterstitial();

    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load M2M service configuration.
        M2MSvcConfig.getInstance(this);
        Intent intent = this.getIntent();
        String action = intent.getAction();
        // A null or foreign action ends the activity before the WebView is created.
        if ((action == null) || !action.equals("com.nortafen.m2m.internal.M2MWebViewActivity.DISPLAY_INTERSTITIAL")) {
            this.finish();
            return;
        }

        String entryIntentPackageName = intent.getPackage();
        // getPackage() is null when no package was set, which also fails this check.
        if (!this.getPackageName().equals(entryIntentPackageName)) {
            this.finish();
            return;
        }

        if (!M2MServiceUtil.verifySignature(this, intent)) {
            Log.w(logTag, "Unable to validate intent signature");
            this.finish();
            return;
        }

        Boolean isEntryApp = intent.getBooleanExtra("m2m_entry", false);
        // Entry intents never show a page: the host app is brought forward only when State holds
        // no interstitial URL, and in every case the service is started and this activity
        // finishes.
        if (true == isEntryApp.booleanValue()) {
            if (State.getInstance().getInterstitialUrl() == null) {
                this.returnToHostApp();
            }
            M2MServiceUtil.startService(this.getApplicationContext());
            this.finish();
            return;
        }


        // Get URL to display in the web view component.
        String url = intent.getStringExtra("url");
        if (url == null) {
            Log.e(logTag, "No url passed in...bouncing back to the last activity on the stack");
            this.finish();
            return;
        }

        // Set device orientation and create layout hierarchy
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //
        //// Set layout hierarchy
        //
        // Top layer component
        RelativeLayout top_layout_container = new RelativeLayout(this);
        // LinearLayout params because the parent is the vertical LinearLayout below; WRAP_CONTENT
        // makes the bar as tall as the button plus its margins, 22 + 16 + 16 = 54 dp.
        top_layout_container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        top_layout_container.setBackgroundColor(0xe6cccccc);

        // First bottom layer component
        RelativeLayout bottom_layout_container_left = new RelativeLayout(this);
        // A fixed 1 by 1 pixel strip below the web view.
        bottom_layout_container_left.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
        bottom_layout_container_left.setBackgroundColor(0xe6f7f7f7);

        // Second bottom layer component
        RelativeLayout bottom_layout_container_right = new RelativeLayout(this);
        bottom_layout_container_right.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
        bottom_layout_container_right.setBackgroundColor(0xe6dbdada);

        // Close Button
        ImageView close_button = new ImageView(this);
        close_button.setImageResource(R.drawable.close_8);
        close_button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        close_button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // finish() comes first, so the overridePendingTransition in
                        // closeInterstitial applies to this exit.
                        M2MWebViewActivity.this.finish();
                        M2MWebViewActivity.this.closeInterstitial();
                    }
                }
        );
        // Square close icon: at density 3.0 this is 66 px per side.
        int image_size = dpToPx(22);
        RelativeLayout.LayoutParams image_params = new RelativeLayout.LayoutParams(image_size, image_size);
        image_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        image_params.addRule(RelativeLayout.CENTER_VERTICAL);
        // Margins around the close button, in device pixels
        image_params.setMargins(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16));
        top_layout_container.addView(close_button, image_params);

        // Web view
        WebView webView = new WebView(this);
        webView.setWebViewClient(
                new WebViewClient() {
                    // Kept per client instance and guarded by the synchronized callbacks, since
                    // shouldOverrideUrlLoading reads it.
                    boolean pageLoaded = false;

                    @Override
                    public synchronized void onPageFinished(WebView view, String url) {
                        this.pageLoaded = true;
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public synchronized void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // Reset on every new page, so redirects during that load stay in the
                        // WebView.
                        this.pageLoaded = false;
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Let the web view follow redirects until the page has finished loading.
                        synchronized (this) {
                            if (!this.pageLoaded) {
                                return false;
                            }
                        }

                        // Only these three schemes leave the WebView; any other URL falls through
                        // to return false and loads in place.
                        if (url.startsWith("http:") ||
                            url.startsWith("https:") ||
                            url.startsWith("intent:")) {
                            Intent intent = null;
                            try {
                                intent = Intent.parseUri(url, 0);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                // Clearing component and selector makes the target resolve from
                                // action, data and categories rather than from a class named in
                                // the URL.
                                intent.setComponent(null);
                                intent.setSelector(null);
                            } catch (URISyntaxException e) {
                                Log.e(logTag, "Unable to parse url " + url, e);
                            }

                            // Reached only when parseUri failed; a plain ACTION_VIEW intent on the
                            // raw URL is used instead.
                            if (null == intent) {
                                Uri uri = Uri.parse(url);
                                intent = new Intent(Intent.ACTION_VIEW, uri);
                            }
                            M2MServiceUtil.signIntent(M2MWebViewActivity.this, intent);
                            try {
                                M2MWebViewActivity.this.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Log.e(logTag, "No activity found for url " + url, e);
                            }
                            // Returned even when no activity handled the intent, so the WebView
                            // never loads these URLs itself.
                            return true;
                        }
                        return false;
                    }
                }
        );

        // JavaScript is enabled for the loaded page.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl(url);
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Main Linear Layout Container
        LinearLayout layout_container = new LinearLayout(this);
        layout_container.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams layout_container_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout_container.setLayoutParams(layout_container_params);

        // Add top layout component
        layout_container.addView(top_layout_container);

        // add webview actual content
        layout_container.addView(webView);

        // Add first bottom layout component
        layout_container.addView(bottom_layout_container_left);

        // Add second bottom layout component
        layout_container.addView(bottom_layout_container_right);

        // Set layout
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Comes after requestWindowFeature, which Android requires to be called before content is
        // set.
        this.setContentView(layout_container);
    }
}
