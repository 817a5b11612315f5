/*
 * Watches activity lifecycle events across the whole app to find when it comes to the foreground
 * or goes to the background, and drives analytics, consent prompts and rate-us prompts from that.
 * onActivityStarted and onActivityStopped count started activities, so the 0-to-1 and 1-to-0
 * transitions mark app open and close, with configuration changes left out through a flag carried
 * over from the last stop. An app open sets consentPending and advances the session counters in
 * default shared preferences. Each resume reports permission opt-in changes and then, once Airship
 * is ready, handleAirshipReady either consumes consentPending or, on Home_Page, offers the rate-us
 * prompt. Every created, started and resumed activity is stored as the application's current
 * activity.
 */
package com.nortafen.listbliss.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nortafen.listbliss.AppsFlyerService;
import com.nortafen.listbliss.Home_Page;
import com.nortafen.listbliss.SplashActivity;
import com.nortafen.listbliss.analytics.MixPanelEvent;
import com.nortafen.listbliss.util.ConsentFlowConfigHelper;
import com.nortafen.listbliss.util.LBUtil;
import com.nortafen.listbliss.util.RateUsConfigHelper;
import com.nortafen.util.AnalyticsLogger;
import com.nortafen.util.consentflow.ConsentFlowActivity;
import com.nortafen.util.consentflow.ConsentFlowConfig;
import com.nortafen.util.permissions.PermissionsHelper;
import com.nortafen.util.permissions.StateChanged;
import com.nortafen.util.privacycenter.PrivacyCenterActivity;
import com.nortafen.util.rateus.RateUsManager;
import com.nortafen.util.tools.StorageHelper;
import com.safedk.android.utils.Logger;
import com.urbanairship.UAirship;

