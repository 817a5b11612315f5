/*
 * Builds the raffle view from an attribute set and checks that its two text fields show the
 * strings those attributes reference.
 */
package com.nortafen.listbliss.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopping.list.grocery.recipes.coupons.R;

/** The raffle view shows the number and the description its attributes name. */
@RunWith(RobolectricTestRunner.class)
public class RaffleNumbersViewTest {

	@Test
	public void showsItsNumberAndDescription() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Both attributes are resource references that the view's constructor resolves; the
		// number's reference is expected to read "0".
		AttributeSet attributes = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.raffleDescription, "@string/app_name")
				.addAttribute(R.attr.raffleNumber, "@string/zero")
				.build();
		RaffleNumbersView view = new RaffleNumbersView(activity, attributes);

		assertEquals("0", view.numberText.getText().toString());
		// The expected text comes from the same resource, so it follows the app's strings.
		assertEquals(activity.getString(R.string.app_name), view.infoText.getText().toString());
	}
}
