/*
 * Maps Category entities to and from the CATEGORY SQLite table for greenDAO's raw AbstractDao: it
 * creates and drops the table, binds an entity's fields into statements and rebuilds entities from
 * cursor rows. Three places share column positions and must agree: Properties ordinals, cursor
 * offsets in readEntity (offset + ordinal) and statement indices in bindValues (ordinal + 1). For
 * example, NAME is ordinal 5, read at offset + 5 and bound at index 6. The Object-typed overrides
 * cast to Category and forward to typed overloads. Each attached entity receives the session,
 * which lets Category resolve its list and items, and _queryLBList_Categories serves
 * LBList.getCategories.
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
 * DAO for table "CATEGORY".
 */
public class CategoryDao extends AbstractDao {

    public static final String TABLENAME = "CATEGORY";

    /**
     * Properties of entity Category.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal equals the column index; Id is the primary key and maps to the '_id' column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Cat_type = new Property(1, String.class, "cat_type", false, "CAT_TYPE");
        public final static Property Cat_uuid = new Property(2, String.class, "cat_uuid", false, "CAT_UUID");
        public final static Property Create_dtime = new Property(3, Date.class, "create_dtime", false, "CREATE_DTIME");
        public final static Property Mod_dtime = new Property(4, Date.class, "mod_dtime", false, "MOD_DTIME");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property Parent_cat_uuid = new Property(6, String.class, "parent_cat_uuid", false, "PARENT_CAT_UUID");
        public final static Property Placement = new Property(7, Float.class, "placement", false, "PLACEMENT");
        public final static Property Player_uuid = new Property(8, String.class, "player_uuid", false, "PLAYER_UUID");
        public final static Property Status = new Property(9, Integer.class, "status", false, "STATUS");
        public final static Property Tab_color = new Property(10, Integer.class, "tab_color", false, "TAB_COLOR");
        /**
         * Primitive long, matching the NOT NULL LIST_ID column; _queryLBList_Categories filters on
         * it.
         */
        public final static Property ListId = new Property(11, long.class, "ListId", false, "LIST_ID");
    }

    private DaoSession daoSession;

    /**
     * Built lazily by _queryLBList_Categories and reused with a new parameter on later calls.
     */
    private Query listQuery;

    /**
     * Keeps the session so that attachEntity can hand it to each Category that greenDAO attaches.
     */
    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing for an existing table; with false, it
        // fails if the table exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Dates are stored as INTEGER milliseconds and placement as REAL. Only LIST_ID is NOT
        // NULL. Because '_id' is an INTEGER PRIMARY KEY, SQLite assigns the row id when NULL is
        // bound to it.
        db.execSQL("CREATE TABLE " + constraint + "'CATEGORY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CAT_TYPE' TEXT," + // 1: catType
                "'CAT_UUID' TEXT," + // 2: catUuid
                "'CREATE_DTIME' INTEGER," + // 3: createDtime
                "'MOD_DTIME' INTEGER," + // 4: modDtime
                "'NAME' TEXT," + // 5: name
                "'PARENT_CAT_UUID' TEXT," + // 6: parentCatUuid
                "'PLACEMENT' REAL," + // 7: placement
                "'PLAYER_UUID' TEXT," + // 8: playerUuid
                "'STATUS' INTEGER," + // 9: status
                "'TAB_COLOR' INTEGER," + // 10: tabColor
                "'LIST_ID' INTEGER NOT NULL );"); // 11: listId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CATEGORY'";
        db.execSQL(sql);
    }

    // Stores the row id of a newly inserted entity as its key.
    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        // Forwards to the typed overload, which writes the new row id into the entity.
        return updateKeyAfterInsert((Category) entity, rowId);
    }

    @Override
    protected void attachEntity(Object entity) {
        attachEntity((Category) entity);
    }

    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (Category) entity);
    }

    @Override
    protected Object getKey(Object entity) {
        return getKey((Category) entity);
    }

    // Reads an entity from the cursor, starting at the given column offset.
    @Override
    protected Category readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull, so SQL NULL becomes Java null rather than
        // 0. LIST_ID is read directly because the column is NOT NULL.
        Category entity = new Category( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // catType
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // catUuid
                cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // createDtime
                cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)), // modDtime
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // parentCatUuid
                cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // placement
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // playerUuid
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // status
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // tabColor
                cursor.getLong(offset + 11) // listId
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Object entity, int offset) {
        // Refills an existing instance in place, in the same column order as the constructor path
        // above.
        Category category = (Category) entity;
        category.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        category.setCatType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        category.setCatUuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        category.setCreateDtime(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        category.setModDtime(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
        category.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        category.setParentCatUuid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        category.setPlacement(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        category.setPlayerUuid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        category.setStatus(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        category.setTabColor(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        category.setListId(cursor.getLong(offset + 11));
    }

    // Reads the key column from the cursor.
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Returns null when the row has no id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    protected Long updateKeyAfterInsert(Category entity, long rowId) {
        // An insert yields the SQLite row id, which for an INTEGER PRIMARY KEY table is the '_id'
        // value.
        entity.setId(rowId);
        return rowId;
    }
    
    public Long getKey(Category entity) {
        // A null entity and an entity without an id both yield null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    protected void attachEntity(Category entity) {
        // The base class runs first; then the session is attached so that Category's relation
        // getters can reach the other DAOs.
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    /** Internal query to resolve the "categories" to-many relationship of LBList. */
     public synchronized List<Category> _queryLBList_Categories(long listId) {
        // The first call bakes its listId into the built query, for example LIST_ID = 5. Later
        // calls rebind parameter 0, for example to 9, so one query object serves every list.
        // synchronized keeps two callers from racing on listQuery.
        if (listQuery == null) {
            QueryBuilder queryBuilder = queryBuilder();
            queryBuilder.where(Properties.ListId.eq(listId));
            listQuery = queryBuilder.build();
        } else {
            // greenDAO 1.3 binds a query to the thread that built it; each thread takes its own copy.
            listQuery = listQuery.forCurrentThread();
            listQuery.setParameter(0, listId);
        }
        return listQuery.list();
     }

    protected void bindValues(SQLiteStatement stmt, Category entity) {
        // Clearing first leaves every column not bound below as NULL, rather than a value left
        // over from the previous entity.
        stmt.clearBindings();
 
        // A null id leaves position 1 NULL, so an insert lets SQLite choose the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String catType = entity.getCatType();
        if (catType != null) {
            stmt.bindString(2, catType);
        }
 
        String catUuid = entity.getCatUuid();
        if (catUuid != null) {
            stmt.bindString(3, catUuid);
        }
 
        Date createDtime = entity.getCreateDtime();
        if (createDtime != null) {
            stmt.bindLong(4, createDtime.getTime());
        }
 
        Date modDtime = entity.getModDtime();
        if (modDtime != null) {
            stmt.bindLong(5, modDtime.getTime());
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        String parentCatUuid = entity.getParentCatUuid();
        if (parentCatUuid != null) {
            stmt.bindString(7, parentCatUuid);
        }
 
        Float placement = entity.getPlacement();
        if (placement != null) {
            // The Float is widened to double for the REAL column.
            stmt.bindDouble(8, placement);
        }
 
        String playerUuid = entity.getPlayerUuid();
        if (playerUuid != null) {
            stmt.bindString(9, playerUuid);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(10, status);
        }
 
        Integer tabColor = entity.getTabColor();
        if (tabColor != null) {
            stmt.bindLong(11, tabColor);
        }
        // Always bound, even when 0, because LIST_ID cannot be NULL.
        stmt.bindLong(12, entity.getListId());
    }

}
