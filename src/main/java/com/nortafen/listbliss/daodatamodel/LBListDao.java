/*
 * Maps LBList entities to and from the LBLIST SQLite table through greenDAO's AbstractDao.
 * bindValues writes an entity into a prepared statement by 1-based index, and the two readEntity
 * overloads read it back from a cursor starting at offset i. For that to work, the column order in
 * createTable, the bind indices, the cursor offsets and the Properties ordinals must all agree.
 * After an insert, the generated rowid is copied into the entity, and attached entities receive
 * the DaoSession. The Object-typed overrides only cast and delegate.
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
 * The base type is raw AbstractDao, so base-class calls arrive through the Object-typed overrides,
 * which cast to LBList; any other entity type throws ClassCastException.
 */
public class LBListDao extends AbstractDao {

    public static final String TABLENAME = "LBLIST";
    /**
     * Kept so that attachEntity can hand this session to each attached LBList.
     */
    private DaoSession daoSession;

    /**
     * Bind index k is createTable column k, one past the Properties ordinal and the readEntity
     * offset; placement, for example, is ordinal 7, offset i+7 and bind index 8.
     */
    protected void bindValues(SQLiteStatement statement, LBList lbList) {
        // Bindings persist on a reused statement, so clearing first makes each skipped null field
        // bind as SQL NULL rather than the previous entity's value.
        statement.clearBindings();
        Long id = lbList.getId();
        if (id != null) {
            statement.bindLong(1, id.longValue());
        }
        Date createDtime = lbList.getCreateDtime();
        if (createDtime != null) {
            // Dates are stored as epoch milliseconds and rebuilt with new Date(long) on read.
            statement.bindLong(2, createDtime.getTime());
        }
        Date modDtime = lbList.getModDtime();
        if (modDtime != null) {
            statement.bindLong(3, modDtime.getTime());
        }
        String name = lbList.getName();
        if (name != null) {
            statement.bindString(4, name);
        }
        String playerUuid = lbList.getPlayerUuid();
        if (playerUuid != null) {
            statement.bindString(5, playerUuid);
        }
        String type = lbList.getType();
        if (type != null) {
            statement.bindString(6, type);
        }
        String uuid = lbList.getUuid();
        if (uuid != null) {
            statement.bindString(7, uuid);
        }
        Float placement = lbList.getPlacement();
        if (placement != null) {
            // The float is widened to double for the REAL column and narrowed back by getFloat on
            // read.
            statement.bindDouble(8, (double) placement.floatValue());
        }
        Integer status = lbList.getStatus();
        if (status != null) {
            statement.bindLong(9, (long) status.intValue());
        }
        Integer tier = lbList.getTier();
        if (tier != null) {
            statement.bindLong(10, (long) tier.intValue());
        }
        // The last two columns are NOT NULL and backed by primitives, so they are always bound;
        // true is stored as 1 and false as 0.
        statement.bindLong(11, lbList.getDefaultCatId());
        statement.bindLong(12, lbList.isArchived() ? 1 : 0);
    }

    /**
     * Each Property gives the ordinal, Java type, property name, a primary-key flag and the column
     * name; only Id is the key, and it maps to _id.
     */
    public static class Properties {
        public static final Property Create_dtime = new Property(1, Date.class, "create_dtime", false, "CREATE_DTIME");
        public static final Property DefaultCatId = new Property(10, Long.TYPE, "defaultCatId", false, "DEFAULT_CAT_ID");
        public static final Property Dirty_flag = new Property(11, Boolean.TYPE, "dirty_flag", false, "DIRTY_FLAG");
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Mod_dtime = new Property(2, Date.class, "mod_dtime", false, "MOD_DTIME");
        public static final Property Name = new Property(3, String.class, "name", false, "NAME");
        public static final Property Player_uuid = new Property(4, String.class, "player_uuid", false, "PLAYER_UUID");
        public static final Property Placement = new Property(7, Float.class, "placement", false, "PLACEMENT");
        public static final Property Status = new Property(8, Integer.class, "status", false, "STATUS");
        public static final Property Tier = new Property(9, Integer.class, "tier", false, "TIER");
        public static final Property Type = new Property(5, String.class, "type", false, "TYPE");
        public static final Property Uuid = new Property(6, String.class, "uuid", false, "UUID");
    }

