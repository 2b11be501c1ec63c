/*
 * Builds one data session over an SQLite database that owns a DAO for each of the three exercise
 * entity types, each with its own identity scope. The constructor takes each DAO's config from the
 * supplied map, sets up its scope, creates the DAO and registers it by entity class. Callers then
 * reach each DAO through its getter, and clear() empties all three scopes at once.
 */
package com.calrilia.musictheory.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig dBExerciseDaoConfig;
    private final DaoConfig dBExerciseResultDaoConfig;
    private final DaoConfig dBExerciseResultDetailDaoConfig;

    private final DBExerciseDao dBExerciseDao;
    private final DBExerciseResultDao dBExerciseResultDao;
    private final DBExerciseResultDetailDao dBExerciseResultDetailDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold an entry for each of the three DAO classes, or get returns null and
        // the clone call throws. The identity scope of the requested type is set on the clone, so
        // the map's own entry is left as it was.
        dBExerciseDaoConfig = daoConfigMap.get(DBExerciseDao.class).clone();
        dBExerciseDaoConfig.initIdentityScope(type);

        dBExerciseResultDaoConfig = daoConfigMap.get(DBExerciseResultDao.class).clone();
        dBExerciseResultDaoConfig.initIdentityScope(type);

        dBExerciseResultDetailDaoConfig = daoConfigMap.get(DBExerciseResultDetailDao.class).clone();
        dBExerciseResultDetailDaoConfig.initIdentityScope(type);

        dBExerciseDao = new DBExerciseDao(dBExerciseDaoConfig, this);
        dBExerciseResultDao = new DBExerciseResultDao(dBExerciseResultDaoConfig, this);
        dBExerciseResultDetailDao = new DBExerciseResultDetailDao(dBExerciseResultDetailDaoConfig, this);

        // Registration ties each entity class to its DAO in the base session, so the session's
        // generic entity operations can find the right DAO.
        registerDao(DBExercise.class, dBExerciseDao);
        registerDao(DBExerciseResult.class, dBExerciseResultDao);
        registerDao(DBExerciseResultDetail.class, dBExerciseResultDetailDao);
    }
    
    /**
     * Empties the three identity scopes, so entities cached by this session are no longer handed
     * back from them; rows in the database are left unchanged.
     */
    public void clear() {
        dBExerciseDaoConfig.getIdentityScope().clear();
        dBExerciseResultDaoConfig.getIdentityScope().clear();
        dBExerciseResultDetailDaoConfig.getIdentityScope().clear();
    }

    public DBExerciseDao getDBExerciseDao() {
        return dBExerciseDao;
    }

    public DBExerciseResultDao getDBExerciseResultDao() {
        return dBExerciseResultDao;
    }

    public DBExerciseResultDetailDao getDBExerciseResultDetailDao() {
        return dBExerciseResultDetailDao;
    }

}
