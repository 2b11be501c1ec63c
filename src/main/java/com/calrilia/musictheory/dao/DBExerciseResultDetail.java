/*
 * Holds one detail row and lazily resolves its parent DBExerciseResult through the DaoSession that
 * the DAO attaches. The parent is loaded on the first getExerciseResult and cached together with
 * the ExerciseResultId it was loaded for. Changing the id invalidates that cache, while
 * setExerciseResult sets the object and the id together.
 */
package com.calrilia.musictheory.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table DBEXERCISE_RESULT_DETAIL: the correct and incorrect answer counts of
 * one music element (Question.toDbValue) within one exercise result.
 */
public class DBExerciseResultDetail {

    private Long id;
    private long ExerciseResultId;
    private String MusicElement;
    private int Correct;
    private int Incorrect;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private DBExerciseResult ExerciseResult;
    private Long ExerciseResult__resolvedKey;

    public DBExerciseResultDetail() {
    }

    public DBExerciseResultDetail(Long id, long ExerciseResultId, String MusicElement, int Correct, int Incorrect) {
        this.id = id;
        this.ExerciseResultId = ExerciseResultId;
        this.MusicElement = MusicElement;
        this.Correct = Correct;
        this.Incorrect = Incorrect;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getExerciseResultId() {
        return ExerciseResultId;
    }

    public void setExerciseResultId(long ExerciseResultId) {
        this.ExerciseResultId = ExerciseResultId;
    }

    public String getMusicElement() {
        return MusicElement;
    }

    public void setMusicElement(String MusicElement) {
        this.MusicElement = MusicElement;
    }

    public int getCorrect() {
        return Correct;
    }

    public void setCorrect(int Correct) {
        this.Correct = Correct;
    }

    public int getIncorrect() {
        return Incorrect;
    }

    public void setIncorrect(int Incorrect) {
        this.Incorrect = Incorrect;
    }

    /** To-one relationship, resolved on first access. */
    public DBExerciseResult getExerciseResult() {
        long __key = this.ExerciseResultId;
        // Long.equals on the autoboxed key compares values: with 5 cached, after
        // setExerciseResultId(7) the next call loads row 7.
        if (ExerciseResult__resolvedKey == null || !ExerciseResult__resolvedKey.equals(__key)) {
            // An entity made with new and never loaded or inserted through a DAO has no session,
            // so resolving throws.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DBExerciseResultDao targetDao = daoSession.getDBExerciseResultDao();
            // If no row has that id, load gives null and null is cached with the key, so repeated
            // calls skip the query until the id changes.
            DBExerciseResult ExerciseResultNew = targetDao.load(__key);
            // Only the paired field writes are locked; the load runs outside the lock, so two
            // threads may both query and the last write wins.
            synchronized (this) {
                ExerciseResult = ExerciseResultNew;
            	ExerciseResult__resolvedKey = __key;
            }
        }
        return ExerciseResult;
    }

    public void setExerciseResult(DBExerciseResult ExerciseResult) {
        if (ExerciseResult == null) {
            throw new DaoException("To-one property 'ExerciseResultId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.ExerciseResult = ExerciseResult;
            // getId returns a Long, so a parent not yet inserted, whose id is null, makes this
            // unboxing throw NullPointerException.
            ExerciseResultId = ExerciseResult.getId();
            ExerciseResult__resolvedKey = ExerciseResultId;
        }
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
