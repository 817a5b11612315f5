package com.nortafen.m2m.internal.network;

import org.json.JSONObject;

public class NetworkTask$Result$Error {
    public int code;
    public String message;

    /**
     * A missing code reads as 0 and a missing message as empty text.
     */
    public NetworkTask$Result$Error(JSONObject jsonError) {
        code = jsonError.optInt("code");
        message = jsonError.optString("message");
    }
}
