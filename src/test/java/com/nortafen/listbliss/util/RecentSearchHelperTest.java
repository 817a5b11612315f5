/*
 * Checks the recent-search list kept in SharedPreferences. Searches are added through
 * addRecentSearch, read back newest first through getRecentSearchTexts and emptied by
 * clearRecentSearches, with at most five kept and no text twice.
 */
package com.nortafen.listbliss.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home search keeps the five newest searches, newest first, a repeated search moved up. */
@RunWith(RobolectricTestRunner.class)
public class RecentSearchHelperTest {

	@Test
	public void keepsFiveNewestFirstAndMovesARepeatUp() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("search", Context.MODE_PRIVATE);
		// Six adds go into a list that keeps five, so milk, the oldest, drops out, leaving salt,
		// rice, tea, eggs, bread.
		for (String s : new String[] {"milk", "bread", "eggs", "tea", "rice", "salt"}) {
			RecentSearchHelper.Companion.addRecentSearch(prefs, s);
			// The pause puts each add at a later clock time than the one before it.
			Thread.sleep(3);
		}
		assertEquals(Arrays.asList("salt", "rice", "tea", "eggs", "bread"), RecentSearchHelper.Companion.getRecentSearchTexts(prefs));

		// Adding tea again moves it to the front rather than storing a second copy, so the size
		// stays five.
		RecentSearchHelper.Companion.addRecentSearch(prefs, "tea");
		assertEquals(Arrays.asList("tea", "salt", "rice", "eggs", "bread"), RecentSearchHelper.Companion.getRecentSearchTexts(prefs));

		RecentSearchHelper.Companion.clearRecentSearches(prefs);
		assertEquals(0, RecentSearchHelper.Companion.getRecentSearchTexts(prefs).size());
	}

	@Test
	public void aSearchWithASemicolonIsShownWholeAndARepeatMovesIt() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("search", Context.MODE_PRIVATE);
		RecentSearchHelper.Companion.addRecentSearch(prefs, "salt;pepper");
		Thread.sleep(3);
		// A single entry after two equal adds shows the text is neither split at the semicolon nor
		// stored twice.
		RecentSearchHelper.Companion.addRecentSearch(prefs, "salt;pepper");
		assertEquals(Arrays.asList("salt;pepper"), RecentSearchHelper.Companion.getRecentSearchTexts(prefs));
	}
}
