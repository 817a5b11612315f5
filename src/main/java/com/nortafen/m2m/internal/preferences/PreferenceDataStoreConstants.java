/*
 * Holds the DataStore keys for the stored permissions value (an Int) and the publisher user id (a
 * String). Both keys are exposed as static fields and through getters on a singleton INSTANCE,
 * whose constructor is private.
 */
package com.nortafen.m2m.internal.preferences;

import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;

/**
 * Keys used by the Preference DataStore API
 */
public final class PreferenceDataStoreConstants {
    public static final PreferenceDataStoreConstants INSTANCE = new PreferenceDataStoreConstants();

    // Preferences
    public static final Preferences.Key<Integer> permissionsPreferenceKey =
            PreferencesKeys.intKey("PERMISSIONS_PREFERENCE");
    public static final Preferences.Key<String> publisherUserIdKey =
            PreferencesKeys.stringKey("PUBLISHER_USER_ID");

    private PreferenceDataStoreConstants() {
        // Do nothing
    }

    public final Preferences.Key<Integer> getPermissionsPreferenceKey() {
        return permissionsPreferenceKey;
    }

    public final Preferences.Key<String> getPublisherUserIdKey() {
        return publisherUserIdKey;
    }
}
