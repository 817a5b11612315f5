/*
 * Shows a local push notification built from the action's "message" while engagement is enabled
 * and the app is in the background. Each run saves the action as an event. Unless the handler is
 * marked tapped, it also stores its "tapped" actions as pending in the local store.
 */
package com.nortafen.m2m.internal.actions;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.di.ComponentManager;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.UiUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalPushActionHandler extends ActionHandler {

    AnalyticsManager analytics;
    private static String TAG = "inmarket." + LocalPushActionHandler.class.getCanonicalName();
    /**
     * False by default; setTapped(true) skips storing the tapped actions and is passed on to
     * showNotification.
     */
    private boolean tapped = false;

    public LocalPushActionHandler(JSONObject json) {
        super(json);
    }

    public void setTapped(boolean tapped) {
        this.tapped = tapped;
    }

    @Override
    protected void execute(ActionHandlerContext context) {

        // Disabled engagement ends the run before analytics injection, event saving or pending
        // actions.
        if (!State.getInstance().isEngagementEnabled()) {
            return;
        }

        if(analytics == null) {
            ComponentManager.instance.getOrCreateAppComponent(context.getContext()).injectLocalPushActionHandler(this);
        }
        Log.verbose(TAG, "Executing local push");
        State.getInstance().getLocalStore().saveEvent(json);

        // local push parameters
        String message = json.optString("message");
        String title = UiUtil.truncateTitle(message);
        String text = UiUtil.removePrefix(message, title);
        if (!tapped) {
            // opt returns null for a missing key, and that null is still handed to
            // addPendingActions.
            Object tappedAction = json.opt("tapped");
            try {
                State.getInstance().getLocalStore().addPendingActions(tappedAction);
            } catch (JSONException e) {
                Log.errorWithThrowable(TAG, "JSONException", e);
            }
        }
        // show notification
        if (message != null && !message.isEmpty()) {
            if (!State.getInstance().isAppInForeground(context.getContext())) {
                UiUtil.showNotification(
                        context.getContext(),
                        323000002,
                        title,
                        text,
                        tapped,
                        "local_push",
                        null
                );
                analytics.track("local_push_notification_sent");
            } else {
                Log.error(TAG, "App is in Foreground, no local push");
            }
        } else {
            Log.error(TAG, "Message is null");
        }
    }
}
