/*
 * Builds TutorialActivity and checks that LBUtil reports the tutorial as due. It clicks next,
 * previous and skip while reading the ViewPager's current page. Skip lands on page 6 without
 * finishing. Next from there finishes the activity, after which LBUtil no longer reports the
 * tutorial as due.
 */
package com.nortafen.listbliss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.nortafen.listbliss.util.LBUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopping.list.grocery.recipes.coupons.R;

/** The tutorial pages forward and back, skip goes to its last page, and leaving it marks it shown. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

	@Test
	public void pagesForwardAndBackAndSkipMarksItShown() {
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		ViewPager pager = tutorial.findViewById(R.id.tutorial);
		// Checked before any click: the new application has not marked the tutorial shown.
		assertTrue(LBUtil.shouldShowTutorial(tutorial));

		tutorial.findViewById(R.id.nextPage).performClick();
		assertEquals(1, pager.getCurrentItem());
		tutorial.findViewById(R.id.previousPage).performClick();
		assertEquals(0, pager.getCurrentItem());

		tutorial.findViewById(R.id.skipTutorial).performClick();
		// Skip only moves the pager; it is the next click on this page that ends the activity.
		assertEquals(6, pager.getCurrentItem());
		assertFalse(tutorial.isFinishing());
		tutorial.findViewById(R.id.nextPage).performClick();
		assertTrue(tutorial.isFinishing());
		assertFalse(LBUtil.shouldShowTutorial(tutorial));
	}
}
