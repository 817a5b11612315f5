/*
 * Provides one app-wide Preferences DataStore and wraps it in typed read and write calls. Reads
 * fall back to the caller's default when a key is absent. getFirstPreference takes a single
 * snapshot, while getPreference returns a live flow that treats an unreadable store as empty.
 * Writes go through DataStore's transactional edit.
 */
package com.nortafen.m2m.internal.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import java.io.IOException

/**
 * The delegate yields one store per process for this file name, and every caller reaches it
 * through this property, because two stores opened on the same file would conflict.
 */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
    name = "M2M_PREFERENCES"
)

fun dataStoreOf(context: Context): DataStore<Preferences> = context.dataStore

class PreferenceDataStoreHelper(context: Context) : IPreferenceDataStoreAPI {
    private val dataStore = dataStoreOf(context)

    /**
     * Suspends for the store's first emission only, so later changes are not seen. A missing key
     * returns default, so an absent Int key with default 0 gives 0. A read IOException is not
     * caught here.
     */
    override suspend fun <T> getFirstPreference(key: Preferences.Key<T>, default: T): T {
        val preferences = dataStore.data.first()
        return preferences[key] ?: default
    }

    /**
     * Nothing is read until the flow is collected, and it then emits again after each store
     * change.
     */
    override suspend fun <T> getPreference(key: Preferences.Key<T>, default: T): Flow<T> {
        return dataStore.data
            .catch { exception ->
                // An unreadable store is treated as empty; other errors propagate
                if (exception is IOException) {
                    emit(emptyPreferences())
                } else {
                    throw exception
                }
            }
            .map { preferences ->
                preferences[key] ?: default
            }
    }

    override suspend fun <T> putPreference(key: Preferences.Key<T>, value: T) {
        // The block runs as one transaction, and the call suspends until the change is persisted.
        dataStore.edit { preferences ->
            preferences[key] = value
        }
    }
}
