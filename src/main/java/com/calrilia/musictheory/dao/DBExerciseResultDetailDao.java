/*
 * Maps DBExerciseResultDetail entities to rows of DBEXERCISE_RESULT_DETAIL. AbstractDao calls
 * bindValues for inserts and updates, readKey and readEntity to build or refresh entities from a
 * cursor, updateKeyAfterInsert to store the new row id, and attachEntity so each entity can
 * resolve its parent result. Property ordinals, createTable column order, bind indexes and cursor
 * offsets correspond one to one, so a column change touches all of them.
 */
package com.calrilia.musictheory.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table DBEXERCISE_RESULT_DETAIL.
 */
public class DBExerciseResultDetailDao extends AbstractDao<DBExerciseResultDetail, Long> {

    public static final String TABLENAME = "DBEXERCISE_RESULT_DETAIL";

    /**
     * Properties of entity DBExerciseResultDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The parent link is by value only: createTable declares no foreign key, so deleting a
         * result row leaves its details in place.
         */
        public final static Property ExerciseResultId = new Property(1, long.class, "ExerciseResultId", false, "EXERCISE_RESULT_ID");
        /**
         * MusicElement is the only nullable column besides the key.
         */
        public final static Property MusicElement = new Property(2, String.class, "MusicElement", false, "MUSIC_ELEMENT");
        public final static Property Correct = new Property(3, int.class, "Correct", false, "CORRECT");
        public final static Property Incorrect = new Property(4, int.class, "Incorrect", false, "INCORRECT");
    }

    /**
     * Kept for attachEntity, which passes it to every entity this DAO attaches.
     */
    private DaoSession daoSession;


    public DBExerciseResultDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'DBEXERCISE_RESULT_DETAIL' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'EXERCISE_RESULT_ID' INTEGER NOT NULL ," + // 1: ExerciseResultId
                "'MUSIC_ELEMENT' TEXT," + // 2: MusicElement
                "'CORRECT' INTEGER NOT NULL ," + // 3: Correct
                "'INCORRECT' INTEGER NOT NULL );"); // 4: Incorrect
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DBEXERCISE_RESULT_DETAIL'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBExerciseResultDetail entity) {
        // Clearing first turns every column skipped below into NULL rather than a value left bound
        // for an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id inserts as NULL, letting SQLite assign the next rowid.
            stmt.bindLong(1, id);
        }
        // The three primitive fields are always bound, matching their NOT NULL columns.
        stmt.bindLong(2, entity.getExerciseResultId());
 
        String MusicElement = entity.getMusicElement();
        if (MusicElement != null) {
            stmt.bindString(3, MusicElement);
        }
        stmt.bindLong(4, entity.getCorrect());
        stmt.bindLong(5, entity.getIncorrect());
    }

    /** Gives loaded entities the session their to-one ExerciseResult is resolved through. */
    @Override
    protected void attachEntity(DBExerciseResultDetail entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads column 0 relative to offset, where this entity's columns start in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBExerciseResultDetail readEntity(Cursor cursor, int offset) {
        // Arguments follow column order; only the id and MusicElement turn SQL NULL into null.
        DBExerciseResultDetail entity = new DBExerciseResultDetail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // ExerciseResultId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // MusicElement
            cursor.getInt(offset + 3), // Correct
            cursor.getInt(offset + 4) // Incorrect
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBExerciseResultDetail entity, int offset) {
        // Overwrites an existing instance's fields from the cursor instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExerciseResultId(cursor.getLong(offset + 1));
        entity.setMusicElement(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCorrect(cursor.getInt(offset + 3));
        entity.setIncorrect(cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBExerciseResultDetail entity, long rowId) {
        // Copies the insert's row id into the entity so it can be updated, deleted or referenced
        // by that id afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBExerciseResultDetail entity) {
        // A null entity yields a null key instead of causing an exception.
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
