package com.nortafen.m2m.internal.preferences;

import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;

/**
 * Keys used by the Preference DataStore API
 */
public final class PreferenceDataStoreConstants {
    /**
     * Single shared instance; the constructor is private, so the key accessors go through
     * INSTANCE.
     */
    public static final PreferenceDataStoreConstants INSTANCE = new PreferenceDataStoreConstants();

    // Preferences
    private static final Preferences.Key permissionsPreferenceKey =
            PreferencesKeys.d("PERMISSIONS_PREFERENCE");
    private static final Preferences.Key publisherUserIdKey =
            PreferencesKeys.f("PUBLISHER_USER_ID");

    private PreferenceDataStoreConstants() {
        // Do nothing
    }

    public final Preferences.Key getPermissionsPreferenceKey() {
        return permissionsPreferenceKey;
    }

    public final Preferences.Key getPublisherUserIdKey() {
        return publisherUserIdKey;
    }
}
