package com.nortafen.m2m.internal.network;

/**
 * These values are in lifecycle order. Every value except FINISHED counts as busy.
 */
public enum NetworkTask$Status {
    PENDING,
    INITIALIZING,
    REQUESTING,
    RESPONSE_HANDLING,
    FINISHED
}
