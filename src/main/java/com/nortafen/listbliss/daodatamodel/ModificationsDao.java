/*
 * Persists Modifications entities through greenDAO's AbstractDao. createTable and dropTable manage
 * the schema, bindValues copies an entity into an insert or update statement, and the two
 * readEntity methods rebuild one from a cursor row. A Properties ordinal n is cursor offset n and
 * bind index n + 1, so a new or moved column must change all three together with the CREATE TABLE
 * list.
 */
package com.nortafen.listbliss.daodatamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps Modifications entities to the MODIFICATIONS table: one row per changed property that the next sync sends.
 */
public class ModificationsDao extends AbstractDao {

    public static final String TABLENAME = "MODIFICATIONS";

    /**
     * Ordinal 0 is the primary key on _id, and each ordinal is also the offset readEntity adds to
     * its start column.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Entity_name = new Property(1, String.class, "entityName", false, "ENTITY_NAME");
        public final static Property Key = new Property(2, String.class, "key", false, "KEY");
        public final static Property Uuid = new Property(3, String.class, "uuid", false, "UUID");
        public final static Property Is_next_batch = new Property(4, Boolean.class, "isNextBatch", false, "IS_NEXT_BATCH");
    }

    public ModificationsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space keeps the SQL well formed: true gives CREATE TABLE IF NOT EXISTS
        // 'MODIFICATIONS' (...), so a second call does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'MODIFICATIONS' (" +
                "'_id' INTEGER PRIMARY KEY,"+
                "'ENTITY_NAME' TEXT,"+
                "'KEY' TEXT,"+
                "'UUID' TEXT,"+
                "'IS_NEXT_BATCH' INTEGER );");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MODIFICATIONS'");
    }

    /**
     * clearBindings runs first, so a null field leaves its parameter NULL instead of a value bound
     * earlier on the same statement. A null id lets SQLite's INTEGER PRIMARY KEY assign the row
     * id.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Object object) {
        Modifications entity = (Modifications) object;
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String entityName = entity.getEntityName();
        if (entityName != null) {
            stmt.bindString(2, entityName);
        }
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(3, key);
        }
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(4, uuid);
        }
        Boolean isNextBatch = entity.getIsNextBatch();
        if (isNextBatch != null) {
            stmt.bindLong(5, isNextBatch ? 1L : 0L);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Modifications readEntity(Cursor cursor, int offset) {
        Modifications entity = new Modifications();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Object object, int offset) {
        Modifications entity = (Modifications) object;
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEntityName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUuid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Any nonzero value reads as true: 1 gives true, 0 gives false and NULL gives null.
        entity.setIsNextBatch(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
    }

    /**
     * Sets the entity's id to the row id SQLite assigned and returns the same value as the key.
     */
    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        ((Modifications) entity).setId(rowId);
        return rowId;
    }

    @Override
    protected Object getKey(Object entity) {
        return entity != null ? ((Modifications) entity).getId() : null;
    }

    /**
     * Returning true lets AbstractDao hand a new row id back through updateKeyAfterInsert.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
