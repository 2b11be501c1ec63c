/*
 * Represents one row of DBEXERCISE_RESULT, linked to a DBExercise through ExerciseId. A DaoSession
 * attached by __setDaoSession enables lazy loading of that exercise and the delete, update and
 * refresh shortcuts. All of these throw DaoException while the entity is detached. getExercise
 * caches the loaded exercise together with the key it was loaded for, and reloads once ExerciseId
 * changes.
 */
package com.calrilia.musictheory.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.DaoException;

import java.util.Date;

/**
 * Entity mapped to table DBEXERCISE_RESULT.
 */
public class DBExerciseResult {

    private Long id;
    private Date Date;
    private Integer SyncStatus;
    private Integer Duration;
    /**
     * Primitive, so the link defaults to exercise id 0 until it is set. The exercise object itself
     * is loaded separately by getExercise.
     */
    private long ExerciseId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DBExerciseResultDao myDao;

    private DBExercise Exercise;
    /**
     * The key the cached Exercise was resolved for. Null means nothing has been loaded yet.
     */
    private Long Exercise__resolvedKey;

    public DBExerciseResult() {
    }

    public DBExerciseResult(Long id) {
        this.id = id;
    }

    public DBExerciseResult(Long id, Date Date, Integer SyncStatus, Integer Duration, long ExerciseId) {
        this.id = id;
        this.Date = Date;
        this.SyncStatus = SyncStatus;
        this.Duration = Duration;
        this.ExerciseId = ExerciseId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getDate() {
        return Date;
    }

    public void setDate(Date Date) {
        this.Date = Date;
    }

    public Integer getSyncStatus() {
        return SyncStatus;
    }

    public void setSyncStatus(Integer SyncStatus) {
        this.SyncStatus = SyncStatus;
    }

    public Integer getDuration() {
        return Duration;
    }

    public void setDuration(Integer Duration) {
        this.Duration = Duration;
    }

    public long getExerciseId() {
        return ExerciseId;
    }

    public void setExerciseId(long ExerciseId) {
        this.ExerciseId = ExerciseId;
    }

    /** To-one relationship, resolved on first access. */
    public DBExercise getExercise() {
        long __key = this.ExerciseId;
        // A reload happens when nothing is cached or ExerciseId has changed. For example, if the
        // cache was filled for 5 and ExerciseId is then set to 7, the next call loads row 7. A
        // load that finds no row caches null, and later calls with the same key return null
        // without querying again.
        if (Exercise__resolvedKey == null || !Exercise__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DBExerciseDao targetDao = daoSession.getDBExerciseDao();
            DBExercise ExerciseNew = targetDao.load(__key);
            // The cached value and its key are written together under this object's lock, the same
            // lock setExercise uses.
            synchronized (this) {
                Exercise = ExerciseNew;
            	Exercise__resolvedKey = __key;
            }
        }
        return Exercise;
    }

    public void setExercise(DBExercise Exercise) {
        // Null is rejected because ExerciseId is a primitive tied to a not-null link.
        if (Exercise == null) {
            throw new DaoException("To-one property 'ExerciseId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.Exercise = Exercise;
            // The exercise's id is unboxed into ExerciseId, so an exercise with a null id, one
            // that was never inserted, throws NullPointerException here.
            ExerciseId = Exercise.getId();
            Exercise__resolvedKey = ExerciseId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so an entity built with a constructor stays
        // detached until that call.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }        
        myDao.refresh(this);
    }

    /**
     * Passing null detaches the entity and clears both the session and the DAO.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getDBExerciseResultDao() : null;
    }

}
