/*
 * Handles a queue-interstitial action by recording the engagement, queueing a display-interstitial
 * copy of its JSON, and then, on the main thread, resetting and preparing the shared web view so
 * the display handler can run. Control moves from execute to a main-looper post, then to the
 * resetIfNeeded2 callback, where the display handler is built, and then to the prepare2 listener.
 * The listener calls tryExecuteDisplay when loading or preloading finishes. tryExecuteDisplay
 * reads actionContext, so it works only after execute has set it. It is synchronized and guarded
 * by the executed flag, so the display runs at most once per handler instance.
 */
package com.nortafen.m2m.internal.actions;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.data.M2MError;
import com.nortafen.m2m.internal.di.ComponentManager;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.network.OkNetworkTask;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.nortafen.m2m.internal.util.PackageUtil;
import com.nortafen.m2m.internal.webview.GenericM2MWebViewClientListener;
import com.nortafen.m2m.internal.webview.M2MWebView;

import org.json.JSONException;
import org.json.JSONObject;

import javax.inject.Inject;

/**
 * Queues a display interstitial engagement and runs it once the web view is ready
 * and the app is in the foreground.
 */

public class QueueInterstitialActionHandler extends ActionHandler {
    private static String TAG = "inmarket." + QueueInterstitialActionHandler.class.getSimpleName();
    /**
     * Reassigned on every obtainInstance call made on the main thread, so it holds the instance
     * fetched most recently.
     */
    private M2MWebView webView = null;
    /**
     * Built only inside the reset callback; it stays null if that callback never runs or the
     * factory throws, and tryExecuteDisplay then refuses with "no display handler".
     */
    private DisplayInterstitialActionHandler displayHandler;
    /**
     * Set only after a successful dispatch, so a refused attempt can still be retried by a later
     * listener callback, but a second successful path cannot run the display again.
     */
    private boolean executed = false;

    @Inject AnalyticsManager analyticsManager;
    
    public QueueInterstitialActionHandler(JSONObject json) {
        super(json);
    }

    /**
     * Assigned first thing in execute; tryExecuteDisplay dereferences it without a null check.
     */
    private ActionHandlerContext actionContext;

    /**
     * Checks the conditions in order and logs only the first one that fails. Engagement readiness
     * is checked only when taskName equals the MOMENTS_AD type; for any other name that check is
     * skipped. Synchronized so that loadFinished and preloadCompleted cannot both pass the
     * executed check.
     */
    private synchronized void tryExecuteDisplay(String taskName) {
        boolean InForeground = State.getInstance().isInForeground(actionContext.getContext());
        Log.verbose(TAG, "executeDisplayActionHandler() - ExecutionHandler in foreground? " + String.valueOf(InForeground));
        String reason = null;
        if (executed) {
            reason = "already executed";
        } else if (!State.getInstance().isReadyForEngagement() && OkNetworkTask.TaskType.MOMENTS_AD.getType().equals(taskName)) {
            reason = "not ready for engagement";
        } else if (!State.getInstance().isInForeground(actionContext.getContext())) {
            reason = "not in the foreground";
        } else if (displayHandler == null) {
            reason = "no display handler";
        }

        if (reason == null) {
            ExecutorUtil.executeTask(displayHandler);
            executed = true;
        } else {
            Log.error(TAG, "executeDisplayActionHandler() - Display Interstitial not executed - " + reason);
        }
    }

