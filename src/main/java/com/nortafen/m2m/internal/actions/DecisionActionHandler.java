/*
 * Schedules an advertiser decision network request after the delay given in the action JSON. The
 * request is told whether publisher links, publisher pushes and ad pushes are currently available,
 * and analytics record both the scheduling and a later success.
 */
package com.nortafen.m2m.internal.actions;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.analytics.AnalyticsManager;
import com.nortafen.m2m.internal.di.ComponentManager;
import com.nortafen.m2m.internal.network.AdvertiserDecisionNetTask;
import com.nortafen.m2m.internal.util.ExecutorUtil;

import org.json.JSONObject;

public class DecisionActionHandler extends ActionHandler {
  AnalyticsManager analytics;

  public DecisionActionHandler(JSONObject json) {
    super(json);
  }

  private void onTaskSuccess() {
    analytics.track("on_advertiser_decision_net_task_success");
  }

  @Override
  protected void execute(ActionHandlerContext context) {
    // Injected lazily on the first execute; the constructor only stores the JSON.
    if(analytics == null) {
      ComponentManager.instance.getOrCreateAppComponent(context.getContext()).injectDecisionActionHandler(this);
    }
    // prepare the time offset
    long delayMs = json.optLong("delay");
    // prepare the task
    AdvertiserDecisionNetTask task = new AdvertiserDecisionNetTask();
    // A pub link or pub push counts as available whenever State holds a non-null value for it.
    task.pubLink = (State.getInstance().getPubLink() != null);
    task.pubPush = (State.getInstance().getPubPushText() != null);
    task.adPush = State.getInstance().isAdPushEnabled();

    task.setSuccessListener(() -> onTaskSuccess());

    // Tracked at scheduling time; success is tracked separately through the listener set above. A
    // missing delay is 0, and the int cast wraps delays above Integer.MAX_VALUE milliseconds.
    analytics.track("on_advertiser_decision_net_task");
    // schedule
    ExecutorUtil.scheduleNetworkTask(task, (int) delayMs, false);
  }
}
