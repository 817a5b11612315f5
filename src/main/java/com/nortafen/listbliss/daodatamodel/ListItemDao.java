package com.nortafen.listbliss.daodatamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;
import java.util.List;

import lc.a_2;
import lc.e_2;
import lc.n_2;
import lc.o_2;
import lc.p_2;

public class ListItemDao extends a_2 {


    public static final String TABLENAME = "LIST_ITEM";
    private o_2 categoryIdQuery;
    private o_2 listIdQuery;
    private DaoSession daoSession;

    /**
     * Bind indexes 1 to 24 follow the LIST_ITEM column order, each one above its Properties
     * ordinal. After clearBindings, null fields stay unbound and become SQL NULL.
     */
    protected void bindValues(SQLiteStatement statement, ListItem listItem) {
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
            // Floats are widened to double for REAL columns and narrowed again by getFloat in F.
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
        // LIST_ID, CATEGORY_ID and DIRTY_FLAG are NOT NULL, so they come from primitives and are
        // always bound.
        statement.bindLong(22, listItem.getListId());
        statement.bindLong(23, listItem.getCategoryId());
        // Stored as 1 or 0; F reads any nonzero value as true.
        statement.bindLong(24, listItem.isDirtyFlag() ? 1 : 0);
    }

    /**
     * Declared out of order; the ordinal gives the column position. Example: ListId has ordinal
     * 21, bind index 22 and cursor offset i+21.
     */
    public static class Properties {
        public static final n_2 CategoryId = new n_2(22, Long.TYPE, "categoryId", false, "CATEGORY_ID");
        public static final n_2 Dirty_flag = new n_2(23, Boolean.TYPE, "dirty_flag", false, "DIRTY_FLAG");
        /**
         * The property name is "ListId" with a capital L, the same spelling used in the message
         * ListItem.setList throws.
         */
        public static final n_2 ListId = new n_2(21, Long.TYPE, "ListId", false, "LIST_ID");
        public static final n_2 Avg_rating = new n_2(6, Float.class, "avg_rating", false, "AVG_RATING");
        public static final n_2 Create_dtime = new n_2(7, Date.class, "create_dtime", false, "CREATE_DTIME");
        public static final n_2 Cost = new n_2(5, Float.class, "cost", false, "COST");
        public static final n_2 Desc = new n_2(4, String.class, "desc", false, "DESC");
        public static final n_2 Id = new n_2(0, Long.class, "id", true, "_id");
        public static final n_2 Image = new n_2(8, String.class, "image", false, "IMAGE");
        public static final n_2 List_uuid = new n_2(3, String.class, "list_uuid", false, "LIST_UUID");
        public static final n_2 Mod_dtime = new n_2(9, Date.class, "mod_dtime", false, "MOD_DTIME");
        public static final n_2 Name = new n_2(1, String.class, "name", false, "NAME");
        public static final n_2 Notes = new n_2(10, String.class, "notes", false, "NOTES");
        public static final n_2 Num_ratings = new n_2(11, Integer.class, "num_ratings", false, "NUM_RATINGS");
        public static final n_2 Placement = new n_2(12, Float.class, "placement", false, "PLACEMENT");
        public static final n_2 Player_uuid = new n_2(13, String.class, "player_uuid", false, "PLAYER_UUID");
        public static final n_2 Popular_uuid = new n_2(14, String.class, "popular_uuid", false, "POPULAR_UUID");
        public static final n_2 Quantity = new n_2(15, Float.class, "quantity", false, "QUANTITY");
        public static final n_2 Rating = new n_2(16, Float.class, "rating", false, "RATING");
        public static final n_2 Remaining = new n_2(17, Float.class, "remaining", false, "REMAINING");
        public static final n_2 Status = new n_2(18, Integer.class, "status", false, "STATUS");
        public static final n_2 Unit = new n_2(19, String.class, "unit", false, "UNIT");
        public static final n_2 Upc = new n_2(20, String.class, "upc", false, "UPC");
        public static final n_2 Uuid = new n_2(2, String.class, "uuid", false, "UUID");
    }


    public ListItemDao(e_2 config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Column order here must match the Properties ordinals, the bindValues indexes and the offsets
     * read in F.
     */
    public static void createTable(SQLiteDatabase database, boolean ifNotExists) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(ifNotExists ? "IF NOT EXISTS " : "");
        sb.append("'LIST_ITEM' (");
        // INTEGER PRIMARY KEY makes _id the SQLite rowid. An insert with the id unbound gets a new
        // id, which updateKeyAfterInsert writes back.
        sb.append("'_id' INTEGER PRIMARY KEY ,");
        sb.append("'NAME' TEXT,");
        sb.append("'UUID' TEXT,");
        sb.append("'LIST_UUID' TEXT,");
        // DESC is an SQL keyword, so the quoting on every column name is needed at least here.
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
        sb.append("'LIST_ID' INTEGER NOT NULL ,");
        sb.append("'CATEGORY_ID' INTEGER NOT NULL ,");
        sb.append("'DIRTY_FLAG' INTEGER NOT NULL );");
        database.execSQL(sb.toString());
    }

