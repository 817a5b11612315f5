/*
 * Stores the Android context passed to execute in a private field and takes no other action; the
 * JSON goes to the base class.
 */
package com.nortafen.m2m.internal.actions;

import android.content.Context;

import org.json.JSONObject;

public class SATConfigActionHandler extends ActionHandler {
    private static String TAG = "inmarket." + SATConfigActionHandler.class.getSimpleName();
    private Context context3 = null;


    public SATConfigActionHandler(JSONObject json) {
        super(json);
    }

    @Override
    protected void execute(ActionHandlerContext context) {
        context3 = context.getContext();
    }
}
