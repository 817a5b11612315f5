package com.nortafen.m2m.internal.network;

/**
 * A single checked type for listeners. The cause keeps the original failure.
 */
public class NetworkTask$Exception extends Exception {
    private static final long serialVersionUID = 9128553831588895984L;

    public NetworkTask$Exception() {
    }

    public NetworkTask$Exception(Throwable cause) {
        super(cause);
    }

}
