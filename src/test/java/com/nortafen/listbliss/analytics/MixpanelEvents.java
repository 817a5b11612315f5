package com.nortafen.listbliss.analytics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

import java.io.File;

/** The events the served Mixpanel client has queued (offline, it keeps them in its database). */
public class MixpanelEvents {

	/** The properties of the first queued event of that name; null when none comes within 20 s. */
	public static JSONObject await(Context context, String name) throws Exception {
		File file = context.getDatabasePath("mixpanel");
		for (int i = 0; i < 200; i++) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			if (file.exists()) {
				SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
				try (Cursor cursor = db.rawQuery("SELECT data FROM events", null)) {
					while (cursor.moveToNext()) {
						JSONObject event = new JSONObject(cursor.getString(0));
						if (name.equals(event.optString("event"))) return event.getJSONObject("properties");
					}
				} catch (android.database.sqlite.SQLiteException noTableYet) {
					// the client creates its tables with its first event
				} finally {
					db.close();
				}
			}
			// the Airship stand-in hands its callbacks over on the main thread
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		return null;
	}
}
