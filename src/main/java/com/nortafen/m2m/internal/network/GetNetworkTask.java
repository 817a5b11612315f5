/*
 * Base for GET calls: buildBody returns the builder untouched, so these requests carry no body.
 */
package com.nortafen.m2m.internal.network;

import okhttp3.Request;

public abstract class GetNetworkTask extends OkNetworkTask {

    @Override
    public Request.Builder buildBody(Request.Builder builder) {
        return builder;
    }

}
