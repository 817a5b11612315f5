/*
 * Maps ListItem entities to and from the LIST_ITEM table through greenDAO. bindValues writes 24
 * columns by 1-based index, readEntity reads them back from offset i, and createTable fixes the
 * order both depend on. Two finders return all items with a given list id or category id. Each
 * keeps one built Query in a field that later calls re-parameterize rather than rebuild. Attached
 * entities receive the session, which lets ListItem resolve its list and category lazily, and the
 * Object-typed overrides only cast and delegate.
 */
package com.nortafen.listbliss.daodatamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;
import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

/**
 * The base type is raw AbstractDao, so base-class calls go through the Object overrides at the
 * end, which cast to ListItem.
 */
public class ListItemDao extends AbstractDao {


    public static final String TABLENAME = "LIST_ITEM";
    /**
     * Built on the first findByCategoryId call and reused afterwards; access is guarded by the
     * synchronized finder.
     */
    private Query categoryIdQuery;
    /**
     * Same lifecycle as categoryIdQuery, but for findByListId.
     */
    private Query listIdQuery;
    /**
     * Handed to every item in attachEntity.
     */
    private DaoSession daoSession;

    /**
     * Bind index k is createTable column k, one past the Properties ordinal and the readEntity
     * offset; cost, for example, is ordinal 5, offset i+5 and bind index 6.
     */
    protected void bindValues(SQLiteStatement statement, ListItem listItem) {
        // Clears the previous item's values, so each skipped null field binds as SQL NULL.
        statement.clearBindings();
        Long id = listItem.getId();
        if (id != null) {
            statement.bindLong(1, id.longValue());
        }
        String name = listItem.getName();
        if (name != null) {
            statement.bindString(2, name);
        }
        String uuid = listItem.getUuid();
        if (uuid != null) {
            statement.bindString(3, uuid);
        }
        String listUuid = listItem.getListUuid();
        if (listUuid != null) {
            statement.bindString(4, listUuid);
        }
        String desc = listItem.getDesc();
        if (desc != null) {
            statement.bindString(5, desc);
        }
        Float cost = listItem.getCost();
        if (cost != null) {
            // Float fields go into REAL columns as double and are narrowed back by getFloat on
            // read.
            statement.bindDouble(6, (double) cost.floatValue());
        }
        Float avgRating = listItem.getAvgRating();
        if (avgRating != null) {
            statement.bindDouble(7, (double) avgRating.floatValue());
        }
        Date createDtime = listItem.getCreateDtime();
        if (createDtime != null) {
            // Dates are stored as epoch milliseconds.
            statement.bindLong(8, createDtime.getTime());
        }
        String image = listItem.getImage();
        if (image != null) {
            statement.bindString(9, image);
        }
        Date modDtime = listItem.getModDtime();
        if (modDtime != null) {
            statement.bindLong(10, modDtime.getTime());
        }
        String notes = listItem.getNotes();
        if (notes != null) {
            statement.bindString(11, notes);
        }
        Integer numRatings = listItem.getNumRatings();
        if (numRatings != null) {
            // Integer fields are bound as long and read back through getInt.
            statement.bindLong(12, (long) numRatings.intValue());
        }
        Float placement = listItem.getPlacement();
        if (placement != null) {
            statement.bindDouble(13, (double) placement.floatValue());
        }
        String playerUuid = listItem.getPlayerUuid();
        if (playerUuid != null) {
            statement.bindString(14, playerUuid);
        }
        String popularUuid = listItem.getPopularUuid();
        if (popularUuid != null) {
            statement.bindString(15, popularUuid);
        }
        Float quantity = listItem.getQuantity();
        if (quantity != null) {
            statement.bindDouble(16, (double) quantity.floatValue());
        }
        Float rating = listItem.getRating();
        if (rating != null) {
            statement.bindDouble(17, (double) rating.floatValue());
        }
        Float remaining = listItem.getRemaining();
        if (remaining != null) {
            statement.bindDouble(18, (double) remaining.floatValue());
        }
        Integer status = listItem.getStatus();
        if (status != null) {
            statement.bindLong(19, (long) status.intValue());
        }
        String unit = listItem.getUnit();
        if (unit != null) {
            statement.bindString(20, unit);
        }
        String upc = listItem.getUpc();
        if (upc != null) {
            statement.bindString(21, upc);
        }
        // The last three columns are NOT NULL and backed by primitives, so they are bound
        // unconditionally; the flag becomes 1 or 0.
        statement.bindLong(22, listItem.getListId());
        statement.bindLong(23, listItem.getCategoryId());
        statement.bindLong(24, listItem.isDirtyFlag() ? 1 : 0);
    }

