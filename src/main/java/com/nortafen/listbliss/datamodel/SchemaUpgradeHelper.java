/*
 * Brings older databases up to the current schema: each add method runs ALTER TABLE ADD COLUMN for
 * one column, and each has method checks whether that column exists by querying it and treating an
 * SQLException as absence. Callers should check first, since SQLite rejects adding a column that
 * already exists.
 */
package com.nortafen.listbliss.datamodel;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

//This class is used for database schema upgrades.
public class SchemaUpgradeHelper {

	public static void addDirtyFlagToLblist(SQLiteDatabase db) {
		// SQLite adds a NOT NULL column only with a non-null default, so the default 0 is required
		// here and existing rows get 0.
		db.execSQL("alter table lblist add column 'DIRTY_FLAG' INTEGER NOT NULL default 0;");
	}

	public static void addDirtyFlagToListItem(SQLiteDatabase db) {
		db.execSQL("alter table list_item add column 'DIRTY_FLAG' INTEGER NOT NULL default 0;");
	}
	
	public static void addClientLastSyncDtimeToSettings(SQLiteDatabase db) {
		// Unlike the dirty flags this column stays nullable, but existing rows still start at 0.
		db.execSQL("alter table settings add column 'CLIENT_LAST_SYNC_DTIME' INTEGER default 0;");
	}
	public static void addRevisionNumberToSettings(SQLiteDatabase db) {
		db.execSQL("alter table settings add column 'REVISION_NUMBER' LONG default 0;");
	}
	
	public static void addSuggestedSearchInsertOffsetToSettings(SQLiteDatabase db) {
		db.execSQL("alter table settings add column 'SUGGESTED_SEARCH_INSERT_OFFSET' INTEGER default 0;");
	}

	/**
	 * The value in the WHERE clause does not matter; the query fails only when the column name
	 * cannot be resolved, and the cursor is closed at once since only success or failure is used.
	 */
	public static boolean hasDirtyFlagInLblist(SQLiteDatabase db) {
		try {
			db.rawQuery("select count(1) from lblist where dirty_flag=0", null).close();
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	public static boolean hasDirtyFlagInListItem(SQLiteDatabase db) {
		try {
			db.rawQuery("select count(1) from list_item where dirty_flag=0", null).close();
			return true;
		} catch (SQLException e) {
			return false;
		}
	}
	
	public static boolean hasClientLastSyncDtimeInSettings(SQLiteDatabase db) {
		try {
			db.rawQuery("select count(1) from settings where client_last_sync_dtime=0", null).close();
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	public static boolean hasRevisionNumberInSettings(SQLiteDatabase db) {
		try {
			db.rawQuery("select count(1) from settings where REVISION_NUMBER=0", null).close();
			return true;
		} catch (SQLException e) {
			return false;
		}
	}
	
	public static boolean hasSuggestedSearchInsertOffsetInSettings(SQLiteDatabase db) {
		try {
			db.rawQuery("select count(1) from settings where SUGGESTED_SEARCH_INSERT_OFFSET=0", null).close();
			return true;
		} catch (SQLException e) {
			return false;
		}
	}
}
