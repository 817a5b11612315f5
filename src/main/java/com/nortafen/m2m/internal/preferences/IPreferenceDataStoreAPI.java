package com.nortafen.m2m.internal.preferences;

import androidx.datastore.preferences.core.Preferences;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Reads and writes single preferences (suspending calls, as Kotlin sees them).
 */
public interface IPreferenceDataStoreAPI {
    <T> Object getFirstPreference(Preferences.Key<T> key, T defaultValue, Continuation<? super T> continuation);

    <T> Object getPreference(Preferences.Key<T> key, T defaultValue, Continuation<? super Flow<? extends T>> continuation);

    <T> Object putPreference(Preferences.Key<T> key, T value, Continuation<? super kotlin.Unit> continuation);
}
