/*
 * Forwards the action's "data" object to the State listener's onM2mDecisionWithData when executed.
 */
package com.nortafen.m2m.internal.actions;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.log.Log;

import org.json.JSONObject;

public class DecisionInfoActionHandler extends ActionHandler {
    private JSONObject data;

    public DecisionInfoActionHandler(JSONObject json) {
        super(json);
        // Read once at construction; null when the key is missing or not an object, and then
        // execute sends nothing.
        data = json.optJSONObject("data");
    }

    @Override
    protected void execute(ActionHandlerContext context) {
        Log.debug("DETECTION-NOTIFY","Sending notify");
        if(data != null) {
            State.getInstance().getListener().onM2mDecisionWithData(data);
        }
    }
}
