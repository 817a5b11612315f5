package com.nortafen.m2m.internal.preferences;

/**
 * Declares no members.
 */
public interface IPreferenceDataStoreAPI {
}
