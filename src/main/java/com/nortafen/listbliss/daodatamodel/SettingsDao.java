/*
 * Maps each Settings object to one row of the SETTINGS table through greenDAO: createTable and
 * dropTable manage the table, bindValues writes an entity's twenty fields into an insert or update
 * statement, and the two readEntity methods rebuild those fields from a cursor row. All of them
 * rely on one fixed column order: a Properties entry's ordinal is its column position in
 * createTable and its cursor offset in readEntity, and its statement bind index is that ordinal
 * plus one. Dates are stored as epoch milliseconds in INTEGER columns, and every field may be null
 * in both directions. After an insert, updateKeyAfterInsert copies the row id SQLite chose back
 * into the entity.
 */
package com.nortafen.listbliss.daodatamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/**
 * Extends AbstractDao without type arguments, so the overrides called by the framework take Object
 * and cast to Settings before delegating to the typed methods; handing them any other object
 * throws ClassCastException.
 */
public class SettingsDao extends AbstractDao {

    /**
     * SchemaUpgradeHelper alters this same table under the lowercase name settings, which works
     * because SQLite table names are case-insensitive.
     */
    public static final String TABLENAME = "SETTINGS";

    /**
     *
     * Properties of entity Settings.
     *
     */
    public static class Properties {
        /**
         * The first Property argument is the ordinal, used as cursor offset and as bind index
         * minus one, and the last is the SQL column name; only the id property is flagged as
         * primary key, and it maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Date properties are stored as INTEGER milliseconds since the epoch, so a Date 1500 ms
         * after the epoch is written as 1500 and read back as the same Date.
         */
        public final static Property Last_sync_dtime = new Property(1, Date.class, "last_sync_dtime", false, "LAST_SYNC_DTIME");
        public final static Property Client_last_sync_dtime = new Property(2, Date.class, "client_last_sync_dtime", false, "CLIENT_LAST_SYNC_DTIME");
        public final static Property Mod_dtime = new Property(3, Date.class, "mod_dtime", false, "MOD_DTIME");
        public final static Property Currency = new Property(4, String.class, "currency", false, "CURRENCY");
        public final static Property Device_hash = new Property(5, String.class, "device_hash", false, "DEVICE_HASH");
        public final static Property Last_grocery_list_viewed = new Property(6, String.class, "last_grocery_list_viewed", false, "LAST_GROCERY_LIST_VIEWED");
        public final static Property Last_pantry_list_viewed = new Property(7, String.class, "last_pantry_list_viewed", false, "LAST_PANTRY_LIST_VIEWED");
        public final static Property Push_token = new Property(8, String.class, "push_token", false, "PUSH_TOKEN");
        public final static Property Saved_share_token = new Property(9, String.class, "saved_share_token", false, "SAVED_SHARE_TOKEN");
        public final static Property Revision_number = new Property(10, Long.class, "revision_number", false, "REVISION_NUMBER");
        /**
         * A Float in Java but a REAL column: it is widened to double when bound and read back with
         * getFloat.
         */
        public final static Property Sales_tax = new Property(11, Float.class, "sales_tax", false, "SALES_TAX");
        public final static Property Session_uuid = new Property(12, String.class, "session_uuid", false, "SESSION_UUID");
        public final static Property Ad_init_wait = new Property(13, Integer.class, "ad_init_wait", false, "AD_INIT_WAIT");
        public final static Property Flags = new Property(14, Integer.class, "flags", false, "FLAGS");
        public final static Property Initialize_count = new Property(15, Integer.class, "initialize_count", false, "INITIALIZE_COUNT");
        public final static Property Max_list_count = new Property(16, Integer.class, "max_list_count", false, "MAX_LIST_COUNT");
        public final static Property Max_share_count = new Property(17, Integer.class, "max_share_count", false, "MAX_SHARE_COUNT");
        public final static Property Sync_rate = new Property(18, Integer.class, "sync_rate", false, "SYNC_RATE");
        public final static Property Suggested_search_insert_offset = new Property(19, Integer.class, "suggested_search_insert_offset", false, "SUGGESTED_SEARCH_INSERT_OFFSET");
    }

