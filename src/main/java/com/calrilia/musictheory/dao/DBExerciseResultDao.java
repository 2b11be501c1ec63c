/*
 * Maps DBExerciseResult entities to rows of the DBEXERCISE_RESULT table for greenDAO. AbstractDao
 * drives it: bindValues fills an insert or update statement from an entity, readKey and readEntity
 * build or refresh entities from a cursor, updateKeyAfterInsert writes the new row id back, and
 * attachEntity gives each entity the session. The Properties ordinals, the createTable column
 * order, the bind indexes (ordinal + 1) and the cursor offsets (offset + ordinal) must all stay in
 * step.
 */
package com.calrilia.musictheory.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table DBEXERCISE_RESULT.
 */
public class DBExerciseResultDao extends AbstractDao<DBExerciseResult, Long> {

    /**
     * ExerciseRepository.getDetailsForDay names this table in its raw SQL, so the two must agree.
     */
    public static final String TABLENAME = "DBEXERCISE_RESULT";

    /**
     * Properties of entity DBExerciseResult.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, java.util.Date.class, "Date", false, "DATE");
        public final static Property SyncStatus = new Property(2, Integer.class, "SyncStatus", false, "SYNC_STATUS");
        public final static Property Duration = new Property(3, Integer.class, "Duration", false, "DURATION");
        /**
         * ExerciseId is a primitive long in a NOT NULL column, so it is always bound and read with
         * no null check.
         */
        public final static Property ExerciseId = new Property(4, long.class, "ExerciseId", false, "EXERCISE_ID");
    }

    /**
     * Kept so attachEntity can hand it to every entity this DAO attaches.
     */
    private DaoSession daoSession;


    public DBExerciseResultDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'DBEXERCISE_RESULT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'DATE' INTEGER," + // 1: Date
                "'SYNC_STATUS' INTEGER," + // 2: SyncStatus
                "'DURATION' INTEGER," + // 3: Duration
                "'EXERCISE_ID' INTEGER NOT NULL );"); // 4: ExerciseId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DBEXERCISE_RESULT'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBExerciseResult entity) {
        // A compiled statement may be reused across entities, so clearing first makes every column
        // skipped below bind as NULL instead of keeping an earlier entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound and so NULL; on insert SQLite then picks a new rowid for the
            // INTEGER PRIMARY KEY column.
            stmt.bindLong(1, id);
        }
 
        // Dates are stored as epoch milliseconds.
        java.util.Date Date = entity.getDate();
        if (Date != null) {
            stmt.bindLong(2, Date.getTime());
        }
 
        Integer SyncStatus = entity.getSyncStatus();
        if (SyncStatus != null) {
            stmt.bindLong(3, SyncStatus);
        }
 
        Integer Duration = entity.getDuration();
        if (Duration != null) {
            stmt.bindLong(4, Duration);
        }
        // Always bound, as the column is NOT NULL.
        stmt.bindLong(5, entity.getExerciseId());
    }

    /** Gives loaded entities the session their to-one Exercise is resolved through. */
    @Override
    protected void attachEntity(DBExerciseResult entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads column 0 relative to offset, the position where this entity's columns start in the
        // cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBExerciseResult readEntity(Cursor cursor, int offset) {
        // Builds a new entity with the constructor arguments in column order, mapping SQL NULL
        // back to null for every column except ExerciseId.
        DBExerciseResult entity = new DBExerciseResult( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // Date
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // SyncStatus
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // Duration
            cursor.getLong(offset + 4) // ExerciseId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBExerciseResult entity, int offset) {
        // Refreshes an existing instance in place, so holders of that reference see the reloaded
        // values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setSyncStatus(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setDuration(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setExerciseId(cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBExerciseResult entity, long rowId) {
        // The row id from the insert becomes the entity's id, so later updates and deletes through
        // this DAO find the same row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBExerciseResult entity) {
        // A null entity has no key instead of causing an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
