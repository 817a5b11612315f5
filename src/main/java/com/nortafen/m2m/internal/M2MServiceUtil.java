/*
 * Static hub that drives the service's startup, push handling, logging and ad delivery, sharing
 * context, listener, decision data and identifiers through the State singleton and settings
 * through M2MSvcConfig. Startup goes through initIfNeeded, which calls doInit2 when a forced or
 * expired init is due or the device language changed. doInit2 sets initActive and runs an
 * AsyncTask that stores a device identifier in the background and then starts the publisher init
 * network task. postInit2 and postInitFailure2 clear initActive and call updateServiceState2,
 * which needs location permission plus a stored instance id and application uuid before it
 * restores push state and starts the location service. Push tokens flow from Firebase through
 * registerPushToken, intents are signed and checked with an HMAC keyed by the configured
 * notification secret, and network and log work runs on the executor or on new threads.
 */
package com.nortafen.m2m.internal;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.nortafen.UserLanguage;
import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.internal.actions.ActionHandler;
import com.nortafen.m2m.internal.actions.ActionHandlerContext;
import com.nortafen.m2m.internal.actions.ActionHandlerFactoryException;
import com.nortafen.m2m.internal.actions.DisplayInterstitialActionHandler;
import com.nortafen.m2m.internal.actions.LocalPushActionHandler;
import com.nortafen.m2m.internal.beaconservice.BeaconService;
import com.nortafen.m2m.internal.data.DecisionData;
import com.nortafen.m2m.internal.data.M2MError;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.data.M2mConstants;
import com.nortafen.m2m.internal.di.ComponentManager;
import com.nortafen.m2m.internal.di.M2MServiceUtilDependencies;
import com.nortafen.m2m.internal.geofence.LocationManager;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.network.DeviceInitNetTask;
import com.nortafen.m2m.internal.network.DeviceLogEntryNetTask;
import com.nortafen.m2m.internal.network.DeviceLogEventNetTask;
import com.nortafen.m2m.internal.network.FetchPreparedAd;
import com.nortafen.m2m.internal.network.FlexibleMomentsNetTask;
import com.nortafen.m2m.internal.network.LogEventNetTask;
import com.nortafen.m2m.internal.network.OkNetworkTask;
import com.nortafen.m2m.internal.network.PublisherInitNetTask;
import com.nortafen.m2m.internal.preferences.PermissionsChange;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.nortafen.m2m.internal.util.M2MUtil;
import com.nortafen.m2m.internal.util.PackageUtil;
import com.nortafen.m2m.internal.UiUtil;
import com.nortafen.m2m.internal.webview.GenericM2MWebViewClientListener;
import com.nortafen.m2m.internal.webview.M2MWebView;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import kotlin.Unit;

/**
 * All members are static and shared by the whole process, so fields such as initActive and the
 * lifecycle callbacks hold one state for every caller.
 */
public final class M2MServiceUtil {
    /**
     * Tag for internal log calls, built from the simple class name.
     */
    public static final String logTag = "inmarket." + M2MServiceUtil.class.getSimpleName();

    private M2MServiceUtil() {
    }

    /**
     * Registered at most once per process by registerLifecycleCallbacks; a non-null value means
     * registration already happened.
     */
    private static ActivityLifecycleCallbacks lifecycleCallbacks = null;
    /**
     * Filled lazily by getDependencies through component injection on first use.
     */
    private static M2MServiceUtilDependencies dependencies;

    /**
     * Set true by doInit2 and cleared by postInit2 and postInitFailure2; initIfNeeded reads it so
     * a second init does not start while one is running, unless the device language changed.
     */
    public static boolean initActive = false;
    public static String pushToken = null;

    // Events that failed to send and are cached to be sent later.
    private static final ArrayList cachedEvents = new ArrayList<>();