    public static void dropTable(SQLiteDatabase database, boolean ifExists) {
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE ");
        sb.append(ifExists ? "IF EXISTS " : "");
        sb.append("'LIST_ITEM'");
        database.execSQL(sb.toString());
    }

    /**
     * Registers the item through super.b, then gives it this DAO's session so getList and
     * getCategory can load their targets.
     */
    protected void attachEntity(ListItem listItem) {
        super.b(listItem);
        listItem.attach(this.daoSession);
    }

    /**
     * Null for a null item and for one not yet inserted.
     */
    public Long getKey(ListItem listItem) {
        if (listItem != null) {
            return listItem.getId();
        }
        return null;
    }

    @Override
    public Long G(Cursor cursor, int i) {
        // Null when the key column holds NULL.
        return cursor.isNull(i) ? null : Long.valueOf(cursor.getLong(i));
    }

    @Override
    protected boolean x() {
        return true;
    }

    protected Long updateKeyAfterInsert(ListItem listItem, long rowId) {
        listItem.setId(rowId);
        return Long.valueOf(rowId);
    }

    // The query is built once and then reused with a new parameter
    public synchronized List findByListId(long listId) {
        // The first call builds the query around its own listId, and later calls reuse that
        // object. synchronized stops two callers from interleaving the parameter change and the
        // read on the shared query.
        if (this.listIdQuery == null) {
            p_2 queryBuilder = E();
            queryBuilder.j(Properties.ListId.a(Long.valueOf(listId)));
            this.listIdQuery = queryBuilder.c();
        } else {
            this.listIdQuery.d(0, Long.valueOf(listId));
        }
        return this.listIdQuery.a();
    }

    // The query is built once and then reused with a new parameter
    public synchronized List findByCategoryId(long categoryId) {
        // Same build-once pattern as findByListId, with its own cached query, so both lookups can
        // be used side by side.
        if (this.categoryIdQuery == null) {
            p_2 queryBuilder = E();
            queryBuilder.j(Properties.CategoryId.a(Long.valueOf(categoryId)));
            this.categoryIdQuery = queryBuilder.c();
        } else {
            this.categoryIdQuery.d(0, Long.valueOf(categoryId));
        }
        return this.categoryIdQuery.a();
    }

    @Override
    public ListItem F(Cursor cursor, int i) {
        // Reads 24 columns from offset i in table order and passes them to the ListItem
        // constructor in that same order. The last three are NOT NULL, so they are read without an
        // isNull check.
        return new ListItem(cursor.isNull(i) ? null : Long.valueOf(cursor.getLong(i)), cursor.isNull(i + 1) ? null : cursor.getString(i + 1), cursor.isNull(i + 2) ? null : cursor.getString(i + 2), cursor.isNull(i + 3) ? null : cursor.getString(i + 3), cursor.isNull(i + 4) ? null : cursor.getString(i + 4), cursor.isNull(i + 5) ? null : Float.valueOf(cursor.getFloat(i + 5)), cursor.isNull(i + 6) ? null : Float.valueOf(cursor.getFloat(i + 6)), cursor.isNull(i + 7) ? null : new Date(cursor.getLong(i + 7)), cursor.isNull(i + 8) ? null : cursor.getString(i + 8), cursor.isNull(i + 9) ? null : new Date(cursor.getLong(i + 9)), cursor.isNull(i + 10) ? null : cursor.getString(i + 10), cursor.isNull(i + 11) ? null : Integer.valueOf(cursor.getInt(i + 11)), cursor.isNull(i + 12) ? null : Float.valueOf(cursor.getFloat(i + 12)), cursor.isNull(i + 13) ? null : cursor.getString(i + 13), cursor.isNull(i + 14) ? null : cursor.getString(i + 14), cursor.isNull(i + 15) ? null : Float.valueOf(cursor.getFloat(i + 15)), cursor.isNull(i + 16) ? null : Float.valueOf(cursor.getFloat(i + 16)), cursor.isNull(i + 17) ? null : Float.valueOf(cursor.getFloat(i + 17)), cursor.isNull(i + 18) ? null : Integer.valueOf(cursor.getInt(i + 18)), cursor.isNull(i + 19) ? null : cursor.getString(i + 19), cursor.isNull(i + 20) ? null : cursor.getString(i + 20), cursor.getLong(i + 21), cursor.getLong(i + 22), cursor.getShort(i + 23) != 0);
    }

    /**
     * These overrides cast to ListItem, so any other entity type fails with ClassCastException.
     */
    @Override
    protected Object L(Object entity, long rowId) {
        return updateKeyAfterInsert((ListItem) entity, rowId);
    }

    @Override
    protected void b(Object entity) {
        attachEntity((ListItem) entity);
    }

    @Override
    protected void d(SQLiteStatement statement, Object entity) {
        bindValues(statement, (ListItem) entity);
    }

    @Override
    public Object l(Object entity) {
        return getKey((ListItem) entity);
    }
}
