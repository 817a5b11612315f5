package com.nortafen.m2m.internal.actions;

/**
 * Thrown when action JSON cannot be turned into handlers.
 */
public class ActionHandlerFactoryException extends Exception {
    public ActionHandlerFactoryException(String message) {
        super(message);
    }

    public ActionHandlerFactoryException(Throwable cause) {
        super(cause);
    }
}
