package com.nortafen.listbliss.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.nortafen.listbliss.app.ListBliss;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An app event reaches the served Mixpanel client with its name and values, and later events carry the device's state. */
@RunWith(RobolectricTestRunner.class)
public class MixPanelServiceTest {

	@Test
	public void creatingAListIsTrackedWithItsNameAndTypeAndLaterEventsCarryThePermissions() throws Exception {
		ListBliss app = ListBliss.getLBApplication();
		// offline, as on a machine without the analytics services: Mixpanel keeps its events queued
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

		app.getDataManager().createList("Weekly", "grocery");
		JSONObject added = MixpanelEvents.await(app, "list_added");
		assertNotNull(added);
		assertEquals("Weekly", added.getString("list_name"));
		assertEquals("grocery", added.getString("list_type"));

		// the first event's task refreshes the super properties for the events after it
		app.getMixPanelService().track(app, MixPanelEvent.Companion.screenViewed("settings"));
		JSONObject viewed = MixpanelEvents.await(app, "screen_viewed");
		assertNotNull(viewed);
		assertEquals("settings", viewed.getString("screen_name"));
		assertEquals("disabled", viewed.getString("camera_permission"));
		assertEquals(false, viewed.getBoolean("is_logged_in"));
	}
}
