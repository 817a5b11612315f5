package com.nortafen.m2m.internal.network;

import org.apache.http.HttpResponse;

/**
 * Every callback is a no-op by default, so a subclass overrides only the outcomes it needs.
 */
public abstract class NetworkTask$Listener {
    public void onSuccess2(HttpResponse response, Object request, Object result) {

    }

    public void onError(HttpResponse response, Object request) {
    }

    public void onException(NetworkTask$Exception ex, Object request) {
    }
}
