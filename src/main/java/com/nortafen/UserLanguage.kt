/*
 * Caches the default locale's language tag in memory and in the "m2m_keywords" shared preferences.
 * The stored tag is loaded lazily, and the current locale is written there when none is stored
 * yet.
 */
package com.nortafen

import android.content.Context
import com.nortafen.m2m.internal.State
import java.util.Locale

object UserLanguage {
    private var language: String? = null

    fun getLanguage(): String? {
        if (language == null) {
            loadLanguage()
        }
        return language
    }

    /**
     * Saving before returning means a repeat call gives false until the locale changes again. A
     * cache that was never loaded is null, so it counts as changed.
     */
    fun isLanguageChanged(): Boolean {
        val changed = language != Locale.getDefault().toLanguageTag()
        saveLanguage()
        return changed
    }

    fun loadLanguage() {
        if (language == null) {
            try {
                // Any exception is printed and leaves the cache null, so the next getLanguage call
                // tries again.
                val preferences = State.getInstance().context.getSharedPreferences("m2m_keywords", Context.MODE_PRIVATE)
                language = preferences.getString("language", null)
                if (language == null) {
                    saveLanguage()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun saveLanguage() {
        language = Locale.getDefault().toLanguageTag()
        try {
            val preferences = State.getInstance().context.getSharedPreferences("m2m_keywords", Context.MODE_PRIVATE)
            preferences.edit().putString("language", language).commit()
        } catch (e: Exception) {
           e.printStackTrace()
        }
    }
}