    /**
     * A missing "impression_id" key makes getString throw, so the sentinel "not available" is
     * returned; execute filters that sentinel out before copying the id.
     */
    private String getImpressionId(){
        String id = "not available";
        try {
            id = getJson().getString("impression_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    protected void execute(ActionHandlerContext context) {

        actionContext = context;
        // Injects lazily on the first execute; later calls on the same instance reuse the field.
        if (analyticsManager == null) {
            ComponentManager.instance.getOrCreateAppComponent(context.getContext()).injectQueueInterstitialActionHandler(this);
        }

        analyticsManager.track("queue_interstitial");
        State.getInstance().getEngagementTracker().setCurrentEventType(getName());
        State.getInstance().getEngagementTracker().setImpressionId(getImpressionId());
        State.getInstance().getEngagementTracker().engagementReceived();
        try {
            final String parentName = getName();
            final String impressionId = getImpressionId();
            // Round-tripping through toString gives an independent copy, so the edits below do not
            // touch this handler's own json.
            final JSONObject displayInterstitialJson = new JSONObject(json.toString());
            // Rewriting the type makes the factory in the reset callback build a
            // DisplayInterstitialActionHandler, which the cast there relies on.
            displayInterstitialJson.put("type", ActionHandler.Type.DISPLAY_INTERSTITIAL.jsonName);
            // Epoch seconds, with the remainder truncated: 12345678 ms becomes 12345.
            displayInterstitialJson.put("timestamp", System.currentTimeMillis() / 1000);

            if(parentName != null){
                displayInterstitialJson.put("parent_task_type", parentName);
            }
           
            if (impressionId != null && !impressionId.isEmpty() && !impressionId.equals("not available")) {
                displayInterstitialJson.put("impression_id", impressionId);
            }

            try {
                // A failure here is only logged; the display handler is still built later from the
                // local copy.
                State.getInstance().getEngagementQueue().queue(displayInterstitialJson);
            } catch (JSONException je) {
                // skip over this message if I can't store it.
                Log.warnWithThrowable(TAG, "JSONException", je);
            }

            final Context context_as_final = actionContext.getContext();

            // All web view work is posted to the main looper.
            Handler handler = new Handler(Looper.getMainLooper());
            // Captured now and applied inside the reset callback, so the queue is restored to this
            // key after any reset.
            final String sessionKey = State.getInstance().getEngagementQueue().getSessionKey();


            final ActionHandlerContext final_context = context;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    M2MWebView view;
                    try {
                        // If the package is disabled or obtainInstance throws, the post ends
                        // silently and no display is attempted.
                        if (!PackageUtil.isPackageEnabled(context_as_final)) {
                            return;
                        }
                        view = webView = M2MWebView.obtainInstance(context_as_final);
                    } catch (Exception e) {
                        return;
                    }

                    view.resetIfNeeded2(new Runnable() {
                        @Override
                        public void run() {
                            Log.verbose(TAG, "handle() - myWebView.resetIfNeeded runnable entered");
                            try {
                                State.getInstance().getEngagementQueue().applySessionKey(sessionKey);
                            } catch (JSONException e) {
                                Log.errorWithThrowable(TAG, "Exception - " + e.getMessage(), e);
                            }

                            try {
                                if (!PackageUtil.isPackageEnabled(context_as_final)) {
                                    return;
                                }
                                // Fetched again after the reset, with the same package and
                                // exception guards.
                                webView = M2MWebView.obtainInstance(context_as_final);
                            } catch (Exception e) {
                                return;
                            }

                            try {
                                // An ActionHandlerFactoryException is swallowed, which leaves
                                // displayHandler null.
                                displayHandler = (DisplayInterstitialActionHandler) ActionHandler.Type.fromJson(displayInterstitialJson);
                                // The display handler gets a fresh ActionHandlerContext wrapping
                                // the same Android context.
                                displayHandler.withContext(new ActionHandlerContext(final_context.getContext()));
                            } catch (ActionHandlerFactoryException afe) {
                            }


                            Log.verbose(TAG, "Queue interstital Webview State " +  M2MWebView.getState().name());
                            Log.forcedLog.verbose("inmarket.M2M", "Webview State "+ M2MWebView.getState().name());

                            M2MWebView preparedView;
                            try {
                                if (!PackageUtil.isPackageEnabled(context_as_final)) {
                                    return;
                                }
                                preparedView = webView = M2MWebView.obtainInstance(context_as_final);
                            } catch (Exception e) {
                                return;
                            }
                            // Each callback detaches this listener, except loadFinished when it
                            // falls back to preloading; in that case the listener stays attached
                            // so that preloadCompleted reaches it.
                            preparedView.prepare2(new GenericM2MWebViewClientListener() {
                                private final String preparePrefix = "handle() - myWebView.prepare runnable - ";

                                @Override
                                public void loadFinished(M2MWebView view) {
                                    super.loadFinished(view);
                                    Log.verbose(TAG, preparePrefix + "Call loadFinished from Queue Interstitial");
                                    Log.forcedLog.verbose("inmarket.M2M", "loadFinished:Queue " + M2MWebView.getState().name());
                                    
                                    // Displays right away only when a client exists and the app is
                                    // in the foreground; otherwise it preloads, and
                                    // preloadCompleted retries the display.
                                    if(view.getWebViewClient() != null && State.getInstance().isInForeground(context_as_final))
                                    {
                                        view.getWebViewClient().removeListener(this);
                                        tryExecuteDisplay(getName());
                                    } else{
                                        view.preload2();
                                    }
                                }

                                @Override
                                public void onError(M2MError error, M2MWebView view) {
                                    super.onError(error, view);
                                    if(view.getWebViewClient() != null) {
                                        view.getWebViewClient().removeListener(this);
                                    }
                                    Log.verbose(TAG, preparePrefix + "onError called");
                                    Log.forcedLog.error("inmarket.M2M", "Error:"+error.getErrorCode());
                                    // An error reports the code to the engagement tracker and ends
                                    // the flow without a display attempt.
                                    State.getInstance().getEngagementTracker().onError(error.getErrorCode());
                                }

                                @Override
                                public void preloadCompleted(M2MWebView view) {
                                    super.preloadCompleted(view);
                                    State.getInstance().getEngagementTracker().setCurrentEventType(getName());
                                    State.getInstance().getEngagementTracker().setImpressionId(getImpressionId());
                                    State.getInstance().getEngagementTracker().engagementPreloaded();
                                    if(view.getWebViewClient() != null) {
                                        view.getWebViewClient().removeListener(this);
                                    }
                                    Log.verbose(TAG, preparePrefix + "preloadCompleted called");
                                    tryExecuteDisplay(getName());

                                }
                                @Override
                                public void removeM2MWebViewActivity(M2MWebView view) {
                                    super.removeM2MWebViewActivity(view);
                                    if(view.getWebViewClient() != null) {
                                        view.getWebViewClient().removeListener(this);
                                    }
                                    Log.verbose(TAG, preparePrefix + "removeM2MWebViewActivity called");
                                    State.getInstance().getEngagementTracker().setCurrentEventType(getName());
                                    // The impression id is reset to the sentinel when the activity
                                    // is removed, and the same sentinel goes into the device log
                                    // event.
                                    State.getInstance().getEngagementTracker().setImpressionId("not available");
                                    M2MServiceUtil.sendDeviceLogEvent2("e2_remove_activity", getName(), "not available");

                                }
                            });
                        }
                    });

                }
            });


        } catch (Exception e) {
            // Any failure while building or queueing the JSON lands here, before the main-thread
            // post is made.
            Log.errorWithThrowable(TAG, "Exception", e);
        }
    }


}
