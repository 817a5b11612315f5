package com.nortafen.m2m;

/**
 * Interface for generic M2M http requests
 */
public interface M2MServiceCallback {
    /**
     * Called when a M2M request completes
     * @param result An M2M response
     * @param status Status code of the result
     * @param message Text description of the result
     */
    public void onResult(M2MConfig result, int status, String message );
}
