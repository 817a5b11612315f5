package com.nortafen.m2m.internal.network;

import android.content.Context;

import com.nortafen.m2m.internal.ExecutorUtil;
import com.nortafen.m2m.internal.actions.ActionHandler;
import com.nortafen.m2m.internal.actions.ActionHandlerContext;
import com.nortafen.m2m.internal.actions.ActionHandlerFactoryException;
import com.nortafen.m2m.internal.log.Log;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class NetworkTask$Result {
    public NetworkTask$Result$Error error = null;
    public NetworkTask$Result$Status status = null;	
	
    /**
     * Parses the common error/status envelope. Actions under data run only when a status object is
     * present and its result is not -1; a missing result reads as 0, so the actions still run.
     * Failures creating handlers and interruptions are logged, not thrown, so construction still
     * succeeds.
     */
    public NetworkTask$Result(Context context, JSONObject json) {
		List actionHandlers = new LinkedList();
		
        JSONObject jsonData;
		JSONObject jsonError = json.optJSONObject("error");

		if(jsonError!=null){
            error = new NetworkTask$Result$Error(jsonError);
        }

		JSONObject jsonStatus = json.optJSONObject("status");

        if (jsonStatus != null) {
            status = new NetworkTask$Result$Status(jsonStatus);
			
		if (status.result!= -1) {
				jsonData = json.optJSONObject("data");
				if(jsonData != null) {
					if(jsonData.has("actions")){
				Object actionBlob = jsonData.opt("actions");
                if (actionBlob != null) {
                    try {
                        List actions = ActionHandler.Type.fromObject(actionBlob);
						ActionHandlerContext ahContext = new ActionHandlerContext();
						ahContext.withContext(context);
                        try {
									ExecutorUtil.executeActionHandlers2(ahContext, actions);
                        } catch (InterruptedException ie) {
                            Log.errorWithThrowable(NetworkTask.logTag, "InterruptedException waiting for ActionHandler's from /advertiser/decision to finish (1)", ie);
                        }
                    } catch (ActionHandlerFactoryException e) {
                        Log.errorWithThrowable(NetworkTask.logTag, "Exception:", e);
                    }
                }
			}
		}
		}
		}
    }
}
