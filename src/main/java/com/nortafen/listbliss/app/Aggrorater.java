/*
 * Decides when to ask the user for a store rating, then drives the dialogs that follow.
 * showRatingPromptIfDue reads and updates a private preferences file. Once a week has passed since
 * the recorded first launch, it opens the rating dialog and hands it the same still-uncommitted
 * editor, which the dialog's handlers later write to and commit. Choosing to rate sets a permanent
 * flag, and declining opens an in-app feedback web page. Postponing, cancelling or closing the
 * feedback page restarts the week and bumps a reminder count that stops prompts at three. The
 * static ratingDialog field is set while the prompt or feedback dialog is open, and it blocks new
 * prompts.
 */
package com.nortafen.listbliss.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortafen.listbliss.util.DeviceInfoUtil;

import java.net.URLEncoder;
import java.util.Map;

public class Aggrorater {
    /**
     * Loaded from preferences by each showRatingPromptIfDue call that gets past the flag checks,
     * and incremented by postponeRating. Keeping it as a static lets the dialog handlers add to
     * the stored value.
     */
    private static int reminderCount = 0;
    /**
     * Non-null while the rating or feedback dialog is showing; every button, cancel and close
     * handler resets it so a later call can prompt again.
     */
    private static Dialog ratingDialog;

    /**
     * Each call that passes the early checks adds one to the stored launch count and commits at
     * the end, whether or not a dialog appears.
     */
    public static void showRatingPromptIfDue(final Context context)
    {
        // if we're already showing the rating dialog, don't show it again
        // Or if the network is not available, don't show the dialog
        if (ratingDialog != null || !isNetworkAvailable(context))
            return;

        // Mode 0 is private mode, and all rating state lives in this separate file named after the
        // package.
        final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".apprater", 0);
        // Either flag ends prompting for good; rateclicked is set by the rate button, while
        // dontshow is only read here.
        if (prefs.getBoolean("dontshow", false) || prefs.getBoolean("rateclicked", false))
            return;

        SharedPreferences.Editor editor = prefs.edit();

        // Read into the static field before any dialog exists, so postponeRating increments from
        // the stored count. A user who postponed twice has 2 here, the next postponement stores 3,
        // and after that this check returns early.
        reminderCount = prefs.getInt("reminder_count", 0);
        // Don't show if we've reminded 3 times
        if (reminderCount >= 3)
            return;

        // default is 0, if not found
        long launch_count = prefs.getLong("launch_count", 0);
        long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

        try
        {
            // A failure to read package info is swallowed below, so on that call the version check
            // and the versioncode write are simply skipped.
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionCode = info.versionCode;

            // restart launch count when the app version changes
            if (prefs.getInt("versioncode", 0) != versionCode)
            {
                // A new version code restarts the count and clears the first-launch time, so the
                // block below stamps the current time and the week-long wait starts again after
                // each update.
                launch_count = 0;
                date_firstLaunch = 0;
            }

            editor.putInt("versioncode", versionCode);
        }
        catch (final Exception e) { }

        // Pre-increment stores the new count, so the very first call stores 1.
        editor.putLong("launch_count", ++launch_count);
        if (date_firstLaunch == 0)
        {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // 1000*60*60*24 is computed in int (86,400,000) and then multiplied by the long 7, giving
        // 604,800,000 ms. With a first launch at time T, the prompt appears on the first call at
        // or after T + 604,800,000.
        Long date_ms = 1000*60*60*24*7l;       // days * hrs * min * s * ms
        if (System.currentTimeMillis() >= date_firstLaunch + date_ms)
        {
            // The dialog receives the uncommitted editor. The commit just below saves this call's
            // changes, and the dialog's handlers add their own keys and commit again later.
            showRatingDialog(context, editor);
        }

        editor.commit();
    }

