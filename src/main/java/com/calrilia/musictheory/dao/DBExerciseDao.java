/*
 * Maps DBExercise objects to the DBEXERCISE SQLite table for greenDAO: it creates and drops the
 * table, binds entity fields to statements, and reads cursor rows back into entities. Properties,
 * createTable, bindValues and both readEntity methods must keep the same column order. Statement
 * binds use one-based positions, and cursor reads use offset plus the zero-based ordinal. The id
 * column is the key, and after an insert the new row id is written back into the entity.
 */
package com.calrilia.musictheory.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table DBEXERCISE.
 */
public class DBExerciseDao extends AbstractDao<DBExercise, Long> {

    public static final String TABLENAME = "DBEXERCISE";

    /**
     * Properties of entity DBExercise.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal, which readEntity uses as the cursor
         * offset. The last argument is the SQL column name. Only Id is flagged as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "Title", false, "TITLE");
        public final static Property TrainingType = new Property(2, int.class, "TrainingType", false, "TRAINING_TYPE");
        public final static Property Custom = new Property(3, int.class, "Custom", false, "CUSTOM");
        public final static Property Params = new Property(4, String.class, "Params", false, "PARAMS");
        public final static Property Difficulty = new Property(5, int.class, "Difficulty", false, "DIFFICULTY");
        public final static Property PlayMode = new Property(6, Integer.class, "PlayMode", false, "PLAY_MODE");
        public final static Property PlayModeParams = new Property(7, String.class, "PlayModeParams", false, "PLAY_MODE_PARAMS");
        public final static Property Favorite = new Property(8, Integer.class, "Favorite", false, "FAVORITE");
        public final static Property ExerciseOfTheDay = new Property(9, String.class, "ExerciseOfTheDay", false, "EXERCISE_OF_THE_DAY");
        public final static Property Archived = new Property(10, Integer.class, "Archived", false, "ARCHIVED");
        public final static Property LearnModeId = new Property(11, Integer.class, "LearnModeId", false, "LEARN_MODE_ID");
    }


    public DBExerciseDao(DaoConfig config) {
        super(config);
    }
    
    public DBExerciseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, both the table and the index statements do nothing on an existing
        // schema. With false, a second call fails because the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'DBEXERCISE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TITLE' TEXT," + // 1: Title
                "'TRAINING_TYPE' INTEGER NOT NULL ," + // 2: TrainingType
                "'CUSTOM' INTEGER NOT NULL ," + // 3: Custom
                "'PARAMS' TEXT NOT NULL ," + // 4: Params
                "'DIFFICULTY' INTEGER NOT NULL ," + // 5: Difficulty
                "'PLAY_MODE' INTEGER," + // 6: PlayMode
                "'PLAY_MODE_PARAMS' TEXT," + // 7: PlayModeParams
                "'FAVORITE' INTEGER," + // 8: Favorite
                "'EXERCISE_OF_THE_DAY' TEXT," + // 9: ExerciseOfTheDay
                "'ARCHIVED' INTEGER," + // 10: Archived
                "'LEARN_MODE_ID' INTEGER);"); // 11: LearnModeId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_DBEXERCISE__id ON DBEXERCISE" +
                " (_id);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Quoting the name in single quotes matches the way createTable declares it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DBEXERCISE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBExercise entity) {
        // Old bindings are cleared first so no value from a previous entity carries over. A null
        // field is then left unbound, which SQLite treats as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // The bind position is the column ordinal plus one, so id (ordinal 0) is bound at 1.
            // Leaving id unbound lets SQLite assign a rowid for the INTEGER PRIMARY KEY on insert.
            stmt.bindLong(1, id);
        }
 
        String Title = entity.getTitle();
        if (Title != null) {
            stmt.bindString(2, Title);
        }
        stmt.bindLong(3, entity.getTrainingType());
        stmt.bindLong(4, entity.getCustom());
        // Params is bound without a null check. A null value makes bindString throw
        // IllegalArgumentException before the statement runs.
        stmt.bindString(5, entity.getParams());
        stmt.bindLong(6, entity.getDifficulty());
 
        Integer PlayMode = entity.getPlayMode();
        if (PlayMode != null) {
            stmt.bindLong(7, PlayMode);
        }
 
        String PlayModeParams = entity.getPlayModeParams();
        if (PlayModeParams != null) {
            stmt.bindString(8, PlayModeParams);
        }
 
        Integer Favorite = entity.getFavorite();
        if (Favorite != null) {
            stmt.bindLong(9, Favorite);
        }
 
        String ExerciseOfTheDay = entity.getExerciseOfTheDay();
        if (ExerciseOfTheDay != null) {
            stmt.bindString(10, ExerciseOfTheDay);
        }
 
        Integer Archived = entity.getArchived();
        if (Archived != null) {
            stmt.bindLong(11, Archived);
        }
 
        Integer LearnModeId = entity.getLearnModeId();
        if (LearnModeId != null) {
            stmt.bindLong(12, LearnModeId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key is read at
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBExercise readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull so that SQL NULL becomes Java null. The
        // primitive columns and Params are read directly and rely on their NOT NULL constraint.
        DBExercise entity = new DBExercise( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Title
            cursor.getInt(offset + 2), // TrainingType
            cursor.getInt(offset + 3), // Custom
            cursor.getString(offset + 4), // Params
            cursor.getInt(offset + 5), // Difficulty
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // PlayMode
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // PlayModeParams
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // Favorite
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ExerciseOfTheDay
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // Archived
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11) // LearnModeId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBExercise entity, int offset) {
        // Refills an existing entity in the same column order, overwriting every field including
        // id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTrainingType(cursor.getInt(offset + 2));
        entity.setCustom(cursor.getInt(offset + 3));
        entity.setParams(cursor.getString(offset + 4));
        entity.setDifficulty(cursor.getInt(offset + 5));
        entity.setPlayMode(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setPlayModeParams(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFavorite(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setExerciseOfTheDay(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setArchived(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setLearnModeId(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBExercise entity, long rowId) {
        // Copies the SQLite row id into the entity, so getId returns the assigned key right after
        // insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBExercise entity) {
        // Returns null both for a null entity and for one not yet inserted.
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
