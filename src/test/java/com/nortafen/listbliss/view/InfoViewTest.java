package com.nortafen.listbliss.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import shopping.list.grocery.recipes.coupons.R;

/** The info dialog shows the buttons its count names, and each tells which one closed it. */
@RunWith(RobolectricTestRunner.class)
public class InfoViewTest {

	@Test
	public void twoButtonsShowAndEachCallsBackWithItsTypeAndCloses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<InfoViewClose.ButtonType> pressed = new ArrayList<>();
		// nothing in the app shows the dialog, so nothing sets its fields: the test does
		InfoView dialog = new InfoView(activity);
		ReflectionHelpers.setField(dialog, "numberOfButtons", InfoView.NumberOfButtons.TWO);
		ReflectionHelpers.setField(dialog, "closeListener", (InfoViewClose) pressed::add);
		dialog.show();
		assertEquals(View.GONE, dialog.findViewById(R.id.centerButton).getVisibility());

		dialog.findViewById(R.id.rightButton).performClick();
		assertFalse(dialog.isShowing());
		dialog.show();
		dialog.findViewById(R.id.leftButton).performClick();
		assertEquals("[RIGHT, LEFT]", pressed.toString());
	}
}
