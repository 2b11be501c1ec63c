/*
 * Provides one shared data-access object over the greenDAO SQLite store of exercises, their
 * results and per-element result details. getInstance builds it lazily from the application
 * context. Construction opens "musictheory.db" through ExerciseDbHelper, creates the session and
 * its three DAOs, and passes them to ExerciseCatalog.populateDatabase before any caller gets the
 * instance. Reads go through query builders or one raw SQL fragment. Writes run inside database
 * transactions, so a failure inside one rolls back every row it touched.
 */
package app.exercise;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.ui2.Analytics;

import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.musictheory.dao.DBExerciseDao;
import com.calrilia.musictheory.dao.DBExerciseResult;
import com.calrilia.musictheory.dao.DBExerciseResultDao;
import com.calrilia.musictheory.dao.DBExerciseResultDetail;
import com.calrilia.musictheory.dao.DBExerciseResultDetailDao;
import com.calrilia.musictheory.dao.DaoMaster;
import com.calrilia.musictheory.dao.DaoSession;

import de.greenrobot.dao.query.QueryBuilder;

import exercise.Exercise;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import statistics.MusicElementStats;

public class ExerciseRepository {
    /**
     * Set once by getInstance and then reused for every later call in the process.
     */
    private static ExerciseRepository instance;
    private final Context context;

    /// Persistence
    private final SQLiteDatabase database;
    private final DaoSession daoSession;
    private final DaoMaster daoMaster;
    private final DBExerciseDao exerciseDao;
    private final DBExerciseResultDao resultDao;
    private final DBExerciseResultDetailDao resultDetailDao;


