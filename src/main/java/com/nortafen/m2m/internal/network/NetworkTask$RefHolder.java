package com.nortafen.m2m.internal.network;

/**
 * This keeps a strong reference, so get returns null only when null was stored.
 */
class NetworkTask$RefHolder {
    private Object value;

    public NetworkTask$RefHolder(Object value) {
        this.value = value;
    }

    public Object get() {
        return value;
    }
}
