package com.nortafen.m2m.internal.util;

/**
 * An SDK fault that must not be swallowed: OkNetworkTask rethrows it on the main thread.
 */
public class M2MException extends RuntimeException {
    public M2MException(String message) {
        super(message);
    }
}