    public static class ExerciseDbHelper extends DaoMaster.OpenHelper {
        public ExerciseDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory){
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only stores coming from version 10 or lower get the LearnModeId column; a store
            // already above 10 is left unchanged.
            if(oldVersion<=10){
                // EXERCISE
                db.beginTransaction();
                // The transaction makes the column change either commit fully or not at all.
                try {
                    addColumn(db,"DBEXERCISE", DBExerciseDao.Properties.LearnModeId.columnName,"INTEGER");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        }

        private static void addColumn(SQLiteDatabase db,String table,String columnName,String columnType){
            // Table, column and type are pasted straight into the SQL text; the only caller passes
            // constants.
            db.execSQL("ALTER TABLE "+table+" ADD COLUMN "+columnName+" "+columnType);
        }

    }

    private ExerciseRepository(Context context){
        this.context = context;

        ExerciseDbHelper helper = new ExerciseDbHelper(context,"musictheory.db", null);
        // Opening a writable database may create the file or run onUpgrade before the DAOs below
        // are built.
        database  = helper.getWritableDatabase();

        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();

        exerciseDao = daoSession.getDBExerciseDao();
        resultDao = daoSession.getDBExerciseResultDao();
        resultDetailDao = daoSession.getDBExerciseResultDetailDao();

        ExerciseCatalog.populateDatabase(context, database, exerciseDao, resultDao, resultDetailDao);
    }

    public static synchronized ExerciseRepository getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means the singleton does not hold on to the activity
            // that first asked for it; the synchronized method stops two threads from building two
            // instances.
            instance = new ExerciseRepository(context.getApplicationContext());
        }
        return instance;
    }

    public DBExercise getExercise(long id) {
        // Returns null when no row has this id; the object may be the instance cached in the
        // session.
        return exerciseDao.load(id);
    }

    /**
     * The row as stored, read from the database rather than the session's cached object, which an
     * editor may have changed without saving.
     */
    public DBExercise getStoredExercise(long id) {
        DBExercise stored = new DBExercise(id);
        exerciseDao.refresh(stored);
        return stored;
    }

    public DBExerciseResult getResult(long id){
        return resultDao.load(id);
    }

    public List<DBExercise> getAllExercises() {
        return exerciseDao.queryBuilder().list();
    }

    /**
     * An exception is recorded and swallowed, so the transaction ends unmarked and every deletion
     * in the list rolls back without the caller being told.
     */
    public void deleteExercises(Activity activity,List<DBExercise> exerciseList){
        database.beginTransaction();

        try{
            for(DBExercise dbExercise : exerciseList){
                exerciseDao.deleteByKey(dbExercise.getId());
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Analytics.getInstance(activity).recordException(e);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns null when no non-archived exercise has this learn mode; with several matches, the
     * query sets no order, so the first row is whichever the database returns.
     */
    public DBExercise findByLearnMode(int learnModeId){
        QueryBuilder<DBExercise> qb = exerciseDao.queryBuilder();

        List<DBExercise> results = qb
                .where(DBExerciseDao.Properties.LearnModeId.eq(learnModeId))
                .where(DBExerciseDao.Properties.Archived.notEq(1))
                .list();

        if(results.size()==0){
            return null;
        }
        return results.get(0);
    }

    public List<DBExercise> findExercises(Exercise.TrainingType trainingType,boolean filterExerciseOfTheDay,boolean includeArchived,Boolean favorite ) {
        QueryBuilder<DBExercise> qb = exerciseDao.queryBuilder();

        // Exercises tied to a learn mode are always excluded here.
        qb = qb.where(DBExerciseDao.Properties.LearnModeId.isNull());

        if (trainingType != null) {
            qb = qb.where(DBExerciseDao.Properties.TrainingType.eq(trainingType.ordinal()));
        }

        // When the flag is false, rows with exercise-of-the-day set are dropped; when true, that
        // column is not filtered, so both kinds are returned.
        if(!filterExerciseOfTheDay){
            qb = qb.where(DBExerciseDao.Properties.ExerciseOfTheDay.isNull());
        }

        if(!includeArchived){
            qb = qb.where(DBExerciseDao.Properties.Archived.notEq(1));
        }

        // Three states: null applies no favorite filter, true keeps only Favorite = 1, false keeps
        // rows whose Favorite is not 1.
        if(favorite!=null){
            if(favorite.booleanValue()){
                qb = qb.where(DBExerciseDao.Properties.Favorite.eq(1));
            } else {
                qb = qb.where(DBExerciseDao.Properties.Favorite.notEq(1));
            }
        }

        return qb.orderAsc(DBExerciseDao.Properties.TrainingType,DBExerciseDao.Properties.Difficulty).list();
    }

    /**
     * Unlike findExercises, this applies no learn-mode, archived or favorite filter; a null type
     * returns every exercise.
     */
    public Map<Long, DBExercise> getExercisesByType(Exercise.TrainingType trainingType) {
        QueryBuilder<DBExercise> qb = exerciseDao.queryBuilder();
        if (trainingType != null) {
            qb = qb.where(DBExerciseDao.Properties.TrainingType.eq(trainingType.ordinal()));
        }
        return exercisesById(qb.list());
    }

    /**
     * Rows sharing an id overwrite each other, keeping the last; the HashMap keeps no order.
     */
    public static Map<Long, DBExercise> exercisesById(List<DBExercise> exercisesList) {
        Map<Long, DBExercise> result = new HashMap<Long, DBExercise>();
        for (DBExercise dbExercise : exercisesList) {
            result.put(dbExercise.getId(), dbExercise);
        }
        return result;
    }


    public Map<Long, DBExerciseResult> getResultsByDate() {
        return resultsById(resultDao.queryBuilder()
                .orderDesc(DBExerciseResultDao.Properties.Date).list());
    }

    public Map<Long, DBExerciseResult> resultsById(List<DBExerciseResult> resultsList) {
        // The LinkedHashMap keeps the list's order, so getResultsByDate yields newest results
        // first.
        Map<Long, DBExerciseResult> result = new LinkedHashMap<Long, DBExerciseResult>();
        for (DBExerciseResult dbExerciseResult : resultsList) {
            result.put(dbExerciseResult.getId(), dbExerciseResult);
        }
        return result;
    }

    public long insertExercise(Activity activity, DBExercise dbExercise){
        long id = -1;

        database.beginTransaction();

        // If insert throws, the transaction ends unmarked and rolls back, and the exception
        // reaches the caller.
        try {
            id = exerciseDao.insert(dbExercise);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return id;
    }

    public void updateExercise(DBExercise dbExercise){
        database.beginTransaction();

        try {
            exerciseDao.update(dbExercise);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * With a null result, a new result row is inserted for the exercise and date. Otherwise the
     * given result is reused: its old details are deleted, and date and dbExercise are not applied
     * to it. One detail row is then inserted per stat. For example, re-saving an existing result
     * with two stats replaces its old details with two new rows. Any failure is recorded,
     * everything rolls back, including the deletions, and null is returned.
     */
    public DBExerciseResult saveResult(Activity activity, DBExercise dbExercise, Date date, MusicElementStats musicElementStats, DBExerciseResult dbExerciseResult){
        database.beginTransaction();
        DBExerciseResult result = null;
        try{
            if(dbExerciseResult == null){
                DBExerciseResult exerciseResult = new DBExerciseResult();
                exerciseResult.setExercise(dbExercise);
                exerciseResult.setDate(date);
                resultDao.insert(exerciseResult);
                result = exerciseResult;
            }
            else{
                // Passing false makes the deletion join this transaction and rethrow its errors,
                // so the catch below rolls back the whole save.
                deleteResultDetails(dbExerciseResult,false);
                result = dbExerciseResult;
            }

            for(MusicElementStats.MusicElementStat stat : musicElementStats.getElements()){
                DBExerciseResultDetail resultDetail = new DBExerciseResultDetail();
                resultDetail.setExerciseResult(result);
                resultDetail.setMusicElement(stat.element.toDbValue());
                resultDetail.setCorrect(stat.correct);
                resultDetail.setIncorrect(stat.incorrect);
                resultDetailDao.insert(resultDetail);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Analytics.getInstance(activity).recordException(e);
            result = null;
        } finally {
            database.endTransaction();
        }

        return result;
    }

    public void updateResult(DBExerciseResult result){
        database.beginTransaction();

        try {
            resultDao.update(result);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public List<DBExerciseResultDetail> getAllResultDetails(){
        return resultDetailDao.queryBuilder().list();
    }

    public List<DBExerciseResult> getAllResults(){
        return resultDao.queryBuilder().orderDesc(DBExerciseResultDao.Properties.Date).list();
    }

    /**
     * When startTransaction is true, it runs in its own transaction and records and swallows
     * errors. When it is false, it relies on the caller's open transaction and rethrows so the
     * caller can roll back.
     */
    private void deleteResultDetails(DBExerciseResult result,boolean startTransaction){
        if(startTransaction){
            database.beginTransaction();
        }

        try{
            for(DBExerciseResultDetail resultDetail : getResultDetails(result)){
                resultDetailDao.delete(resultDetail);
            }
            if(startTransaction){
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            if(!startTransaction) throw e; // the caller's transaction rolls back
            Analytics.getInstance(context).recordException(e);
        } finally {
            if(startTransaction){
                database.endTransaction();
            }
        }
    }

    /**
     * Sorting newest-first with a limit of one fetches only the most recent result; null means the
     * exercise has none.
     */
    public DBExerciseResult findLatestResult(long exerciseId) {
        List<DBExerciseResult> resultList = resultDao.queryBuilder()
                .where(DBExerciseResultDao.Properties.ExerciseId.eq(exerciseId))
                .orderDesc(DBExerciseResultDao.Properties.Date)
                .limit(1).list();

        DBExerciseResult result = null;
        if(resultList!=null && resultList.size()>0){
            result = resultList.get(0);
        }

        return result;
    }

    public List<DBExercise> getLearnModeExercises(){
        return exerciseDao.queryBuilder().where(DBExerciseDao.Properties.LearnModeId.isNotNull()).list();
    }

    public DBExerciseResult findResult(long resultId) {
        // Throws IndexOutOfBoundsException when no result has this id, rather than returning null.
        return resultDao.queryBuilder().where(DBExerciseResultDao.Properties.Id.eq(resultId)).list().get(0);
    }

    public List<DBExerciseResultDetail> getResultDetails(DBExerciseResult result) {
        return resultDetailDao.queryBuilder().where(DBExerciseResultDetailDao.Properties.ExerciseResultId.eq(result.getId())).list();
    }

    /**
     * The day runs from local midnight to the next midnight. For a date at 14:30, the range is
     * 00:00 that day to 00:00 the next. BETWEEN is inclusive, so a result stamped exactly at the
     * next midnight also matches the following day.
     */
    public List<DBExerciseResultDetail> getDetailsForDay(Date day){
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);

        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);
        Date selectedFrom = cal.getTime();

        // Adding one DATE lets Calendar roll over month and year ends.
        cal.add(Calendar.DATE,1);
        Date selectedTo = cal.getTime();
        // queryRaw appends this text after a select from the detail table aliased T, which is why
        // the fragment starts with a comma joining the result table as R. Dates are compared as
        // epoch milliseconds.
        String sql =", DBEXERCISE_RESULT R " +
                "WHERE R."+DBExerciseResultDao.Properties.Id.columnName+"=T."+DBExerciseResultDetailDao.Properties.ExerciseResultId.columnName+
                " AND R."+DBExerciseResultDao.Properties.Date.columnName+ " BETWEEN "+selectedFrom.getTime()+" AND "+selectedTo.getTime();

        return resultDetailDao.queryRaw(sql);
    }

    public List<DBExerciseResult> getResultsForDay(Date day){
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);

        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);
        Date selectedFrom = cal.getTime();

        cal.add(Calendar.DATE,1);
        Date selectedTo = cal.getTime();
        // This matches getDetailsForDay's range, inclusive at both ends, but goes through the
        // query builder instead of raw SQL.
        return resultDao.queryBuilder().where(DBExerciseResultDao.Properties.Date.between(selectedFrom, selectedTo)).list();
    }

    /**
     * Returns every result of the exercise, newest first, or an empty list.
     */
    public List<DBExerciseResult> getResultsForExercise(long exerciseId) {
        return
                resultDao.queryBuilder().where(DBExerciseResultDao.Properties.ExerciseId.eq(exerciseId))
                        .orderDesc(DBExerciseResultDao.Properties.Date)
                        .list();
    }
}