    /**
     * The ordinals are the cursor offsets from i, so Properties.ListId.eq in the finder targets
     * LIST_ID at offset 21; only Id is marked as the primary key.
     */
    public static class Properties {
        public static final Property CategoryId = new Property(22, Long.TYPE, "categoryId", false, "CATEGORY_ID");
        public static final Property Dirty_flag = new Property(23, Boolean.TYPE, "dirty_flag", false, "DIRTY_FLAG");
        public static final Property ListId = new Property(21, Long.TYPE, "ListId", false, "LIST_ID");
        public static final Property Avg_rating = new Property(6, Float.class, "avg_rating", false, "AVG_RATING");
        public static final Property Create_dtime = new Property(7, Date.class, "create_dtime", false, "CREATE_DTIME");
        public static final Property Cost = new Property(5, Float.class, "cost", false, "COST");
        public static final Property Desc = new Property(4, String.class, "desc", false, "DESC");
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Image = new Property(8, String.class, "image", false, "IMAGE");
        public static final Property List_uuid = new Property(3, String.class, "list_uuid", false, "LIST_UUID");
        public static final Property Mod_dtime = new Property(9, Date.class, "mod_dtime", false, "MOD_DTIME");
        public static final Property Name = new Property(1, String.class, "name", false, "NAME");
        public static final Property Notes = new Property(10, String.class, "notes", false, "NOTES");
        public static final Property Num_ratings = new Property(11, Integer.class, "num_ratings", false, "NUM_RATINGS");
        public static final Property Placement = new Property(12, Float.class, "placement", false, "PLACEMENT");
        public static final Property Player_uuid = new Property(13, String.class, "player_uuid", false, "PLAYER_UUID");
        public static final Property Popular_uuid = new Property(14, String.class, "popular_uuid", false, "POPULAR_UUID");
        public static final Property Quantity = new Property(15, Float.class, "quantity", false, "QUANTITY");
        public static final Property Rating = new Property(16, Float.class, "rating", false, "RATING");
        public static final Property Remaining = new Property(17, Float.class, "remaining", false, "REMAINING");
        public static final Property Status = new Property(18, Integer.class, "status", false, "STATUS");
        public static final Property Unit = new Property(19, String.class, "unit", false, "UNIT");
        public static final Property Upc = new Property(20, String.class, "upc", false, "UPC");
        public static final Property Uuid = new Property(2, String.class, "uuid", false, "UUID");
    }


