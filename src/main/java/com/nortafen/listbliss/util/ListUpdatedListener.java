package com.nortafen.listbliss.util;

/**
 * Told when the lists change, e.g. after a sync.
 */
public interface ListUpdatedListener {
    void onListUpdated();
}
