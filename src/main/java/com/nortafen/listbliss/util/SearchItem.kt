/*
 * Immutable record of one search entry: title, nullable subtitle, int type, optional item and list
 * uuids.
 */
package com.nortafen.listbliss.util

data class SearchItem(val title: String,
                      val subtitle: String?,
                      val type: Int,
                      val itemUuid: String?,
                      val listUuid: String?,
                      val searchText: String?) {

    public companion object
}
