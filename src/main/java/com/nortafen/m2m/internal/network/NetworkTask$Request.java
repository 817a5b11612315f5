package com.nortafen.m2m.internal.network;

import android.content.Context;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.log.Log;

import org.json.JSONObject;

public class NetworkTask$Request {
    public Context context;
    public String deviceId;
    public String keywordsJson;

    /**
     * Device id and keywords are read from State here. keywordsJson stays null when State has no
     * keywords.
     */
    public NetworkTask$Request(Context context) {
        this.context = context;
        this.deviceId = State.getInstance().getDeviceId(this.context);
        if (State.getInstance().getKeywords() != null) {
            keywordsJson = (new JSONObject(State.getInstance().getKeywords())).toString();
            Log.info(NetworkTask.logTag, "json for keywords is " + keywordsJson);
        }
    }
}