public class ListBlissLifeCycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Number of activities currently started; it becomes 1 after the first onActivityStarted and
     * drops back to 0 when the last one stops.
     */
    private int startedCount = 0;
    /**
     * isChangingConfigurations() of the most recently stopped activity, read by the next start. A
     * rotation (stop with true, count 1 to 0, then restart, count 0 to 1) therefore logs neither a
     * close nor an open.
     */
    private boolean changingConfigurations = false;
    /**
     * Set on each foreground start outside the privacy-center and consent-flow screens, and
     * cleared by handleAirshipReady the first time a non-tutorial, non-splash activity resumes.
     */
    private boolean consentPending = false;
    /**
     * Created on the first Airship-ready callback and refreshed on each later one.
     */
    private AnalyticsLogger analyticsLogger;
    /**
     * Holds the config built by the latest showConsentFlow call; each call overwrites it.
     */
    private ConsentFlowConfig consentFlowConfig;

    /**
     * Runs on every resume once Airship is ready; each call takes at most one of the consent
     * branch or the rate-us branch.
     */
    private void handleAirshipReady(Activity activity, UAirship airship) {
        Log.d("AIRSHIP", "on ready callback fired.");
        if (this.analyticsLogger == null)
            this.analyticsLogger = new AnalyticsLogger(FirebaseAnalytics.getInstance(activity.getBaseContext()), airship, activity.getBaseContext(), activity, ListBliss.getLBApplication());
        else
            this.analyticsLogger.refresh();


        // The tutorial and splash screens are skipped, so the pending consent work waits for a
        // later activity. Clearing the flag before branching makes this block run at most once per
        // foreground start.
        if (consentPending && !LBUtil.shouldShowTutorial(activity) && !(activity instanceof SplashActivity)) {
            consentPending = false;
            // When the notification/location prompt state has changed, session data is reset and
            // the session counter advanced instead of showing the flow. Only an AppCompatActivity
            // can reach either branch.
            if (activity instanceof AppCompatActivity && PermissionsHelper.Companion.hasPromptStateChanged((AppCompatActivity) activity)) {
                Log.d("CONSENT_FLOW", "state changed.");
                StorageHelper.Companion.resetSessionData(ListBliss.getLBApplication());
                StorageHelper.Companion.incrementSessions(ListBliss.getLBApplication());
            } else if (activity instanceof AppCompatActivity) {
                Log.d("CONSENT_FLOW", "Showing prompts.");
                showConsentFlow((AppCompatActivity) activity);
            }
        } else if (activity instanceof Home_Page && !LBUtil.shouldShowTutorial(activity)) {
            Log.d("CONSENT_FLOW", "Show rate us.");
            RateUsManager.Companion.showRateUs(activity, ((Home_Page) activity).getSupportFragmentManager(), ListBliss.getLBApplication(), RateUsConfigHelper.Companion.buildConfig(activity));
        }
    }

    /**
     * Starts the consent flow only when notifications or location access is missing and
     * ConsentFlowActivity allows it, and resets session data when both are granted. When one is
     * missing but the flow is not allowed, nothing happens.
     */
    private void showConsentFlow(AppCompatActivity activity) {
        consentFlowConfig = ConsentFlowConfigHelper.Companion.buildConsentFlowConfig(activity);
        if (!(PermissionsHelper.Companion.areNotificationsEnabled(NotificationManagerCompat.from(activity)) && PermissionsHelper.Companion.hasLocationAccess(activity)) &&
                ConsentFlowActivity.Companion.shouldShowConsentFlow(ListBliss.getLBApplication())) {
            // The created intent is copied into a new Intent before it is started.
            startActivityLogged(activity, new Intent(ConsentFlowActivity.Companion.createIntent(activity, consentFlowConfig)));
        } else if (PermissionsHelper.Companion.areNotificationsEnabled(NotificationManagerCompat.from(activity)) && PermissionsHelper.Companion.hasLocationAccess(activity)) {
            StorageHelper.Companion.resetSessionData(ListBliss.getLBApplication());
        }

    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        // Created, started and resumed all record the activity, so the current activity follows
        // the screen in front.
        ListBliss.getLBApplication().setCurrentActivity(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        ListBliss.getLBApplication().setCurrentActivity(activity);
        // Pre-increment: the check passes only on the transition from 0 to 1 started activities,
        // that is, when the app comes to the foreground.
        if (++startedCount == 1 && !this.changingConfigurations) {
            ListBliss.getLBApplication().getMixPanelService().track(activity, MixPanelEvent.Companion.applicationOpened());
            // Matches by simple class name, so coming back from the privacy-center or consent-flow
            // screens neither sets consentPending nor counts a session.
            if (!activity.getClass().getSimpleName().equals(PrivacyCenterActivity.class.getSimpleName()) && !activity.getClass().getSimpleName().equals(ConsentFlowActivity.class.getSimpleName())) {
                consentPending = true;
                // The session count is read before any write; with 4 stored, the branch below
                // writes 5.
                long numOfSessions = PreferenceManager.getDefaultSharedPreferences(activity).getLong("app_lovin_sessions", 0);
                // Record the first-session timestamp and count sessions
                if (PreferenceManager.getDefaultSharedPreferences(activity).getLong("app_lovin_timestamp", 0) == 0)
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("app_lovin_timestamp", System.currentTimeMillis()).commit();
                // 0 means the key is absent. Both branches store numOfSessions + 1, for example 0
                // becomes 1.
                if (numOfSessions == 0)
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("app_lovin_sessions", 1).commit();
                else
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("app_lovin_sessions", numOfSessions + 1).commit();
            }
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        Log.d("CONSENT_FLOW", "Activity resumed: " + activity.getClass().getSimpleName());
        ListBliss.getLBApplication().setCurrentActivity(activity);
        if (activity instanceof AppCompatActivity) {
            // Each permission that getConsentStateChange marks as changed (location,
            // notifications, background location) goes to its own AppsFlyerService call.
            StateChanged changeMap = PermissionsHelper.Companion.getConsentStateChange((AppCompatActivity) activity);
            if (changeMap.getLocationChanged())
                AppsFlyerService.Companion.trackOptinLocation(activity);
            if (changeMap.getNotificationsChanged())
                AppsFlyerService.Companion.trackOptinPush(activity);
            if (changeMap.getBackgroundLocationChanged())
                AppsFlyerService.Companion.trackOptinBackground(activity);
        }
        // Hands off to handleAirshipReady once the Airship instance is ready; this happens on
        // every resume, not just the first.
        UAirship.shipIt(airship -> {
            handleAirshipReady(activity, airship);
        });
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // Stored before the decrement so that the next onActivityStarted can tell a recreated
        // activity from a real return to the app.
        this.changingConfigurations = activity.isChangingConfigurations();
        // Pre-decrement: reaching 0 means no started activity remains, so the close event is
        // tracked and pending MixPanel events are flushed.
        if (--startedCount == 0 && !this.changingConfigurations) {
            ListBliss.getLBApplication().getMixPanelService().track(activity, MixPanelEvent.Companion.applicationClosed());
            // Requires the application object to be ListBliss; any other class fails the cast.
            ListBliss lbApp = (ListBliss) activity.getApplication();
            lbApp.getMixPanelService().flush();
        }
    }

    /**
     * Logs a fixed debug line, then starts the intent with the given context. A null intent is
     * still logged but otherwise ignored.
     */
    public static void startActivityLogged(@NonNull Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;
        context.startActivity(intent);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
}
