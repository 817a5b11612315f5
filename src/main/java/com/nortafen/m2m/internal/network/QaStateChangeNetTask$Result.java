package com.nortafen.m2m.internal.network;

import android.content.Context;

import org.json.JSONObject;

public class QaStateChangeNetTask$Result extends NetworkTask$Result {
    /**
     * This adds nothing. The base constructor parses the envelope and runs any actions.
     */
    public QaStateChangeNetTask$Result(Context context, JSONObject json) {
        super(context, json);
    }
}