    /**
     * Adds no state of its own; both arguments go straight to the AbstractDao constructor.
     */
    public SettingsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // when the table is already there; with false an existing table makes execSQL throw an
        // SQLException.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is declared INTEGER PRIMARY KEY, which SQLite uses as the row id. The column order
        // here must match the Properties ordinals, the bind indices and the cursor offsets below,
        // or values land in the wrong fields.
        db.execSQL("CREATE TABLE " + constraint + "'SETTINGS' ("+
                "'_id' INTEGER PRIMARY KEY ,"+// 0: id
                "'LAST_SYNC_DTIME' INTEGER,"+// 1: last_sync_dtime
                "'CLIENT_LAST_SYNC_DTIME' INTEGER,"+// 2: client_last_sync_dtime
                "'MOD_DTIME' INTEGER,"+// 3: mod_dtime
                "'CURRENCY' TEXT,"+// 4: currency
                "'DEVICE_HASH' TEXT,"+// 5: device_hash
                "'LAST_GROCERY_LIST_VIEWED' TEXT,"+// 6: last_grocery_list_viewed
                "'LAST_PANTRY_LIST_VIEWED' TEXT,"+// 7: last_pantry_list_viewed
                "'PUSH_TOKEN' TEXT,"+// 8: push_token
                "'SAVED_SHARE_TOKEN' TEXT,"+// 9: saved_share_token
                "'REVISION_NUMBER' INTEGER,"+// 10: revision_number
                "'SALES_TAX' REAL,"+// 11: sales_tax
                "'SESSION_UUID' TEXT,"+// 12: session_uuid
                "'AD_INIT_WAIT' INTEGER,"+// 13: ad_init_wait
                "'FLAGS' INTEGER,"+// 14: flags
                "'INITIALIZE_COUNT' INTEGER,"+// 15: initialize_count
                "'MAX_LIST_COUNT' INTEGER,"+// 16: max_list_count
                "'MAX_SHARE_COUNT' INTEGER,"+// 17: max_share_count
                "'SYNC_RATE' INTEGER,"+// 18: sync_rate
                "'SUGGESTED_SEARCH_INSERT_OFFSET' INTEGER);");// 19: suggested_search_insert_offset
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // IF EXISTS turns dropping a missing table into a no-op instead of an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SETTINGS'";
        db.execSQL(sql);
    }

    /**
     * Binds each non-null field at index ordinal + 1, because SQLiteStatement parameters start at
     * 1; currency, ordinal 4, is bound at index 5. Null fields are skipped and stay NULL only
     * because of the clearBindings call first.
     */
    protected void bindValues(SQLiteStatement stmt, Settings entity) {
        // A statement may be reused for many entities, so without clearing, a field that is null
        // here would still carry the previous entity's bound value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, which for an INTEGER PRIMARY KEY column lets SQLite
        // pick the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Date last_sync_dtime = entity.getLast_sync_dtime();
        if (last_sync_dtime != null) {
            // getTime yields epoch milliseconds, the same value readEntity turns back into a Date.
            stmt.bindLong(2, last_sync_dtime.getTime());
        }
 
        Date client_last_sync_dtime = entity.getClient_last_sync_dtime();
        if (client_last_sync_dtime != null) {
            stmt.bindLong(3, client_last_sync_dtime.getTime());
        }
 
        Date mod_dtime = entity.getMod_dtime();
        if (mod_dtime != null) {
            stmt.bindLong(4, mod_dtime.getTime());
        }
 
        String currency = entity.getCurrency();
        if (currency != null) {
            stmt.bindString(5, currency);
        }
 
        String device_hash = entity.getDevice_hash();
        if (device_hash != null) {
            stmt.bindString(6, device_hash);
        }
 
        String last_grocery_list_viewed = entity.getLast_grocery_list_viewed();
        if (last_grocery_list_viewed != null) {
            stmt.bindString(7, last_grocery_list_viewed);
        }
 
        String last_pantry_list_viewed = entity.getLast_pantry_list_viewed();
        if (last_pantry_list_viewed != null) {
            stmt.bindString(8, last_pantry_list_viewed);
        }
 
        String push_token = entity.getPush_token();
        if (push_token != null) {
            stmt.bindString(9, push_token);
        }
 
        String saved_share_token = entity.getSaved_share_token();
        if (saved_share_token != null) {
            stmt.bindString(10, saved_share_token);
        }
 
        Long revision_number = entity.getRevision_number();
        if (revision_number != null) {
            stmt.bindLong(11, revision_number);
        }
 
        Float sales_tax = entity.getSales_tax();
        if (sales_tax != null) {
            // The Float is widened to double because SQLiteStatement binds floating values only as
            // double.
            stmt.bindDouble(12, sales_tax);
        }
 
        String session_uuid = entity.getSession_uuid();
        if (session_uuid != null) {
            stmt.bindString(13, session_uuid);
        }
 
        Integer ad_init_wait = entity.getAd_init_wait();
        if (ad_init_wait != null) {
            // Integer fields are widened to long, since SQLiteStatement binds whole numbers only
            // as long.
            stmt.bindLong(14, ad_init_wait);
        }
 
        Integer flags = entity.getFlags();
        if (flags != null) {
            stmt.bindLong(15, flags);
        }
 
        Integer initialize_count = entity.getInitialize_count();
        if (initialize_count != null) {
            stmt.bindLong(16, initialize_count);
        }
 
        Integer max_list_count = entity.getMax_list_count();
        if (max_list_count != null) {
            stmt.bindLong(17, max_list_count);
        }
 
        Integer max_share_count = entity.getMax_share_count();
        if (max_share_count != null) {
            stmt.bindLong(18, max_share_count);
        }
 
        Integer sync_rate = entity.getSync_rate();
        if (sync_rate != null) {
            stmt.bindLong(19, sync_rate);
        }
 
        Integer suggested_search_insert_offset = entity.getSuggested_search_insert_offset();
        if (suggested_search_insert_offset != null) {
            stmt.bindLong(20, suggested_search_insert_offset);
        }
    }

    /**
     * Framework entry point; the cast throws ClassCastException for anything but a Settings.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (Settings) entity);
    }

    /**
     * rowId is the id SQLite reported for the insert; storing it in the entity makes getEntityKey
     * return the new key from then on.
     */
    protected Long updateKeyAfterInsert(Settings entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return updateKeyAfterInsert((Settings) entity, rowId);
    }
    
    /**
     * Returns null both for a null entity and for one that has not been inserted and still has a
     * null id.
     */
    public Long getEntityKey(Settings entity) {
        if (entity != null) {
            return entity.getId();
        }
        return null;
    }

    @Override
    protected Object getKey(Object entity) {
        return getEntityKey((Settings) entity);
    }

    /**
     * Builds a new Settings from columns starting at offset, reading column offset + ordinal for
     * each property; with offset 3, currency comes from column 7. The isNull check on every column
     * turns SQL NULL into a null field rather than whatever getLong or getString would return, and
     * the constructor arguments are positional, so they must stay in Properties order.
     */
    @Override
    protected Settings readEntity(Cursor cursor, int offset) {
        Settings entity = new Settings( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)), // last_sync_dtime
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // client_last_sync_dtime
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // mod_dtime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // currency
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // device_hash
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // last_grocery_list_viewed
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // last_pantry_list_viewed
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // push_token
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // saved_share_token
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // revision_number
            cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11), // sales_tax
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // session_uuid
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // ad_init_wait
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // flags
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // initialize_count
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // max_list_count
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // max_share_count
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // sync_rate
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19) // suggested_search_insert_offset
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing Settings in place from the same column layout,
     * including the id; a NULL column sets the field to null rather than leaving its old value.
     */
    @Override
    protected void readEntity(Cursor cursor, Object entity, int offset) {
        Settings settings = (Settings) entity;
        settings.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        settings.setLast_sync_dtime(cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)));
        settings.setClient_last_sync_dtime(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        settings.setMod_dtime(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        settings.setCurrency(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        settings.setDevice_hash(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        settings.setLast_grocery_list_viewed(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        settings.setLast_pantry_list_viewed(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        settings.setPush_token(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        settings.setSaved_share_token(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        settings.setRevision_number(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        settings.setSales_tax(cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11));
        settings.setSession_uuid(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        settings.setAd_init_wait(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        settings.setFlags(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        settings.setInitialize_count(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        settings.setMax_list_count(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        settings.setMax_share_count(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        settings.setSync_rate(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        settings.setSuggested_search_insert_offset(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
    }

    /**
     * Reads only the key column, the first in this table's layout, returning null when it is NULL.
     */
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