    public LBListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * This column order fixes the bind indices and cursor offsets used above and below;
     * ifNotExists makes the call harmless when the table already exists.
     */
    public static void createTable(SQLiteDatabase database, boolean ifNotExists) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(ifNotExists ? "IF NOT EXISTS " : "");
        sb.append("'LBLIST' (");
        sb.append("'_id' INTEGER PRIMARY KEY ,");
        sb.append("'CREATE_DTIME' INTEGER,");
        sb.append("'MOD_DTIME' INTEGER,");
        sb.append("'NAME' TEXT,");
        sb.append("'PLAYER_UUID' TEXT,");
        sb.append("'TYPE' TEXT,");
        sb.append("'UUID' TEXT,");
        sb.append("'PLACEMENT' REAL,");
        sb.append("'STATUS' INTEGER,");
        sb.append("'TIER' INTEGER,");
        sb.append("'DEFAULT_CAT_ID' INTEGER NOT NULL ,");
        sb.append("'DIRTY_FLAG' INTEGER NOT NULL );");
        database.execSQL(sb.toString());
    }

    /**
     * Builds a new entity from the row at offset i; nullable columns become null, and the two NOT
     * NULL columns are read directly, the last one as true for any nonzero value.
     */
    @Override
    protected LBList readEntity(Cursor cursor, int i) {
        return new LBList(cursor.isNull(i) ? null : Long.valueOf(cursor.getLong(i)), cursor.isNull(i + 1) ? null : new Date(cursor.getLong(i + 1)), cursor.isNull(i + 2) ? null : new Date(cursor.getLong(i + 2)), cursor.isNull(i + 3) ? null : cursor.getString(i + 3), cursor.isNull(i + 4) ? null : cursor.getString(i + 4), cursor.isNull(i + 5) ? null : cursor.getString(i + 5), cursor.isNull(i + 6) ? null : cursor.getString(i + 6), cursor.isNull(i + 7) ? null : Float.valueOf(cursor.getFloat(i + 7)), cursor.isNull(i + 8) ? null : Integer.valueOf(cursor.getInt(i + 8)), cursor.isNull(i + 9) ? null : Integer.valueOf(cursor.getInt(i + 9)), cursor.getLong(i + 10), cursor.getShort(i + 11) != 0);
    }

    /**
     * Overwrites every field of an existing entity from the same offsets, i through i+11, instead
     * of allocating a new one.
     */
    @Override
    protected void readEntity(Cursor cursor, Object entity, int i) {
        LBList lbList = (LBList) entity;
        lbList.setId(cursor.isNull(i) ? null : cursor.getLong(i));
        lbList.setCreateDtime(cursor.isNull(i + 1) ? null : new Date(cursor.getLong(i + 1)));
        lbList.setModDtime(cursor.isNull(i + 2) ? null : new Date(cursor.getLong(i + 2)));
        lbList.setName(cursor.isNull(i + 3) ? null : cursor.getString(i + 3));
        lbList.setDescription(cursor.isNull(i + 4) ? null : cursor.getString(i + 4));
        lbList.setIconKey(cursor.isNull(i + 5) ? null : cursor.getString(i + 5));
        lbList.setShareCode(cursor.isNull(i + 6) ? null : cursor.getString(i + 6));
        lbList.setWeight(cursor.isNull(i + 7) ? null : cursor.getFloat(i + 7));
        lbList.setSortIndex(cursor.isNull(i + 8) ? null : cursor.getInt(i + 8));
        lbList.setColorIndex(cursor.isNull(i + 9) ? null : cursor.getInt(i + 9));
        lbList.setDefaultCatId(cursor.getLong(i + 10));
        lbList.setArchived(cursor.getShort(i + 11) != 0);
    }

    /**
     * Without ifExists, dropping a missing table makes execSQL throw.
     */
    public static void dropTable(SQLiteDatabase database, boolean ifExists) {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE ");
        sb.append(ifExists ? "IF EXISTS " : "");
        sb.append("'LBLIST'");
        database.execSQL(sb.toString());
    }

    /**
     * A NULL _id yields null rather than 0.
     */
    @Override
    protected Long readKey(Cursor cursor, int i) {
        return cursor.isNull(i) ? null : Long.valueOf(cursor.getLong(i));
    }

    /**
     * Returns null for a null entity and for one whose id is unset.
     */
    public Long getKey(LBList lbList) {
        if (lbList != null) {
            return lbList.getId();
        }
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Stores the rowid SQLite generated, so the entity can later be updated or deleted by key.
     */
    protected Long updateKeyAfterInsert(LBList lbList, long rowId) {
        lbList.setId(rowId);
        return Long.valueOf(rowId);
    }

    /**
     * The base class registers the entity first; then the entity is given this DAO's session.
     */
    protected void attachEntity(LBList lbList) {
        super.attachEntity(lbList);
        lbList.attach(this.daoSession);
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return updateKeyAfterInsert((LBList) entity, rowId);
    }

    @Override
    protected void attachEntity(Object entity) {
        attachEntity((LBList) entity);
    }

    @Override
    protected void bindValues(SQLiteStatement statement, Object entity) {
        bindValues(statement, (LBList) entity);
    }

    @Override
    protected Object getKey(Object entity) {
        return getKey((LBList) entity);
    }
}
