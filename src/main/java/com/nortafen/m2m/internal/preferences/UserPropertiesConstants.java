/*
 * Singleton holder for the DataStore key of a String preference named PREFERENCES_JSON, reachable
 * as a static field or through INSTANCE's getter.
 */
package com.nortafen.m2m.internal.preferences;

import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;

public final class UserPropertiesConstants {
    public static final UserPropertiesConstants INSTANCE = new UserPropertiesConstants();

    public static final Preferences.Key<String> preferencesJsonKey =
            PreferencesKeys.stringKey("PREFERENCES_JSON");

    private UserPropertiesConstants() {
        // Do nothing
    }

    public final Preferences.Key<String> getPreferencesJsonKey() {
        return preferencesJsonKey;
    }
}