    /**
     * Builds the dialog in code as a vertical stack of a question and three buttons, records it in
     * ratingDialog once shown, and routes each choice to its stored effect through the shared
     * editor.
     */
    private static void showRatingDialog (final Context context, final SharedPreferences.Editor editor)
    {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("Rate List Ease");

        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ll.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams margins = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The text view and all three buttons share this one params object, so the later
        // setMargins call also sets the margins the text view ends up with.
        margins.setMargins(30, 0, 30, 30);

        TextView tv = new TextView(context);
        tv.setLayoutParams(margins);
        String appNameHere = "Would you give this app 5 stars?";
        tv.setText(appNameHere);
        ll.addView(tv);

        margins.setMargins(30, 0, 30, 20);

        Button rateYes = new Button(context);
        rateYes.setLayoutParams(margins);
        ll.addView(rateYes);
        rateYes.setText("Yes, I'll do it now");
        rateYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ratingDialog = null;
                // rateclicked is committed before the store is opened, so even when no app handles
                // the market link (that exception is ignored) the prompt never returns.
                if (editor != null) {
                    editor.putBoolean("rateclicked", true);
                    editor.commit();
                }
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                } catch (ActivityNotFoundException e) {
                }
            }
        });

        Button rateNo = new Button(context);
        rateNo.setLayoutParams(margins);
        ll.addView(rateNo);
        rateNo.setText("   No, I want to tell you why   ");
        rateNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The marker is cleared only briefly: showFeedbackPage sets ratingDialog to the
                // feedback dialog, so prompts stay blocked while feedback is open.
                ratingDialog = null;
                dialog.dismiss();
                // Load FEEDBACK page
                showFeedbackPage(context, editor);
            }
        });

        Button rateLater = new Button(context);
        rateLater.setLayoutParams(margins);
        ll.addView(rateLater);
        rateLater.setText("Remind me later ");
        rateLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remind me later pushes the next prompt a week away and counts toward the
                // three-reminder limit.
                postponeRating(editor);
                ratingDialog = null;
                dialog.dismiss();
            }
        });

        // Cancelling the dialog, for example with Back, counts the same as Remind me later.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                postponeRating(editor);
                ratingDialog = null;
            }
        });

        dialog.setContentView(ll);
        dialog.show();
        ratingDialog = dialog;
    }

    /**
     * Resetting date_firstlaunch to now makes the next prompt due seven days later. reminderCount
     * is the static loaded in showRatingPromptIfDue, so a stored 1 becomes 2. A null editor makes
     * this a no-op.
     */
    private static void postponeRating(SharedPreferences.Editor editor) {
        if (editor != null)
        {
            editor.putLong("date_firstlaunch", System.currentTimeMillis());
            editor.putInt("reminder_count", ++reminderCount);
            editor.commit();
        }
    }

    /**
     * True whenever the system reports an active network; without one, both the prompt and the
     * feedback page are skipped.
     */
    private static boolean isNetworkAvailable(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // if no network is available networkInfo will be null
        if (activeNetwork != null) {
            return true;
        }
        return false;
    }

    /**
     * Collects device and app details into a query string, then shows the feedback web page in a
     * dialog sized to the screen, with a progress dialog over it until each page finishes loading.
     */
    private static void showFeedbackPage (final Context context, final SharedPreferences.Editor editor) {

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        // Stays empty if the first encoding step throws. A later failure keeps whatever parameters
        // were appended before it, since the catch below ignores the exception.
        String feedbackURL = "";
        try {
            String deviceName = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.BRAND;
            feedbackURL = "device=" + URLEncoder.encode(deviceName, "utf-8");
            String androidVer = Build.VERSION.RELEASE;
            feedbackURL += "&android=" + URLEncoder.encode(androidVer, "utf-8");

            // The advertising id is appended only when present, and without URL encoding.
            Map adIdData = DeviceInfoUtil.getAdvertisingInfo(context);
            if (adIdData != null && adIdData.get("advertising_id") != null)
                feedbackURL += "&adId=" + (String) adIdData.get("advertising_id");

            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String appName = "List Ease "+info.versionName;
            feedbackURL += "&app=" + URLEncoder.encode(appName, "utf-8");


        } catch(Exception e)
        {
        }

        // Loading the FEEDBACK page
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("Your feedback is appreciated!");
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                postponeRating(editor);
                ratingDialog = null;
            }
        });

        FrameLayout ll = new FrameLayout(context);
        // The container and the web view take the full display width and 40% of its height; on a
        // 1080x1920 display that is 1080 by 768 pixels.
        ll.setLayoutParams(new LayoutParams(width, (int)(height*.4)));
        MarginLayoutParams margins = new MarginLayoutParams(width, (int)(height*.4));
        margins.setMargins(0, 0, 0, 0);
        WebView feedbackView = new WebView(context);
        feedbackView.setLayoutParams(margins);
        ll.addView(feedbackView);

        WebSettings webSettings = feedbackView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        feedbackView.loadUrl("https://feedback.example/aggrorater/index.php?"+feedbackURL);
        feedbackView.requestFocus(View.FOCUS_DOWN);
        dialog.setContentView(ll);
        // Assigned before show so the rating prompt stays blocked until the feedback dialog is
        // closed or cancelled.
        ratingDialog = dialog;
        dialog.show();

        // Shown right away over the feedback dialog and dismissed in onPageFinished; each
        // navigation inside the page shows it again.
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", "Loading...");

        feedbackView.setWebViewClient(new WebViewClient() {
            // Returning true keeps every navigation under this client's control. The close scheme,
            // compared case-insensitively, postpones and closes the dialog, and any other link
            // loads inside the same web view.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Check to see if we need to close the form
                if(url.toLowerCase().equals("inmarket://closeme")){
                    postponeRating(editor);
                    dialog.dismiss();
                    ratingDialog = null;
                } else {
                    progressDialog.show();
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressDialog.dismiss();
            }

        });
    }
}
