/*
 * Ties the three DAOs to one database and schema version. The constructor registers each DAO
 * class, and newSession hands their configurations to a DaoSession. createAllTables and
 * dropAllTables run each DAO's static SQL. OpenHelper builds the tables on a new database, and
 * DevOpenHelper rebuilds them from scratch on upgrade, losing all stored results.
 */
package com.calrilia.musictheory.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 11): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Version 11 added the LEARN_MODE_ID column; ExerciseRepository.ExerciseDbHelper adds it when
     * upgrading from version 10 or lower.
     */
    public static final int SCHEMA_VERSION = 11;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        DBExerciseDao.createTable(db, ifNotExists);
        DBExerciseResultDao.createTable(db, ifNotExists);
        DBExerciseResultDetailDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        DBExerciseDao.dropTable(db, ifExists);
        DBExerciseResultDao.dropTable(db, ifExists);
        DBExerciseResultDetailDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            // SQLiteOpenHelper compares SCHEMA_VERSION with the version stored in the database
            // file and calls onCreate for a new file or onUpgrade for an older one.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false gives a plain CREATE TABLE, which works because onCreate runs only for a new
            // database.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true lets the drop succeed for tables that an older schema never had.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Each registration adds that DAO's configuration to daoConfigMap, which every session built
     * below shares.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DBExerciseDao.class);
        registerDaoClass(DBExerciseResultDao.class);
        registerDaoClass(DBExerciseResultDetailDao.class);
    }
    
    public DaoSession newSession() {
        // The Session scope makes loads of the same key within one session return the same entity
        // instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
