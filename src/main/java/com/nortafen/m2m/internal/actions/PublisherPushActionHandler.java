/*
 * Shows the publisher's push notification when engagement is enabled and the app is in the
 * background. Its title and text come from State with their {key} placeholders expanded. The
 * action's "tapped" entry is parsed into handlers and stored as pending actions whether or not a
 * notification is shown.
 */
package com.nortafen.m2m.internal.actions;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.di.ComponentManager;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.UiUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublisherPushActionHandler extends ActionHandler {

    private static String TAG = "inmarket." + PublisherPushActionHandler.class.getCanonicalName();
    AnalyticsManager analytics;

    public PublisherPushActionHandler(JSONObject json) {
        super(json);
    }

    @Override
    protected void execute(ActionHandlerContext context) {

        if (!State.getInstance().isEngagementEnabled()) {
            return;
        }

        if(analytics == null) {
            ComponentManager.instance.getOrCreateAppComponent(context.getContext()).injectPublisherPushActionHandler(this);
        }
        // engagement enabled

        // parameters for publisher push
        String title = context.replacePlaceholders(State.getInstance().getPubPushTitle());
        // replacePlaceholders returns null for null input, so a missing title stays null and
        // suppresses the notification below.
        String text = context.replacePlaceholders(State.getInstance().getPubPushText());

        // action handlers to run when the push is tapped

        Object tappedAction = json.opt("tapped");
        if (tappedAction != null) {
            try {
                // Parsed into handler objects before storing, unlike the raw JSON the local push
                // keeps; a parse failure is logged and nothing is stored.
                List actions = ActionHandler.Type.fromObject(tappedAction);
                State.getInstance().getLocalStore().addPendingActions(actions);
            } catch (JSONException e) {
                Log.warnWithThrowable(TAG, "JSONException", e);
            } catch (ActionHandlerFactoryException e) {
                Log.errorWithThrowable(TAG, "ClassNotFoundException", e);
            }
        }

        // show notification
        if (!State.getInstance().isAppInForeground(context.getContext())) {
            // A null title means no notification, while a null text becomes an empty body.
            if (title != null) {
                UiUtil.showNotification(
                        context.getContext(),
                        323000001,
                        title,
                        ((text == null) ? "" : text),
                        false,
                        "pub_push",
                        null
                );
                analytics.track("publisher_push_notification_sent");
            }
        }
    }
}
