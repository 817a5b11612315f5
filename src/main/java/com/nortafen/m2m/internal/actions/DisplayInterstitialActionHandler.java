/*
 * Shows a queued interstitial unless its engagement has expired. A sniffandtell action launches
 * the interstitial at once. Otherwise the listener receives the event type and impression id, and
 * the action's expiry fields are checked against the current time in seconds. A live engagement
 * queues its "dismissed" actions as pending and launches. An expired one is cleared and reported
 * as error -400, and its "dismissed" actions run immediately.
 */
package com.nortafen.m2m.internal.actions;

import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.data.M2MError;
import com.nortafen.m2m.internal.di.ComponentManager;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.nortafen.m2m.internal.webview.M2MWebViewActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayInterstitialActionHandler extends ActionHandler {

  private static String TAG = "inmarket." + DisplayInterstitialActionHandler.class.getSimpleName();
  AnalyticsManager analytics;

  public DisplayInterstitialActionHandler(JSONObject json) {
    super(json);
  }

  @Override
  protected void execute(ActionHandlerContext context) {
    Log.verbose(TAG, "Display action handler with " + json.toString());
    // The sniffandtell path skips event type, impression id and expiry handling entirely.
    if (json.optBoolean("sniffandtell")) {
      M2MWebViewActivity.launchInterstitial(context.getContext());
    } else {
      String parentTaskType = json.optString("parent_task_type", null);
      // parent_task_type takes precedence and the handler's name is the fallback; neither is set
      // when both are empty.
      if (parentTaskType != null && !parentTaskType.isEmpty()) {
        State.getInstance().getListener().setCurrentEventType(parentTaskType);
      } else {
        String name = getName();
        if (name != null && !name.isEmpty()) {
          State.getInstance().getListener().setCurrentEventType(name);
        }
      }
      String impressionId = json.optString("impression_id", null);
      if (impressionId != null && !impressionId.isEmpty()) {
        State.getInstance().getListener().setImpressionId(impressionId);
      }
      Object dismissedAction = json.opt("dismissed");
      // Holds seconds despite the name, matching the second-based timestamp and expiration fields.
      long timeMs = System.currentTimeMillis() / 1000;
      long launchTimeSec = json.optLong("timestamp");
      long expirationSec = json.optLong("expiration");
      long expiresEpochSec = json.optLong("expire_dtime", -1);
      // Live only if expire_dtime is absent (-1) or later than now, and timestamp plus expiration
      // is later than now. Example: with timestamp 1000 and expiration 300, at now 1200 the sum
      // 1300 is greater so it launches; at 1400 it has expired. With both fields missing the sum
      // is 0, so the engagement counts as expired.
      if ((expiresEpochSec == -1 || expiresEpochSec > timeMs)
          && launchTimeSec + expirationSec > timeMs) {
        if (dismissedAction != null) {
          try {
            State.getInstance().getLocalStore().addPendingActions(dismissedAction);
          } catch (JSONException e) {
            Log.warnWithThrowable(TAG, "JSONException", e);
          }
        }
        M2MWebViewActivity.launchInterstitial(context.getContext());
      } else {
        if(analytics == null) {
          ComponentManager.instance.getOrCreateAppComponent(context.getContext()).injectDisplayInterstitialActionHandler(this);
        }
        analytics.track("on_advertisement_expired");
        State.getInstance().clearEngagement();
        M2MError error = new M2MError(-400, "The pending engagement has expired");
        Log.publicLog.error("inmarket.M2M", "Error:" + error.toJson().toString());
        State.getInstance().getListener().onError(error.toJson());
        M2MServiceUtil.logDeviceEntry(context.getContext(), "log", "The pending engagement has expired");
        if (dismissedAction != null) {
          try {
            // On this path the dismissed actions are parsed and run now rather than queued, since
            // no interstitial will be shown.
            List actions = ActionHandler.Type.fromObject(dismissedAction);
            ExecutorUtil.executeActionHandlers2(context, actions);
          } catch (InterruptedException e) {
            Log.errorWithThrowable(TAG,
                "InterruptedException waiting \"dismissed\" ActionHandler objects to finish", e);
          } catch (ActionHandlerFactoryException e) {
            Log.errorWithThrowable(TAG, "ActionHandlerFactoryException", e);
          }
        }
      }
    }
  }
}
