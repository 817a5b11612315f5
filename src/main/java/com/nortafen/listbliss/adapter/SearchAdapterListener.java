/*
 * Callback for search lists: clearing recent searches, or choosing one item.
 */
package com.nortafen.listbliss.adapter;

import com.nortafen.listbliss.util.SearchItem;

public interface SearchAdapterListener {

	void onClearRecentSearches();
	void onSearchItemSelected(SearchItem searchItem);

}