    /**
     * Keeps the session for attachEntity as well as passing it to the base class.
     */
    public ListItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * This column order is the contract for the bind indices, readEntity offsets and Properties
     * ordinals; inserting a column anywhere but the end shifts all three.
     */
    public static void createTable(SQLiteDatabase database, boolean ifNotExists) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(ifNotExists ? "IF NOT EXISTS " : "");
        sb.append("'LIST_ITEM' (");
        sb.append("'_id' INTEGER PRIMARY KEY ,");
        sb.append("'NAME' TEXT,");
        sb.append("'UUID' TEXT,");
        sb.append("'LIST_UUID' TEXT,");
        sb.append("'DESC' TEXT,");
        sb.append("'COST' REAL,");
        sb.append("'AVG_RATING' REAL,");
        sb.append("'CREATE_DTIME' INTEGER,");
        sb.append("'IMAGE' TEXT,");
        sb.append("'MOD_DTIME' INTEGER,");
        sb.append("'NOTES' TEXT,");
        sb.append("'NUM_RATINGS' INTEGER,");
        sb.append("'PLACEMENT' REAL,");
        sb.append("'PLAYER_UUID' TEXT,");
        sb.append("'POPULAR_UUID' TEXT,");
        sb.append("'QUANTITY' REAL,");
        sb.append("'RATING' REAL,");
        sb.append("'REMAINING' REAL,");
        sb.append("'STATUS' INTEGER,");
        sb.append("'UNIT' TEXT,");
        sb.append("'UPC' TEXT,");
        // These NOT NULL columns match the primitive long and boolean fields, which never hold
        // null.
        sb.append("'LIST_ID' INTEGER NOT NULL ,");
        sb.append("'CATEGORY_ID' INTEGER NOT NULL ,");
        sb.append("'DIRTY_FLAG' INTEGER NOT NULL );");
        database.execSQL(sb.toString());
    }

    /**
     * With ifExists false, dropping a table that does not exist makes execSQL throw.
     */
    public static void dropTable(SQLiteDatabase database, boolean ifExists) {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE ");
        sb.append(ifExists ? "IF EXISTS " : "");
        sb.append("'LIST_ITEM'");
        database.execSQL(sb.toString());
    }

    /**
     * Base registration comes first; then the item gets the session it needs for getList and
     * getCategory.
     */
    protected void attachEntity(ListItem listItem) {
        super.attachEntity(listItem);
        listItem.attach(this.daoSession);
    }

    /**
     * Returns null for a null item and for an item whose id is still null.
     */
    public Long getKey(ListItem listItem) {
        if (listItem != null) {
            return listItem.getId();
        }
        return null;
    }

    /**
     * NULL in the key column yields null rather than 0.
     */
    @Override
    protected Long readKey(Cursor cursor, int i) {
        return cursor.isNull(i) ? null : Long.valueOf(cursor.getLong(i));
    }

    /**
     * Lets the base class run updates against this table.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Copies SQLite's generated rowid into the item, so later updates and deletes by key find its
     * row.
     */
    protected Long updateKeyAfterInsert(ListItem listItem, long rowId) {
        listItem.setId(rowId);
        return Long.valueOf(rowId);
    }

    // The query is built once and then reused with a new parameter
    public synchronized List findByListId(long listId) {
        // On the first call, the given listId is built into the new query as its only parameter,
        // so no setParameter is needed. For example, findByListId(3) builds a query for 3, and a
        // later findByListId(8) takes the else branch and sets parameter 0 to 8.
        if (this.listIdQuery == null) {
            QueryBuilder queryBuilder = queryBuilder();
            queryBuilder.where(Properties.ListId.eq(Long.valueOf(listId)));
            this.listIdQuery = queryBuilder.build();
        } else {
            // greenDAO 1.3 binds a query to the thread that built it; each thread takes its own copy.
            this.listIdQuery = this.listIdQuery.forCurrentThread();
            // Parameter 0 is the single value from the eq condition in the where clause.
            this.listIdQuery.setParameter(0, Long.valueOf(listId));
        }
        // Returns every matching item, or an empty list when none match; synchronized stops
        // another caller's setParameter from replacing this one before list runs.
        return this.listIdQuery.list();
    }

    // The query is built once and then reused with a new parameter
    public synchronized List findByCategoryId(long categoryId) {
        // Same build-once scheme as findByListId, on CATEGORY_ID.
        if (this.categoryIdQuery == null) {
            QueryBuilder queryBuilder = queryBuilder();
            queryBuilder.where(Properties.CategoryId.eq(Long.valueOf(categoryId)));
            this.categoryIdQuery = queryBuilder.build();
        } else {
            // Each calling thread gets its own copy before the parameter is changed.
            this.categoryIdQuery = this.categoryIdQuery.forCurrentThread();
            this.categoryIdQuery.setParameter(0, Long.valueOf(categoryId));
        }
        // Returns every item in the category, or an empty list when none match.
        return this.categoryIdQuery.list();
    }

    /**
     * Builds a new item from 24 columns, in table order, starting at offset i; nullable columns
     * become null, the three NOT NULL ones are read directly, and the flag is true for any nonzero
     * value.
     */
    @Override
    protected ListItem readEntity(Cursor cursor, int i) {
        return new ListItem(cursor.isNull(i) ? null : Long.valueOf(cursor.getLong(i)), cursor.isNull(i + 1) ? null : cursor.getString(i + 1), cursor.isNull(i + 2) ? null : cursor.getString(i + 2), cursor.isNull(i + 3) ? null : cursor.getString(i + 3), cursor.isNull(i + 4) ? null : cursor.getString(i + 4), cursor.isNull(i + 5) ? null : Float.valueOf(cursor.getFloat(i + 5)), cursor.isNull(i + 6) ? null : Float.valueOf(cursor.getFloat(i + 6)), cursor.isNull(i + 7) ? null : new Date(cursor.getLong(i + 7)), cursor.isNull(i + 8) ? null : cursor.getString(i + 8), cursor.isNull(i + 9) ? null : new Date(cursor.getLong(i + 9)), cursor.isNull(i + 10) ? null : cursor.getString(i + 10), cursor.isNull(i + 11) ? null : Integer.valueOf(cursor.getInt(i + 11)), cursor.isNull(i + 12) ? null : Float.valueOf(cursor.getFloat(i + 12)), cursor.isNull(i + 13) ? null : cursor.getString(i + 13), cursor.isNull(i + 14) ? null : cursor.getString(i + 14), cursor.isNull(i + 15) ? null : Float.valueOf(cursor.getFloat(i + 15)), cursor.isNull(i + 16) ? null : Float.valueOf(cursor.getFloat(i + 16)), cursor.isNull(i + 17) ? null : Float.valueOf(cursor.getFloat(i + 17)), cursor.isNull(i + 18) ? null : Integer.valueOf(cursor.getInt(i + 18)), cursor.isNull(i + 19) ? null : cursor.getString(i + 19), cursor.isNull(i + 20) ? null : cursor.getString(i + 20), cursor.getLong(i + 21), cursor.getLong(i + 22), cursor.getShort(i + 23) != 0);
    }

    /**
     * Overwrites every field of an existing item from the same offsets but leaves its cached list
     * and category alone; its getters reload them when the new ids differ from the cached keys.
     */
    @Override
    protected void readEntity(Cursor cursor, Object entity, int i) {
        ListItem listItem = (ListItem) entity;
        listItem.setId(cursor.isNull(i) ? null : cursor.getLong(i));
        listItem.setName(cursor.isNull(i + 1) ? null : cursor.getString(i + 1));
        listItem.setUuid(cursor.isNull(i + 2) ? null : cursor.getString(i + 2));
        listItem.setListUuid(cursor.isNull(i + 3) ? null : cursor.getString(i + 3));
        listItem.setDesc(cursor.isNull(i + 4) ? null : cursor.getString(i + 4));
        listItem.setCost(cursor.isNull(i + 5) ? null : cursor.getFloat(i + 5));
        listItem.setAvgRating(cursor.isNull(i + 6) ? null : cursor.getFloat(i + 6));
        listItem.setCreateDtime(cursor.isNull(i + 7) ? null : new Date(cursor.getLong(i + 7)));
        listItem.setImage(cursor.isNull(i + 8) ? null : cursor.getString(i + 8));
        listItem.setModDtime(cursor.isNull(i + 9) ? null : new Date(cursor.getLong(i + 9)));
        listItem.setNotes(cursor.isNull(i + 10) ? null : cursor.getString(i + 10));
        listItem.setNumRatings(cursor.isNull(i + 11) ? null : cursor.getInt(i + 11));
        listItem.setPlacement(cursor.isNull(i + 12) ? null : cursor.getFloat(i + 12));
        listItem.setPlayerUuid(cursor.isNull(i + 13) ? null : cursor.getString(i + 13));
        listItem.setPopularUuid(cursor.isNull(i + 14) ? null : cursor.getString(i + 14));
        listItem.setQuantity(cursor.isNull(i + 15) ? null : cursor.getFloat(i + 15));
        listItem.setRating(cursor.isNull(i + 16) ? null : cursor.getFloat(i + 16));
        listItem.setRemaining(cursor.isNull(i + 17) ? null : cursor.getFloat(i + 17));
        listItem.setStatus(cursor.isNull(i + 18) ? null : cursor.getInt(i + 18));
        listItem.setUnit(cursor.isNull(i + 19) ? null : cursor.getString(i + 19));
        listItem.setUpc(cursor.isNull(i + 20) ? null : cursor.getString(i + 20));
        listItem.setListId(cursor.getLong(i + 21));
        listItem.setCategoryId(cursor.getLong(i + 22));
        listItem.setDirtyFlag(cursor.getShort(i + 23) != 0);
    }

    /**
     * Bridges the raw base-class call to the typed version; an argument that is not a ListItem
     * throws ClassCastException.
     */
    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return updateKeyAfterInsert((ListItem) entity, rowId);
    }

    @Override
    protected void attachEntity(Object entity) {
        attachEntity((ListItem) entity);
    }

    @Override
    protected void bindValues(SQLiteStatement statement, Object entity) {
        bindValues(statement, (ListItem) entity);
    }

    @Override
    protected Object getKey(Object entity) {
        return getKey((ListItem) entity);
    }
}
