/*
 * Wraps analytics logging. Each method puts its arguments into a Bundle under fixed keys and
 * passes that Bundle, with a fixed event name, to ListBliss.logEvent.
 */
package com.nortafen.listbliss.util

import android.os.Bundle

import com.nortafen.listbliss.app.ListBliss

class EventHelper {
    companion object {
        fun logSearch(
            application: ListBliss,
            listItem: String?,
            list: String,
            type: String,
            searchText: String,
            result: String
        ) {
            val params = Bundle()
            // When listItem is null, the list_item key is left out of the Bundle instead of being
            // stored with a null value.
            listItem?.let {
                params.putString("list_item", listItem)
            }
            params.putString("list", list)
            params.putString("type", type)
            params.putString("search_text", searchText)
            params.putString("result", result)
            application.logEvent(
                "search_le",
                params
            )
        }
        /**
         * Logs cancel_search_le with an empty Bundle, so the event has no parameters.
         */
        fun logCancelSearch(
            application: ListBliss
        ) {
            val params = Bundle()
            application.logEvent(
                "cancel_search_le",
                params
            )
        }
        /**
         * Uses the same search_le event as logSearch; the two are told apart by the history_text
         * key, the result value "history_item" and the absence of list and type.
         */
        fun logSearchHistory(
            application: ListBliss,
            historyText: String
        ) {
            val params = Bundle()
            params.putString("history_text", historyText)
            params.putString("result", "history_item")
            application.logEvent(
                "search_le",
                params
            )
        }
        fun logListItemAdded(
            application: ListBliss,
            listItemName: String,
            listName: String,
            listType: String,
            listView: String,
            listHow: String
        ) {
            val params = Bundle()
            params.putString("list_item_name", listItemName)
            params.putString("list_name", listName)
            params.putString("list_type", listType)
            // These keys differ from the parameter names: listView is logged as "view" and listHow
            // as "how".
            params.putString("view", listView)
            params.putString("how", listHow)
            application.logEvent(
                "list_item_added",
                params
            )
        }
    }
}
