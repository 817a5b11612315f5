package com.nortafen.m2m.internal.network;

import org.json.JSONObject;

public class NetworkTask$Result$Status {
    public int result;

    /**
     * A missing result field reads as 0, not -1.
     */
    public NetworkTask$Result$Status(JSONObject jsonStatus) {
        result = jsonStatus.optInt("result");
    }
}
