/*
 * Builds an edit block that deletes the given key when passed to DataStore's edit.
 */
package com.nortafen.m2m.internal.preferences

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

internal fun <T> removePreferenceEdit(key: Preferences.Key<T>):
        suspend MutablePreferences.() -> Unit = { this.remove(key) }
