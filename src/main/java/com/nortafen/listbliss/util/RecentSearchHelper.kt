package com.nortafen.listbliss.util

import android.content.SharedPreferences

/**
 * Helper class for managing recent search history using shared preferences.
*/
class RecentSearchHelper {
    companion object {
        /** Load recent searches as a set. */
        private fun loadRecentSearches(preferences: SharedPreferences): MutableSet<String>? {
            return preferences.getStringSet("recentSearches", LinkedHashSet())
        }

        /** Creates an entry for the search, prefixed with the current timestamp. */
        private fun buildSearchEntry(search: String): String {
            // Entries are stored as "<millis>;<search>", for example "<millis>;milk". The stored
            // set keeps no order, so this prefix is the only ordering key.
            return "${System.currentTimeMillis()};$search"
        }

        /** Converts to a sorted list, newest first. */
        private fun sortRecentSearches(set: Set<String>?): ArrayList<String> {
            val list = if (set != null) ArrayList(set) else ArrayList<String>()
            list.sortWith { a, b ->
                val timestampA = a.split(";")[0].toLong()
                val timestampB = b.split(";")[0].toLong()
                compareValues(timestampB, timestampA)
            }
            return list
        }

        /** Clears all recent searches. */
        fun clearRecentSearches(sharedPreferences: SharedPreferences) {
            val editor = sharedPreferences.edit()
            editor.remove("recentSearches")
            editor.commit()
        }

        /** Gets recent searches as a list of strings. */
        fun getRecentSearchTexts(sharedPreferences: SharedPreferences): ArrayList<String> {
            val sortedList = sortRecentSearches(loadRecentSearches(sharedPreferences))
            val resultList = ArrayList<String>()
            for (item in sortedList) {
                // The text after the first ';' is returned for each entry.
                resultList.add(item.split(";", limit = 2)[1])
            }

            return resultList
        }

        /** Adds a new search or updates its timestamp if it exists. */
        fun addRecentSearch(sharedPreferences: SharedPreferences, recentSearch: String) {
            var searches = loadRecentSearches(sharedPreferences)
            val editor = sharedPreferences.edit()
            var sortedList: ArrayList<String>

            // If no searches exist, add the first one.
            if (searches == null) {
                searches = LinkedHashSet()
                searches.add(buildSearchEntry(recentSearch))
            }

            // Check if the search term already exists.
            var existingEntry = ""
            var searchExists = false
            for (item in searches) {
                val parts = item.split(";", limit = 2)
                if (parts.size > 1 && recentSearch == parts[1]) {
                    existingEntry = item
                    searchExists = true
                }
            }

            // Add new search or update timestamp.
            if (!searchExists) {
                searches.add(buildSearchEntry(recentSearch))
            } else {
                searches.remove(existingEntry)
                searches.add(buildSearchEntry(recentSearch))
            }

            sortedList = sortRecentSearches(searches)

            // Limit the list size to 5 items.
            if (sortedList.size > 5) {
                sortedList.remove(sortedList[sortedList.size - 1])
                // The set loses the sorted order. Readers re-sort by timestamp.
                val updatedSet = sortedList.toMutableSet()
                clearRecentSearches(sharedPreferences)
                editor.putStringSet("recentSearches", updatedSet)
            } else {
                clearRecentSearches(sharedPreferences)
                editor.putStringSet("recentSearches", searches)
            }

            editor.commit()
        }
    }
}
