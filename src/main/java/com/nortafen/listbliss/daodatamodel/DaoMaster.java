/*
 * Owns the schema for the six greenDAO tables at SCHEMA_VERSION 2: it creates or drops them
 * together, provides SQLiteOpenHelper subclasses that build or migrate the database, and registers
 * each DAO class so sessions can be opened. A DaoMaster wraps an open SQLiteDatabase, and each
 * newSession clones its per-DAO configs into a fresh DaoSession.
 */
package com.nortafen.listbliss.daodatamodel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 2): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it makes Android call onUpgrade on existing databases.
     */
    public static final int SCHEMA_VERSION = 2;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        PlayerDao.createTable(db, ifNotExists);
        LBListDao.createTable(db, ifNotExists);
        CategoryDao.createTable(db, ifNotExists);
        ListItemDao.createTable(db, ifNotExists);
        SettingsDao.createTable(db, ifNotExists);
        ModificationsDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        PlayerDao.dropTable(db, ifExists);
        LBListDao.dropTable(db, ifExists);
        CategoryDao.dropTable(db, ifExists);
        ListItemDao.dropTable(db, ifExists);
        SettingsDao.dropTable(db, ifExists);
        ModificationsDao.dropTable(db, ifExists);
    }
    
    /**
     * Leaves onUpgrade to subclasses. onCreate builds every table with plain CREATE TABLE because
     * the database is new.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade, except from version 1 to 2, which only adds the Modifications table. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // For example, a version-1 database opened at version 2 only gains the MODIFICATIONS
            // table and keeps its rows. Any other old version loses all its data, since every
            // table is dropped and rebuilt.
            switch (oldVersion) {
                case 1 :
                    switch (newVersion) {
                        case 2:
                            ModificationsDao.createTable(db, false);
                            break;
                        default:
                            dropAllTables(db, true);
                            onCreate(db);
                    }
                    break;
                default:
                    dropAllTables(db, true);
                    onCreate(db);
            }
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registered class gets a DaoConfig in daoConfigMap. DaoSession looks up all six and
        // fails if one is missing.
        registerDaoClass((Class) PlayerDao.class);
        registerDaoClass((Class) LBListDao.class);
        registerDaoClass((Class) CategoryDao.class);
        registerDaoClass((Class) ListItemDao.class);
        registerDaoClass((Class) SettingsDao.class);
        registerDaoClass((Class) ModificationsDao.class);
    }
    
    public DaoSession newSession() {
        // The default session uses IdentityScopeType.Session, which caches loaded entities per
        // session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
