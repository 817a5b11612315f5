/*
 * Holds an edit block that removes every key when passed to edit.
 */
package com.nortafen.m2m.internal.preferences

import androidx.datastore.preferences.core.MutablePreferences

internal val clearAllPreferenceEdit: suspend MutablePreferences.() -> Unit = { clear() }
