/*
 * Passes the action's "info" object to M2MServiceUtil.notifyBeaconDetected when executed.
 */
package com.nortafen.m2m.internal.actions;

import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.log.Log;

import org.json.JSONObject;

public class DetectionNotifyActionHandler extends ActionHandler {
    JSONObject info;

    public DetectionNotifyActionHandler(JSONObject json) {
        super(json);
        // optJSONObject yields null when "info" is absent or not an object, and that null is
        // passed on unchanged.
        info = json.optJSONObject("info");
    }

    @Override
    protected void execute(ActionHandlerContext context) {

        Log.debug("DETECTION-NOTIFY","Sending notify");
        M2MServiceUtil.notifyBeaconDetected(info);
    }
}