    /**
     * Goes through the application context, so the same private "m2m_misc" preferences come back
     * whichever activity or service context is passed.
     */
    public static SharedPreferences getMiscPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("m2m_misc", Context.MODE_PRIVATE);
    }


    /**
     * Derived from logTag by appending the suffix -HPM.
     */
    public static final String hpmLogTag = logTag + "-HPM";

    private static AlertDialog dialog = null;

    /**
     * Wraps determineUuid so createInitTask can run the identifier lookup as its background step.
     */
    private static Runnable createUuidRunnable(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                determineUuid(context);
            }
        };
    }


    /**
     * Fetches a Firebase token only when none is stored under "push_token" in the "m2m_state"
     * preferences or forceRefresh is true. registerPushToken stores the token after the server
     * accepts it, so later unforced calls skip the fetch; postInit2 forces a refresh when config
     * asks for one.
     */
    public static void refreshPushToken(boolean forceRefresh){
        // Needs State to already hold a context; registerPushToken's success listener writes to
        // this same preferences file.
        SharedPreferences preferences = com.nortafen.m2m.internal.State.getInstance().getContext().getSharedPreferences("m2m_state", Context.MODE_PRIVATE);

        String pushToken = preferences.getString("push_token", null);
        if(pushToken == null || forceRefresh){
            // On failure both listeners fire: the failure listener logs the exception, and
            // onTokenResult sees an unsuccessful task and returns without registering anything.
            try {
                FirebaseMessaging.getInstance().getToken()
                        .addOnFailureListener(e -> logTokenFailure(e))
                        .addOnCompleteListener(task -> onTokenResult(task));
            }catch (Exception e){
                // Exceptions thrown at once by the Firebase calls are logged here instead of
                // propagating to the caller.
                Log.publicLog.info("inmarket.M2M", e.getMessage());
            }
        }else {
            Log.publicLog.info("inmarket.M2M", "Push Token " + pushToken + " already exists forceRefresh " + forceRefresh);
        }
    }

    /**
     * Parse an incoming push message, show the notification and send a log entry.
     * Returns true if the push was handled.
     */
    public static boolean handlePushData(Map data) {
        // Null data skips straight to the false return at the end.
        if (data != null) {
            String imgUrl = (String) data.get("imgURL");
            String title = (String) data.get("title");
            String body = (String) data.get("message");

            // Only messages carrying inm_push_id are handled; without it the method logs and
            // returns false.
            String inmPushId = (String) data.get("inm_push_id");
            if (inmPushId != null) {
                Context context = com.nortafen.m2m.internal.State.getInstance().getContext();
                String message = "Push Notification Received:" + (title != null ? title : "") + "body: " + (body != null ? body : "");
                Log.publicLog.info("inmarket.M2M", message);
                // Also recorded as a device log entry of type "log", which sendDeviceLogEntry2
                // sends only when debug logging is on and that type is enabled in config.
                logDeviceEntry(context, "log", message);

                // The push id doubles as the impression id of the push-received event, sent with
                // type "server_push".
                sendLogEvent2(LogEventNetTask.Companion.getPushReceivedEvent(), "server_push", inmPushId);
                // The notification appears only when notifications are enabled, but the event
                // above and the prepared-ad fetch below happen either way; a missing title or body
                // becomes an empty string.
                if (State.getInstance().isNotificationsEnabled(context)) {
                    UiUtil.showNotification(
                            context.getApplicationContext(),
                            323000003,
                            title == null ? "" : title,
                            body == null ? "" : body,
                            false,
                            "server_push",
                            inmPushId);
                }

                // Starts a background request for the ad tied to this push; it needs a stored
                // instance id, see fetchPreparedAd.
                fetchPreparedAd(inmPushId);

                return true;
            } else {
                Log.publicLog.info("inmarket.M2M", "INM_PUSH_ID is null");
            }
        }
        Log.publicLog.info("inmarket.M2M", "Push Data is null");
        return false;
    }

    /**
     * Logs an error naming "ClassName::caller" and records the same text under the "uninitialized"
     * device log type; the return value is true on every path.
     */
    public static boolean logNotInitialized(Context context, Class clzz, String caller) {
        StringBuilder sb = new StringBuilder();
        sb.append(clzz.getSimpleName());
        sb.append("::");
        sb.append(caller);
        Log.error(logTag, "In " +
                sb +
                ": The M2M Service is not initialized.  Make sure to call M2MBeaconMonitor.initApplication in the Application.onCreate() method.");
        M2MServiceUtil.logDeviceEntry(context, "uninitialized", sb.toString());
        return true;
    }

    /**
     * Computes an HMAC of data with the given JCA algorithm name and returns it as lowercase hex,
     * two characters per byte; with HmacSHA1, as signIntent and verifySignature use, the 20-byte
     * digest gives 40 characters.
     */
    private static String hmacHex(String algo, String data, String secret) {
        try {
            Mac mac = Mac.getInstance(algo);
            // Key and data bytes come from String.getBytes with the platform default charset, so
            // signer and verifier need the same charset to get matching results.
            SecretKeySpec secretKey = new SecretKeySpec(secret.getBytes(), algo);
            mac.init(secretKey);
            // A null data string is hashed as the four characters "null" rather than failing.
            byte[] digest = mac.doFinal(data != null ? data.getBytes() : "null".getBytes());
            StringBuilder sb = new StringBuilder(digest.length * 2);
            String s;
            // convert the digest bytes to hex
            for (byte aDigest : digest) {
                // Masking with 0xFF maps a negative byte into 0..255: byte -1 becomes 255 and
                // gives "ff", while byte 10 gives "a", which the next line pads to "0a".
                s = Integer.toHexString(aDigest & 0x00FF);
                if (s.length() == 1) sb.append('0');
                sb.append(s);
            }
            return sb.toString();
        } catch (Exception e) {
            // Any exception, such as an unknown algorithm name or a null secret, is logged at
            // verbose level and control falls through to the final return.
            android.util.Log.v(logTag, "Exception [" + e.getMessage() + "]", e);
        }
        return "";
    }

    /**
     * Builds the dependency holder once and has the app component inject into it; later calls
     * return that same instance whatever context is passed.
     */
    private static M2MServiceUtilDependencies getDependencies(Context context) {
        if (dependencies == null) {
            dependencies = new M2MServiceUtilDependencies();
            ComponentManager.instance.getOrCreateAppComponent(context).injectM2MServiceUtilDependencies(dependencies);
        }

        return dependencies;
    }

    /**
     * Runs runInit on the shared executor so the caller's thread is not blocked; exceptions are
     * logged there, not rethrown.
     */
    public static void initInBackground(final Context context, final boolean forceInitFlag) {
        ExecutorUtil.executeTask(() -> {
            runInit(context, forceInitFlag);
        });
    }

    /**
     * Sends the token to the server along with the stored instance id and its signature; nothing
     * is sent when either the instance id or the token is null.
     */
    public static void registerPushToken(Context context, String pushToken) {
        final Context appContext = context.getApplicationContext();
        final M2MSvcConfig config = M2MSvcConfig.loadInstance(appContext);
        final DeviceInitNetTask deviceInitTask = new DeviceInitNetTask();
        final String token = pushToken;
        if (config.getInstanceId() != null && pushToken != null) {
            deviceInitTask.instId = config.getInstanceId();
            deviceInitTask.instSign = config.getInstanceIdSignature();
            deviceInitTask.env = pushToken;
            deviceInitTask.pushToken = pushToken;
            deviceInitTask.bundleId = context.getPackageName();

            // On success the token is saved, so refreshPushToken will not fetch again without
            // force, and the config's refresh-device-token flag is cleared, so postInit2 stops
            // forcing refreshes.
            deviceInitTask.setSuccessListener(new OkNetworkTask.SuccessListener() {
                @Override
                public void onSuccess() {
                    Log.publicLog.info("inmarket.M2M", "DeviceInitNetTask success");
                    SharedPreferences msPreferences = appContext.getSharedPreferences("m2m_state", Context.MODE_PRIVATE);
                    // commit writes synchronously on the callback thread, so the token is on disk
                    // before the flag update below.
                    msPreferences.edit().putString("push_token", token).commit();

                    M2MSvcConfig config = M2MSvcConfig.loadInstance(context.getApplicationContext());
                    if (config.isDoRefreshDeviceToken()) {
                        config.setDoRefreshDeviceToken(false);
                        config.save(context);
                    }
                }
            });
            ExecutorUtil.executeNetworkTask(deviceInitTask);
        }

    }
    /**
     * Starts a flexible moments request for a placement; only one such network task may be active
     * at a time.
     */
    private static void requestFlexibleMoments(String placementId) {
        final Context context = State.getInstance().getContext();

        // Avoid Multiple Requests At a Time
        if(ExecutorUtil.isNetworkTaskActive(FlexibleMomentsNetTask.class)) {
            // A second request while one is active is rejected with code -444, reported to the
            // listener instead of being queued.
            M2MError err = new M2MError(-444, "Already have an active Flexible Moments Request");
            Log.publicLog.error("inmarket.M2M", "Error:" + err.toJson().toString());
            State.getInstance().getListener().onError(err.toJson());
        } else if (M2MBeaconMonitor.hasBackgroundLocationPermission()) {
            LocationManager.getInstance(context).getLastLocation2(context, new LocationManager.LocationCallback() {
                @Override
                public void onLocation(Location location) {
                    sendFlexibleMomentsAt(placementId, location);
                }
            });
        } else {
            sendFlexibleMomentsRequest(placementId, null);
        }
    }


    private static void logError(M2MError error) {
        Log.info(logTag, "error:" + error.getMessage());
    }

    /**
     * Success callback, yet it reports to the listener only when the response status code is
     * negative; zero or positive codes produce no callback from here.
     */
    private static void onFlexibleMomentsResult(FlexibleMomentsNetTask task) {
        // Only for Error
        if(task.status.code < 0) {
            M2MError err = new M2MError(task.status.code, task.status.message);
            Log.publicLog.error("inmarket.M2M", "Flexible Error:" + err.toJson().toString());
            State.getInstance().getListener().onError(err.toJson());
        }
    }

    /**
     * Network-level failures reach the listener as JSON, in the same form used for status errors
     * above.
     */
    private static void onFlexibleMomentsError(M2MError error) {
        JSONObject msg = error.toJson();
        Log.publicLog.error("inmarket.M2M", "onError For Flexible:" + error.toJson().toString());
        State.getInstance().getListener().onError(msg);
    }

    /**
     * Builds the publisher init request, copying the push and geofencing opt-ins from the saved
     * config, and runs it on the network executor with the caller's listeners, which may be null.
     */
    private static void runPublisherInit(Context context,
                                         OkNetworkTask.SuccessListener successListener,
                                         OkNetworkTask.ErrorListener errorListener) {
        Log.debug(logTag, "doInit() - got uuid, so executing publisher init");

        final M2MSvcConfig config = M2MSvcConfig.loadInstance(context);
        PublisherInitNetTask publisherInitTask = new PublisherInitNetTask(context);
        publisherInitTask.setSuccessListener(successListener);
        publisherInitTask.setErrorListener(errorListener);

        publisherInitTask.enableLocalPush = config.isOptedInForPush();
        publisherInitTask.geofencingEnabled = config.isOptedInForGeofencing();

        ExecutorUtil.executeNetworkTask(publisherInitTask);
    }

    /**
     * Identifier step of init; storeAdvertisingId blocks on Google Play Services, so this runs
     * from the AsyncTask's background step.
     */
    private static void determineUuid(final Context context) {
        Log.debug(logTag, "doInit() - determining uuid");
        storeAdvertisingId(context);
    }

    private static void logTokenFailure(Exception e){
        Log.info(logTag, "failure getting token " + e.getMessage());
    }

    /**
     * Completion listener for the token fetch: unsuccessful tasks are logged and dropped, and
     * successful ones are registered with the server using the State context.
     */
    private static void onTokenResult(Task<String> task){
        if (!task.isSuccessful()) {
            Log.warnWithThrowable(logTag, "Fetching FCM registration token failed", task.getException());
            return;
        }

        // Get new Instance ID token
        String newPushToken = task.getResult();
        Log.publicLog.info("inmarket.M2M", "push token Update: " + newPushToken);
        registerPushToken(State.getInstance().getContext(), newPushToken);
    }



    /**
     * Any exception from initIfNeeded is logged and swallowed, so an init failure does not end the
     * executor's task with an error.
     */
    private static void runInit(Context context, boolean forceInitFlag) {
        try {
            initIfNeeded(context, forceInitFlag);
        } catch (Exception e) {
            Log.errorWithThrowable(logTag, e.getMessage(), e);
        }

    }

    /**
     * Execute any "deferred" ActionHandler objects
     */
    private static void executeDeferredActions(Context context) {
        // Waits for the deferred action handlers to finish, which is why callers run it as a
        // background task; an interrupt is logged and ends the wait.
        try {
            ExecutorUtil.executeDeferredActionHandlers2(context);
        } catch (InterruptedException e) {
            Log.errorWithThrowable(logTag, "maybeShowInterstitial() - InterruptedException waiting for " +
                "\"deferred\" ActionHandler objects to execute.", e);
        }
    }

    /**
     * Callback for background permission changes: refreshes the service state with the application
     * context and returns null as its Unit result.
     */
    private static Unit updateServiceStateCallback(Context context) {
        M2MServiceUtil.updateServiceState2(context.getApplicationContext());
        return null;
    }

    /**
     * Callback for foreground permission changes; it runs the full foreground path, which may
     * start init.
     */
    private static Unit onForegroundCallback(Context context) {
        M2MServiceUtil.onForeground2(context);
        return null;
    }

    /**
     * Obtain the web view instance so that it preloads.
     */
    private static void preloadWebView(Context context) {
        // Returns early when the device has no usable WebView, and any failure to obtain the
        // instance ends the preload quietly.
        M2MWebView webView;
        try {
            if (!PackageUtil.isWebViewSupported(context)) {
                return;
            }
            // Obtaining the shared instance is what starts preloading; restorePushNotification2
            // posts this to the main thread because Android creates WebViews there.
            webView = M2MWebView.obtainInstance(context);
        } catch (Exception e) {
            // ignore exceptions while obtaining the web view
            return;
        }
        //reset the callback for the current webView
        webView.getWebViewClient().addListener(new GenericM2MWebViewClientListener() {
            // Each call adds another listener; WebView errors are written to the CAMPAIGN device
            // log together with the failing URL.
            @Override
            public void onError(M2MError error, M2MWebView view) {
                M2MServiceUtil.logDeviceEntry(view.getContext().getApplicationContext(),
                        M2mConstants.DeviceLogTypes.CAMPAIGN,
                        "webview_error: " + error.getMessage() + " url: " + view.getUrl());
            }
        });
    }

    /**
     * Analyze the decision data and possibly show an interstitial.
     */
    public static void maybeShowInterstitial2(final Context context) {
        // The state is read once so the check and the log messages agree.
        final M2MWebView.State currentM2MWebViewState = M2MWebView.getState();
        Log.debug(logTag, "maybeShowInterstitial() - M2MWebView.state == " + currentM2MWebViewState + ".");

        // Check if the WebView is already doing something
        if (currentM2MWebViewState != M2MWebView.State.SHOWING &&
            currentM2MWebViewState != M2MWebView.State.PRELOADING) {
            // Check the decision data.
            JSONObject interstitialObject = State.getInstance().getDecisionData().getInterstitial();
            Log.debug(logTag, "maybeShowInterstitial() - interstitial object from decision data: " +
                    interstitialObject);
            // Three conditions must hold: State allows interstitials, the decision data's
            // interstitial has a type, and that type equals "display_interstitial" ignoring case.
            // For example, type "Display_Interstitial" passes, while "local_push" or a missing
            // type goes to the deferred actions branch.
            if (State.getInstance().isInterstitialAllowed() &&
                interstitialObject.opt("type") != null &&
                interstitialObject.optString("type").equalsIgnoreCase("display_interstitial")) {
                try {
                    // The cast expects fromJson to build a DisplayInterstitialActionHandler for
                    // this type; a parse failure is logged below and nothing else runs.
                    DisplayInterstitialActionHandler interstitialHandler = (DisplayInterstitialActionHandler) ActionHandler.Type.fromJson(interstitialObject);
                    Log.debug(logTag, "maybeShowInterstitial() - Attempting to launch interstitial page");
                    ActionHandlerContext actionHandlerContext = new ActionHandlerContext();
                    actionHandlerContext.withContext(context);
                    ExecutorUtil.executeTask(interstitialHandler.withContext(actionHandlerContext));

                } catch (ActionHandlerFactoryException e) {
                    Log.warnWithThrowable(logTag, "maybeShowInterstitial() - ActionHandlerFactoryException", e);
                }
            } else {
                Log.debug(logTag, "maybeShowInterstitial() - No interstitial page, instead executing " +
                        "the deferred actions");
                // Deferred actions run only when no interstitial is launched, and go to the
                // executor because executeDeferredActions blocks until they finish.
                ExecutorUtil.executeTask(() -> executeDeferredActions(context));
            }
        } else {
            Log.debug(logTag, "maybeShowInterstitial() - M2MWebView.state == " + currentM2MWebViewState +
                ", so not going to try anything redundant");
        }
    }

    /**
     * Builds a single-use AsyncTask: identifier lookup runs in doInBackground, then onPostExecute
     * starts publisher init on the main thread, so the identifier is stored before the init
     * request is built.
     */
    private static AsyncTask<Void, Void, Void> createInitTask(final Context context, final OkNetworkTask.SuccessListener successListener, final OkNetworkTask.ErrorListener errorListener) {
        final Runnable preInit = createUuidRunnable(context);
        final Runnable postInit = createPostInitRunnable(context, successListener, errorListener);

        return new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                preInit.run();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                postInit.run();
            }
        };
    }

    /**
     * Posts to the main looper so the listener's onDetection runs on the main thread, whatever
     * thread detected the beacon.
     */
    public static void notifyBeaconDetected(final JSONObject beaconData) {
        //sync with the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Log.info("inmarket.M2M", "Notifying delegate of beacon!");
                State.getInstance().getListener().onDetection(beaconData);
            }
        });
    }

    /**
     * Rechecks permission state with a callback that only refreshes the service state;
     * startGeofencing uses it when the app is in the background.
     */
    public static void onBackgroundPermissionsChange(final Context context) {
        PermissionsChange.Companion.checkAndUpdatePermissionState(context, () -> updateServiceStateCallback(context));
    }


    /**
     * Same check, but the callback runs the foreground path, which can also trigger init.
     */
    public static void onForegroundPermissionsChange(final Context context) {
        PermissionsChange.Companion.checkAndUpdatePermissionState(context, () -> onForegroundCallback(context));
    }

    /**
     * Handle the app coming to the foreground and initialise if needed.
     */
    public static void onForeground2(final Context context) {
        // Tracking the foreground event is best effort; a failure to build dependencies is logged
        // and the rest of the method still runs.
        try {
            getDependencies(context).getAnalyticsManager().track("on_app_foreground");
        } catch (Exception e) {
            Log.error(logTag, "onForeground() - can't init dependencies");
        }
        // The context must be in State before registerLifecycleCallbacks, which reads it from
        // there.
        State.getInstance().setContext(context);
        M2MServiceUtil.registerLifecycleCallbacks();

        // Without background location permission nothing past this point runs: no interstitial, no
        // notification cancel and no init.
        if (!M2MBeaconMonitor.hasBackgroundLocationPermission()) {

            return;
        }
        M2MServiceUtil.maybeShowInterstitial2(context);

        //cancel any notification again
        UiUtil.cancelNotification(context, 323000002);

        Log.debug(logTag, "entering onForeground()");
        Context applicationContext = context.getApplicationContext();
        boolean forceInitFlag = false;

        // forceInitFlag is false, so init starts only when the last one has expired or the
        // language changed; otherwise the service state is just refreshed.
        M2MServiceUtil.initIfNeeded(context, forceInitFlag);
    }

    /**
     * Completion step after a successful init: clears initActive, refreshes the service state,
     * tells the listener whether the service is stopped or started, starts beacon scanning when
     * opted in, and forces a push token refresh when config requests it.
     */
    public static void postInit2(Context context) {
        Log.publicLog.info("inmarket.M2M", "M2MSDK " + M2MBeaconMonitor.getSdkVersion() + " initialised with ApplicationUuid " + M2MSvcConfig.loadInstance(context).getApplicationUuid());
        Log.debug(logTag, "postInit() - entering");

        // Cleared first so a later initIfNeeded can start a new init.
        initActive = false;
        M2MServiceUtil.updateServiceState2(context.getApplicationContext());

        M2MSvcConfig config = M2MSvcConfig.loadInstance(context);
        if (config.isStopped()) {
            State.getInstance().getListener().onM2MServiceStopped();
        } else {
            State.getInstance().getListener().onStartM2MService();
            // Beacon scanning starts only when the service is not stopped and the user opted in to
            // beacons.
            if (config.isBeaconOptIn()) {
                BeaconService.start2(context.getApplicationContext());
            }
        }

        // registerPushToken clears this flag once the new token is accepted, so the forced refresh
        // stops after one success.
        if (config.isDoRefreshDeviceToken()) {
            refreshPushToken(true);
        }
    }

    /**
     * Failure counterpart of postInit2: it still clears initActive so a retry is possible, and
     * refreshes the service state, which returns early while no instance id or application uuid is
     * stored.
     */
    public static void postInitFailure2(Context context) {
        Log.debug(logTag, "postInitFailure() - entering");
        initActive = false;
        M2MServiceUtil.updateServiceState2(context.getApplicationContext());
    }

    /**
     * Re-executes the last local push recorded in the decision data with its tapped flag set, then
     * preloads the WebView when an interstitial is pending or the WebView state is still
     * UNDEFINED.
     */
    public static void restorePushNotification2() {
        try {
            final DecisionData decisionData = State.getInstance().getDecisionData();

            // A stored object without a "type" key means no local push was recorded, and the
            // handler step is skipped.
            boolean lastLocalPushHandlerTypeNotNull = decisionData.getLastLocalPush().opt("type") != null;
            Log.debug(logTag, "restorePushNotification() - lastLocalPushHandler.type != null? " + lastLocalPushHandlerTypeNotNull);

            // If type is null, no pre-defined local push
            if (lastLocalPushHandlerTypeNotNull) {
                final LocalPushActionHandler lastLocalPushHandler = (LocalPushActionHandler) ActionHandler.Type.fromJson(decisionData.getLastLocalPush());

                lastLocalPushHandler.withContext(new ActionHandlerContext(State.getInstance().getContext()));
                // The handler runs with its tapped flag set to true.
                lastLocalPushHandler.setTapped(true);

                ExecutorUtil.executeTask(lastLocalPushHandler);
            }


            final boolean engagementReady = M2MBeaconMonitor.hasPendingInterstitial();
            Log.debug(logTag, "restorePushNotification() - engagementReady? " + engagementReady);

            final boolean webviewStateUndefined = M2MWebView.getState() == M2MWebView.State.UNDEFINED;
            Log.debug(logTag, "restorePushNotification() - webviewStateUndefined? " + webviewStateUndefined);

            // Either condition alone is enough to trigger a preload.
            if (engagementReady || webviewStateUndefined) {
                Log.debug(logTag, "restorePushNotification() - " +
                        "obtaining an M2MWebView instance to trigger preloading");

                // invoke the WebView constructor on the UI thread by posting to the UI
                // message queue
                final Context context = State.getInstance().getContext();
                // Posted to the main looper because Android requires WebView construction on the
                // UI thread.
                new Handler(Looper.getMainLooper()).post(() -> preloadWebView(context));
            }

        } catch (ActionHandlerFactoryException e) {
            Log.warnWithThrowable(logTag, "ActionHandlerFactoryException", e);
        }
    }

    /**
     * Sends the exception's full stack trace, not just its message, as the device log data with
     * flags 0; failures while building or sending it are only logged.
     */
    public static void logException(Context context,  String deviceLogType, Exception ex) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            String logData = sw.toString();

            // The usual filtering applies: nothing is sent unless debug logging is on and this
            // type is enabled.
            sendDeviceLogEntry2(context, deviceLogType, logData, 0);

        } catch (Exception e) {
            Log.errorWithThrowable(logTag, "Unable to create device log entry", e);
        }
    }

    /**
     * Shorthand for sendDeviceLogEntry2 with flags 0.
     */
    public static void logDeviceEntry(Context context, String deviceLogType, String logData) {
        sendDeviceLogEntry2(context, deviceLogType, logData, 0);
    }

    /**
     * Sends a device log entry only when config enables debug logging and lists logType among its
     * device log types; otherwise it returns after at most a debug message. Each accepted entry
     * runs on its own new thread.
     */
    public static void sendDeviceLogEntry2(Context context, final String logType, final String logData, int flags) {
        Log.debug(logTag, "sendDeviceLogEntry(context, type:\"" + logType + "\", data:\"" + logData + "\", flags:" + flags + ")");
        try {
            Context applicationContext = context.getApplicationContext();
            // Side effect: State's context is replaced by the application context on every call.
            State.getInstance().setContext(applicationContext);

            final M2MSvcConfig config = M2MSvcConfig.loadInstance(applicationContext);

            // With debug logging off nothing is sent, whatever the type.
            if (!config.isEnableDebugLog()) {
                return;
            }

            if (config.getDeviceLogTypes().contains(logType)) {
                final DeviceLogEntryNetTask task = new DeviceLogEntryNetTask();
                task.data = logData;
                task.type = logType;
                task.flags = flags;

                // A new thread per entry keeps the caller from blocking, and any Throwable from
                // the task is caught and logged rather than escaping the thread.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } catch (Throwable thr) {
                            Log.errorWithThrowable(logTag, "sendDeviceLogEntry() - M2M Task Uncaught exception", thr);
                        }
                    }
                };
                thread.start();
            } else {
                Log.debug(logTag, "sendDeviceLogEntry() - Not sending sendDeviceLogEntry for " + logType);
            }

        } catch (Exception ex) {
            Log.errorWithThrowable(logTag, "sendDeviceLogEntry() - M2M Task Uncaught exception", ex);
        }
    }

    /**
     * Sends an ad event on a new thread; event and adType are both required and a null in either
     * makes the call do nothing, while impressionId may be null.
     */
    public static void sendDeviceLogEvent2(final String event, final String adType, final String impressionId) {
        if (event != null && adType != null) {

            Log.debug(logTag, "sendDeviceLogEvent(context, event:" + event);
            try {
                final DeviceLogEventNetTask task = new DeviceLogEventNetTask();
                task.adType = adType;
                task.eventName = event;
                task.impressionId = impressionId;
                Log.debug(logTag, "sendDeviceLogEvent() - Sending M2M event: " + event + " type: " + adType + " impressionId: " + impressionId);

                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } catch (Throwable thr) {
                            Log.errorWithThrowable(logTag, "sendDeviceLogEvent() - M2M Task Uncaught exception", thr);
                        }
                    }
                };
                thread.start();
            } catch (Exception ex) {
                Log.errorWithThrowable(logTag, "sendDeviceLogEvent() - M2M Task Uncaught exception", ex);
            }

        }
    }

    /**
     * Sends an analytics event through the network executor with a timestamp in seconds; a null
     * event is ignored, and a null type or impressionId is simply left unset on the task.
     */
    public static void sendLogEvent2(final String event, final String type, final String impressionId) {
        if(event == null){
            return;
        }
        Log.debug(logTag, "sendLogEvent(context, event:" + event);

        final LogEventNetTask task = new LogEventNetTask();
        task.setEventName(event);
        if(type != null){
            task.setTypeValue(type);
        }

        if(impressionId != null){
            task.setImpressionId(impressionId);
        }

        // Integer division truncates to whole seconds: 12345 ms becomes 12.
        task.setEventTimestamp(System.currentTimeMillis()/1000);
        task.setErrorListener(new OkNetworkTask.ErrorListener(){
            @Override
            public void onError(M2MError error) {
                // The cache is cleared before adding, so it holds at most this one failed task and
                // any event cached earlier is dropped.
                M2MServiceUtil.getCachedEvents().clear();
                M2MServiceUtil.getCachedEvents().add(task);
                Log.publicLog.info("inmarket.M2M", event + " cached, will be sent later");
            }
        });

        // Success only logs a summary line such as: Event "x" , type:y sent successfully.
        task.setSuccessListener(new OkNetworkTask.SuccessListener() {
            @Override
            public void onSuccess() {
                StringBuilder sb = new StringBuilder();
                sb.append("Event ").append("\"");
                sb.append(event).append("\" ");
                if(type != null){
                    sb.append(", type:");
                    sb.append(type);
                }

                if(impressionId != null){
                    sb.append(", impressionId:");
                    sb.append(impressionId);
                }

                sb.append(" sent successfully");
                Log.publicLog.info("inmarket.M2M", sb.toString());
            }
        }) ;

        ExecutorUtil.executeNetworkTask(task);
    }

    /**
     * Entry point for location and beacon services. A missing Google Play Services (-2) or
     * Bluetooth LE (-3) is reported to the listener, but the method goes on to the permission
     * check either way.
     */
    public static void startGeofencing(final Context context) {
        // The context is stored before registerLifecycleCallbacks, which reads it from State.
        State.getInstance().setContext(context.getApplicationContext());
        M2MServiceUtil.registerLifecycleCallbacks();

        GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
        int resultCode = gApi.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.warn(logTag, "inMarket Mobile-to-Mortar unable to start any geofencing services " +
                    "because Google Play Services is not available.  Reason: \"" +
                    gApi.getErrorString(resultCode) + "\"");
            M2MError errMsg = new M2MError(-2, "GOOGLE PLAY SERVICES UNAVAILABLE");
            Log.publicLog.info("inmarket.M2M", "Error:" + errMsg.toJson().toString());
            State.getInstance().getListener().onError(errMsg.toJson());
        }

        // Comparing against Boolean.TRUE means a null result counts as unsupported and is reported
        // too.
        if (new M2MUtil(context).checkBluetoothSupport() != Boolean.TRUE) {
            Log.error(logTag, "inMarket Mobile-to-Mortar unable to start any iBeacon monitoring " +
                    "services because BluetoothLE is unavailable");
            M2MError errMsg = new M2MError(-3, "BLE is Unavailable");
            Log.publicLog.info("inmarket.M2M", "Error:" + errMsg.toJson().toString());
            State.getInstance().getListener().onError(errMsg.toJson());
        }

        // Foreground or background decides which callback the permission check gets: the
        // foreground one may start init, the background one only refreshes the service state.
        if (State.getInstance().

                isAppInForeground(context))

        {
            M2MServiceUtil.onForegroundPermissionsChange(context);
        }

        else

        {
            M2MServiceUtil.onBackgroundPermissionsChange(context);
        }
    }


    /**
     * Brings services in line with permission and config. Without background location permission
     * it returns at once; otherwise it handles location registration, and only when config holds
     * both an instance id and an application uuid does it restore push state and start the
     * location service, provided shouldStartLocationService allows it.
     */
    public static void updateServiceState2(Context context) {

        Log.debug(logTag, "updateServiceState() - " +
                "entered");

        State.getInstance().setContext(context);

        /***
         * Don't process anything without location permission
         */
        if (!M2MBeaconMonitor.hasBackgroundLocationPermission()) {
            Log.debug(logTag, "updateServiceState() - " +
                    "no location perm, so returning");

            return;
        }
        // Runs before the instance id check, so location registration is handled even when no
        // instance id or application uuid is stored yet.
        LocationManager.getInstance(context).registrationHandler.handle();
        /***
         * If the m2m SDK hasn't been initialized, then return
         */
        Context applicationContext = context;

        final M2MSvcConfig config = M2MSvcConfig.loadInstance(applicationContext);

        // Both values are required; either being null ends the method with the "never started"
        // debug message.
        if (config.getInstanceId() == null || config.getApplicationUuid() == null) {
            Log.debug(logTag, "updateServiceState() - " +
                    "M2M never started, so returning");

            return;
        }

        if (M2MBeaconMonitor.shouldStartLocationService()) {

            M2MServiceUtil.registerLifecycleCallbacks();

            // A failure restoring push state goes to the device log and the local log, but does
            // not stop the location service from starting.
            try {
                restorePushNotification2();
            } catch (Exception e) {
                M2MServiceUtil.logException(context, "log", e);
                Log.errorWithThrowable(logTag, "Exception occurred in restorePushNotification()", e);
            }

            Log.debug(logTag, "updateServiceState() - " +
                    "START LOCATION FIX SERVICE FROM UPDATE");

            LocationManager.startService2(context.getApplicationContext());
        } else {
            // When shouldStartLocationService returns false the location service is not started
            // here; only a debug line is logged.
            Log.publicLog.debug("inmarket.M2M", "ScanSense Running");
        }
    }

    /**
     * Package-private access to the failed-event cache that sendLogEvent2 fills.
     */
    static ArrayList getCachedEvents(){
        return cachedEvents;
    }

    /**
     * Only warns: a targetSdkVersion of at least O (API 26) with no channel id in config gives the
     * warning, and lower targets never do.
     */
    public static void checkNotificationChannel(final Context context) {
        M2MSvcConfig config = M2MSvcConfig.loadInstance(context);
        if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O && config.getNotificationChannelId() == null) {
            Log.publicLog.warn(M2MServiceUtil.logTag, "M2MBeaconMonitor.setNotificationChannelId() must be called when targeting Android O and greater, in order to receive notifications on Android O devices");
        }
    }

    static AlertDialog getDialog() {
        return dialog;
    }

    /**
     * Location callback target for requestFlexibleMoments; it forwards the location unchanged to
     * the request builder.
     */
    static void sendFlexibleMomentsAt(String placementId, Location location) {
        sendFlexibleMomentsRequest(placementId, location);
    }

    /**
     * Public entry for a flexible moments request; see requestFlexibleMoments for the
     * one-active-request rule and location handling.
     */
    public static void startFlexibleMoments(String placementId) {
        requestFlexibleMoments(placementId);
    }

    /**
     * Decides between starting a new init and only refreshing the service state. Example:
     * forceInitFlag false, init expired and initActive false gives an init; the same with
     * initActive true gives none unless the language changed, since && binds tighter than ||.
     */
    private static void initIfNeeded(final Context context, final boolean forceInitFlag) {
        boolean isInitExpired = State.isInitExpired(context);
        String logPrefix = "_initialise(context,forceInitFlag:" + forceInitFlag + ") - ";

        final boolean action = forceInitFlag || isInitExpired;

        M2MServiceUtil.registerLifecycleCallbacks();

        Log.debug(logTag, logPrefix +
                "!isInitActive? " + Boolean.toString(!initActive) + ", " +
                "expiredInit? " + isInitExpired);

        //check device locale change
        UserLanguage userLanguage = UserLanguage.INSTANCE;
        Log.debug(logTag, "locale:" + userLanguage.getLanguage());
        userLanguage.loadLanguage();
        // A language change forces an init even while another init is active.
        if (action && !initActive || userLanguage.isLanguageChanged()) {
            Log.info(logTag, logPrefix +
                    "WILL INIT");
            Log.info(M2MServiceUtil.class.getCanonicalName(), "DO init, forceInitFlag " + forceInitFlag);
            // The init reason is recorded on State before doInit2 starts.
            State.getInstance().setInitReason(M2mConstants.initReason.M2M_START);
            // No listeners are passed, so the publisher init task runs without success or error
            // callbacks from here.
            doInit2(context, null, null);
        } else {
            Log.debug(logTag, (logPrefix +
                    "WILL NOT INIT"));
            M2MServiceUtil.updateServiceState2(context.getApplicationContext());
        }
    }

    /**
     * Registers the activity lifecycle callbacks at most once; the class lock makes concurrent
     * first calls register a single instance.
     */
    public static void registerLifecycleCallbacks() {
        synchronized (M2MServiceUtil.class) {
            if (lifecycleCallbacks == null) {
                // Reads the context from State, so callers set it first; the cast expects the
                // application context to be an Application.
                Application application = (Application)State.getInstance().getContext().getApplicationContext();
                lifecycleCallbacks = new ActivityLifecycleCallbacks();
                application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        }
    }

    /**
     * Adds a fresh random UUID and its HmacSHA1 signature, keyed with the config's notification
     * secret, as intent extras that verifySignature later recomputes and compares.
     */
    public static void signIntent(Context context, Intent intent) {
        // sign intent

        M2MSvcConfig config = M2MSvcConfig.loadInstance(context);
        // A new UUID per intent makes each signature different, even for otherwise identical
        // intents.
        String uuid = UUID.randomUUID().toString();
        String sig = hmacHex("HmacSHA1", uuid, config.getNotificationSecret());
        intent.putExtra("m2m.sign.uuid", uuid);
        intent.putExtra("m2m.sign.hmac", sig);
    }

    /**
     * True when the intent carries a signature made by signIntent with this install's secret.
     */
    public static boolean verifySignature(Context context, Intent intent) {
        String uuid = intent.getStringExtra("m2m.sign.uuid");
        String sig = intent.getStringExtra("m2m.sign.hmac");
        M2MSvcConfig config = M2MSvcConfig.loadInstance(context);
        // Recomputes the HMAC over the received UUID with the current secret and compares the
        // strings; a missing UUID fails at once, and a missing signature fails because
        // equals(null) is false.
        return uuid != null && hmacHex("HmacSHA1", uuid, config.getNotificationSecret()).equals(sig);
    }

    /**
     * Starts init directly with no listeners, skipping the expiry and initActive checks that
     * initIfNeeded applies.
     */
    public static void init(Context context) {
        doInit2(context, null, null);
    }

    /**
     * Marks init active and starts the init AsyncTask; a null context does nothing and leaves
     * initActive unchanged.
     */
    public static void doInit2(Context context, OkNetworkTask.SuccessListener successListener, OkNetworkTask.ErrorListener errorListener) {
        Log.debug(logTag, "doInit() - entering");
        Log.debug(logTag, "doInit() - entering");

        if(context != null){
            initActive = true;

            // Each call builds a new AsyncTask, since one AsyncTask instance can be executed only
            // once.
            createInitTask((Context)context, successListener, errorListener).execute();;
        }
    }


    /**
     * Fetch the ad related to the given pushId in the background.
     *
     * @param pushId the ID of the push notification
     */
    public static void fetchPreparedAd(String pushId) {
        // Needs State to hold a context; without one the fetch is skipped and logged.
        Context context = State.getInstance().getContext();
        if (context == null) {
            Log.error(logTag, "fetchPreparedAd: Context is null, cannot fetch prepared ad for pushId: " + pushId);
            return;
        }

        M2MSvcConfig config = M2MSvcConfig.loadInstance(context);

        // The instance id and its signature identify this install to the server; without an
        // instance id the fetch is skipped and logged.
        if (config.getInstanceId() != null) {
            final FetchPreparedAd task = new FetchPreparedAd();
            task.instId = config.getInstanceId();
            task.instSign = config.getInstanceIdSignature();
            task.pushId = pushId;
            // Errors are only logged; no listener is notified.
            task.setErrorListener(M2MServiceUtil::logError);
            // Scheduled with zero delay.
            ExecutorUtil.scheduleNetworkTask(task, 0, false);
        } else {
            Log.error(logTag, "fetchPreparedAd: InstanceId is null, cannot fetch prepared ad for pushId: " + pushId);
        }
    }

    /**
     * Returns the Play Services advertising id, or null when Play Services is unavailable, when
     * the lookup throws one of the caught exceptions, or when any other exception occurs. As a
     * side effect it stores the limit-ad-tracking flag in State.
     */
    private static String getAdvertisingId(Context context) {
        String advertisingId = null;
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS){
                return null;
            }
            try {
                // getAdvertisingIdInfo blocks and may not be called on the main thread, which is
                // why init runs this from the AsyncTask's background step.
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);

                if (info != null) {
                    State.getInstance().setLimitAdTracking(info.isLimitAdTrackingEnabled());
                    advertisingId = info.getId();
                }

            }
            catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException ignored) {
                // no advertising id available
            }

        }
        catch (Exception throwable) {
            throwable.printStackTrace();
        }
        return advertisingId;
    }

    /**
     * Builds and runs the flexible moments task; location is null when background location
     * permission is missing.
     */
    private static void sendFlexibleMomentsRequest(String placementId, Location location) {
        FlexibleMomentsNetTask task = new FlexibleMomentsNetTask();
        task.location = location;
        task.placementId = placementId;
        // The lambdas capture task so the result handler can read its status after the request
        // completes.
        task.setSuccessListener(() -> onFlexibleMomentsResult(task));
        task.setErrorListener(e -> onFlexibleMomentsError(e));

        ExecutorUtil.executeNetworkTask(task);
    }

    /**
     * Wraps runPublisherInit with the caller's listeners for createInitTask's main-thread step.
     */
    private static Runnable createPostInitRunnable(Context context,
                                                   OkNetworkTask.SuccessListener successListener,
                                                   OkNetworkTask.ErrorListener errorListener) {
        return () -> runPublisherInit(context, successListener, errorListener);
    }


    /**
     * Obtains the Google Play Advertising Id if Google Play Services is available on the device
     * and stores it as the device identifier.
     * <p></p>
     * If no Advertising Id is available, the Android ID is used instead.<br/>
     * If the Advertising Id is all zeros, the server id is used when known, otherwise a random
     * GUID is generated and used as a session identifier.
     *
     * @param context The context used determine whether Google Play Services is available on the
     *                device and to determine the AdvertisingId (if Google Play Services is available).
     */
    private static void storeAdvertisingId(Context context) {
        // Each step catches its own exceptions and prints the stack trace, so a failed lookup does
        // not stop init from moving on to publisher init.
        try {
            String adId = getAdvertisingId(context);
            if (adId != null) {
                try {
                    // The comparison ignores case; a match picks the server-id-or-session-id
                    // branch instead of storing the advertising id.
                    if (adId.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) {
                        Log.debug(logTag, "Zeros Ad ID: " + adId);
                        String serverId = State.getInstance().getServerId();
                        // While no server id is known, each init generates a new random session
                        // id.
                        if (serverId != null) {
                            State.getInstance().setIdentifier("SERVER_ID", serverId);

                        } else {
                            State.getInstance().setIdentifier("SESSION_ID", UUID.randomUUID().toString());
                        }
                    } else {
                        // Normal case: the advertising id itself is stored under the type
                        // ANDROID_ADID.
                        State.getInstance().setIdentifier("ANDROID_ADID", adId);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Reached when getAdvertisingId returned null, so the identifier comes from the
                // platform's ANDROID_ID setting instead.
                try {
                    // Fall back to the Android ID
                    State.getInstance().setIdentifier("ANDROID_ID",
                            Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
