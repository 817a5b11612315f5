/*
 * Persists Player entities through greenDAO's AbstractDao. createTable and dropTable manage the
 * PLAYER schema. bindValues copies the 23 fields of an entity into an insert or update statement,
 * and the two readEntity methods rebuild an entity from a cursor row. readKey, getKey and
 * updateKeyAfterInsert deal only with the _id key. Three orders must agree: Properties ordinal n
 * is cursor offset n in readEntity and bind index n + 1 in bindValues. Adding or moving a column
 * therefore means changing all three together with the CREATE TABLE list.
 */
package com.nortafen.listbliss.daodatamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps Player entities to the PLAYER table (one row: the app's user and account).
 */
public class PlayerDao extends AbstractDao {

    public static final String TABLENAME = "PLAYER";

    /**
     * Ordinals run from 0 to 22 without gaps, in the same order as the CREATE TABLE columns. Only
     * Id is marked as the primary key, mapped to _id.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property Email = new Property(2, String.class, "email", false, "EMAIL");
        public final static Property Login = new Property(3, String.class, "login", false, "LOGIN");
        public final static Property Password = new Property(4, String.class, "password", false, "PASSWORD");
        public final static Property Firstname = new Property(5, String.class, "firstname", false, "FIRSTNAME");
        public final static Property Lastname = new Property(6, String.class, "lastname", false, "LASTNAME");
        public final static Property Gender = new Property(7, String.class, "gender", false, "GENDER");
        public final static Property YearBorn = new Property(8, String.class, "yearBorn", false, "YEAR_BORN");
        public final static Property Zip = new Property(9, String.class, "zip", false, "ZIP");
        public final static Property Latitude = new Property(10, Float.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(11, Float.class, "longitude", false, "LONGITUDE");
        public final static Property Locale = new Property(12, String.class, "locale", false, "LOCALE");
        public final static Property Timezone = new Property(13, String.class, "timezone", false, "TIMEZONE");
        public final static Property OptIn = new Property(14, Integer.class, "optIn", false, "OPT_IN");
        public final static Property FacebookId = new Property(15, String.class, "facebookId", false, "FACEBOOK_ID");
        public final static Property FbAuthToken = new Property(16, String.class, "fbAuthToken", false, "FB_AUTH_TOKEN");
        public final static Property Status = new Property(17, Integer.class, "status", false, "STATUS");
        public final static Property SessionCount = new Property(18, Integer.class, "sessionCount", false, "SESSION_COUNT");
        public final static Property Platform = new Property(19, String.class, "platform", false, "PLATFORM");
        public final static Property AppVersion = new Property(20, String.class, "appVersion", false, "APP_VERSION");
        public final static Property CreateDtime = new Property(21, Date.class, "createDtime", false, "CREATE_DTIME");
        public final static Property ModDtime = new Property(22, Date.class, "modDtime", false, "MOD_DTIME");
    }

    public PlayerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true the statement reads CREATE TABLE IF NOT EXISTS 'PLAYER' (...), so a call on an
        // existing schema does nothing. With false, a second call fails in SQLite because the
        // table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Floats become REAL columns and dates become INTEGER columns holding epoch milliseconds.
        // _id INTEGER PRIMARY KEY is SQLite's row id, so a row inserted without an id gets the
        // next one.
        db.execSQL("CREATE TABLE " + constraint + "'PLAYER' (" +
                "'_id' INTEGER PRIMARY KEY,"+
                "'UUID' TEXT,"+
                "'EMAIL' TEXT,"+
                "'LOGIN' TEXT,"+
                "'PASSWORD' TEXT,"+
                "'FIRSTNAME' TEXT,"+
                "'LASTNAME' TEXT,"+
                "'GENDER' TEXT,"+
                "'YEAR_BORN' TEXT,"+
                "'ZIP' TEXT,"+
                "'LATITUDE' REAL,"+
                "'LONGITUDE' REAL,"+
                "'LOCALE' TEXT,"+
                "'TIMEZONE' TEXT,"+
                "'OPT_IN' INTEGER,"+
                "'FACEBOOK_ID' TEXT,"+
                "'FB_AUTH_TOKEN' TEXT,"+
                "'STATUS' INTEGER,"+
                "'SESSION_COUNT' INTEGER,"+
                "'PLATFORM' TEXT,"+
                "'APP_VERSION' TEXT,"+
                "'CREATE_DTIME' INTEGER,"+
                "'MOD_DTIME' INTEGER );");
    }

    /**
     * With false, dropping a table that is missing makes execSQL throw; with true the call does
     * nothing.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PLAYER'");
    }

    /**
     * clearBindings comes first because the statement can be reused, so a null field leaves its
     * parameter NULL instead of the value from the entity bound before. Each null check skips a
     * bind: a Player with only uuid set writes NULL into the other 22 columns, and its null id
     * lets SQLite assign the row id.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Object object) {
        Player entity = (Player) object;
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(3, email);
        }
        String login = entity.getLogin();
        if (login != null) {
            stmt.bindString(4, login);
        }
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(5, password);
        }
        String firstname = entity.getFirstname();
        if (firstname != null) {
            stmt.bindString(6, firstname);
        }
        String lastname = entity.getLastname();
        if (lastname != null) {
            stmt.bindString(7, lastname);
        }
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(8, gender);
        }
        String yearBorn = entity.getYearBorn();
        if (yearBorn != null) {
            stmt.bindString(9, yearBorn);
        }
        String zip = entity.getZip();
        if (zip != null) {
            stmt.bindString(10, zip);
        }
        // bindDouble widens the float. 51.5f is bound as 51.5, while 0.1f becomes
        // 0.10000000149011612, which getFloat narrows back to 0.1f on read.
        Float latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(11, latitude);
        }
        Float longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(12, longitude);
        }
        String locale = entity.getLocale();
        if (locale != null) {
            stmt.bindString(13, locale);
        }
        String timezone = entity.getTimezone();
        if (timezone != null) {
            stmt.bindString(14, timezone);
        }
        // Integers are bound with bindLong and read with getInt, which holds any value that came
        // from an Integer.
        Integer optIn = entity.getOptIn();
        if (optIn != null) {
            stmt.bindLong(15, optIn);
        }
        String facebookId = entity.getFacebookId();
        if (facebookId != null) {
            stmt.bindString(16, facebookId);
        }
        String fbAuthToken = entity.getFbAuthToken();
        if (fbAuthToken != null) {
            stmt.bindString(17, fbAuthToken);
        }
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(18, status);
        }
        Integer sessionCount = entity.getSessionCount();
        if (sessionCount != null) {
            stmt.bindLong(19, sessionCount);
        }
        String platform = entity.getPlatform();
        if (platform != null) {
            stmt.bindString(20, platform);
        }
        String appVersion = entity.getAppVersion();
        if (appVersion != null) {
            stmt.bindString(21, appVersion);
        }
        // Dates are stored as getTime() milliseconds: new Date(1000) writes 1000, and readEntity
        // turns 1000 back into an equal Date.
        Date createDtime = entity.getCreateDtime();
        if (createDtime != null) {
            stmt.bindLong(22, createDtime.getTime());
        }
        Date modDtime = entity.getModDtime();
        if (modDtime != null) {
            stmt.bindLong(23, modDtime.getTime());
        }
    }

    /**
     * The key is the first column of the entity's block, offset + 0; a NULL there yields null
     * instead of a number.
     */
    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Creates an empty Player and fills it through the three-argument readEntity, so both read
     * paths share one column mapping.
     */
    @Override
    protected Player readEntity(Cursor cursor, int offset) {
        Player entity = new Player();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * offset is where this entity's columns start in the row. With offset 0, UUID is column 1 and
     * MOD_DTIME is column 22; with offset 5 they move to 6 and 27. Each column is checked with
     * isNull first, so a NULL stays null in the boxed field instead of becoming 0.
     */
    @Override
    protected void readEntity(Cursor cursor, Object object, int offset) {
        Player entity = (Player) object;
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEmail(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLogin(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPassword(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFirstname(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLastname(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGender(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setYearBorn(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setZip(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLatitude(cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10));
        entity.setLongitude(cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11));
        entity.setLocale(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setTimezone(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setOptIn(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setFacebookId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setFbAuthToken(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setStatus(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setSessionCount(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setPlatform(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setAppVersion(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        // new Date runs only when the column holds a value, so a NULL time stays null.
        entity.setCreateDtime(cursor.isNull(offset + 21) ? null : new Date(cursor.getLong(offset + 21)));
        entity.setModDtime(cursor.isNull(offset + 22) ? null : new Date(cursor.getLong(offset + 22)));
    }

    /**
     * Receives SQLite's row id after an insert, sets the entity's id and returns the same value as
     * the key.
     */
    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        ((Player) entity).setId(rowId);
        return rowId;
    }

    /**
     * A null entity gives a null key, and so does an entity whose id was never set.
     */
    @Override
    protected Object getKey(Object entity) {
        return entity != null ? ((Player) entity).getId() : null;
    }

    /**
     * Returning true lets AbstractDao write the row id of a new row back through
     * updateKeyAfterInsert.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
