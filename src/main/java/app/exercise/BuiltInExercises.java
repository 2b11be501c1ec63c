/*
 * Brings the stored predefined exercise rows up to the current catalog in numbered steps. upgrade
 * tests each threshold against oldVersion in ascending order, so a database at version 10 or below
 * runs every block, and one at 19 runs only the last two. Each block builds DBExercise lists with
 * ExerciseCatalog or ExerciseBuilder, then inserts, archives or deletes rows through the DAOs. It
 * then stores the version it reached with GeneralPrefs.setPredefExercisesVersion. When a catalog
 * call throws inside a guarded block, the exception goes to Analytics and upgrade returns,
 * skipping every later block and leaving the saved version at the last finished step.
 */
package app.exercise;

import app.settings.GeneralPrefs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.ui2.Analytics;
import app.learn.ExerciseBuilder;

import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.musictheory.dao.DBExerciseDao;
import com.calrilia.musictheory.dao.DBExerciseResultDao;
import com.calrilia.musictheory.dao.DBExerciseResultDetailDao;

import java.util.ArrayList;
import java.util.List;

import exercise.Exercise;
import exercise.KeySigIdentExercise;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for database upgrades that need to happen after predefined exercise updates.
 * Predefined exercises are defined in ExerciseCatalog.
 * Updated predefined exercises are not automatically added/updated to DB. If changes to predefined exercises happen,
 * and an update to DB is needed, it needs be added as a part of the upgrade() method.
 */
public final class BuiltInExercises {

    /**
     * The instance callers use; the private constructor below keeps other code from creating more.
     */
    public static final BuiltInExercises INSTANCE = new BuiltInExercises();

    private BuiltInExercises() {
    }

    /**
     * upgrades pre-defined exercises
     */
    public void upgrade(Context context, SQLiteDatabase db, int oldVersion, DBExerciseDao dbExerciseDao, DBExerciseResultDao dbExerciseResultDao, DBExerciseResultDetailDao dbExerciseResultDetailDao) {
        // Rebuilds from scratch: exercises, results and result details are all deleted before the
        // complete catalog is built, so rows and history from older versions are gone once this
        // block runs.
        if (oldVersion <= 10) {
            // add pre-defined exercises
            dbExerciseDao.deleteAll();
            dbExerciseResultDao.deleteAll();
            dbExerciseResultDetailDao.deleteAll();

            // Every catalog call appends to this one list, and the call order becomes the insert
            // order; the note, chord and scale builders are reused with a second TrainingType for
            // their piano variants.
            List<DBExercise> exercises = new ArrayList<>();
            try {
                ExerciseCatalog.addNoteIdentExercises(exercises, Exercise.TrainingType.NOTES_IDENT);
                ExerciseCatalog.addIntervalIdentExercises(exercises);
                ExerciseCatalog.addIntervalConstructionExercises(exercises);
                ExerciseCatalog.addChordExercises(exercises, Exercise.TrainingType.CHORDS_IDENT);
                ExerciseCatalog.addChordConstructionExercises(exercises, Exercise.TrainingType.CHORDS_CONSTRUCTION);
                ExerciseCatalog.addChordIntervalExercises(exercises, Exercise.TrainingType.CHORD_INTERVALS);
                ExerciseCatalog.addChordIntervalExercises(exercises, Exercise.TrainingType.CHORD_INTERVALS_FROM_TONIC);
                ExerciseCatalog.addScaleExercises(exercises, Exercise.TrainingType.SCALES_IDENT);
                ExerciseCatalog.addKeySignatureExercises(exercises);
                ExerciseCatalog.addChordDiatonicIdentExercises(exercises);
                ExerciseCatalog.addScaleIntervalExercises(exercises);
                ExerciseCatalog.addScaleIntervalFromTonicExercises(exercises);
                ExerciseCatalog.addNoteIdentExercises(exercises, Exercise.TrainingType.NOTES_PIANO);
                ExerciseCatalog.addChordExercises(exercises, Exercise.TrainingType.CHORDS_PIANO);
                ExerciseCatalog.addScaleExercises(exercises, Exercise.TrainingType.SCALES_PIANO);
                // Appends the learn-mode rows too; the later count checks leave these out through
                // LearnModeId.isNull().
                ExerciseBuilder.addExercises(exercises, 0);
            } catch (Exception e) {
                // The saved version stays where it was, and no later block runs.
                Analytics.getInstance(context).recordException(e);
                return;
            }
            // Rows are inserted one at a time without a transaction, unlike the learn-mode blocks
            // further down.
            for (DBExercise exercise : exercises) {
                dbExerciseDao.insert(exercise);
            }
            GeneralPrefs.setPredefExercisesVersion(context, 11);
        }

        // Unlike the blocks for 13 to 15, no count of existing rows is checked before these rows
        // are inserted.
        if (oldVersion <= 11) {
            // add more pre-defined exercises
            List<DBExercise> exercises = new ArrayList<>();
            try {
                ExerciseCatalog.addIntervalNumberExercises(exercises);
            } catch (Exception e) {
                Analytics.getInstance(context).recordException(e);
                return;
            }
            for (DBExercise exercise : exercises) {
                dbExerciseDao.insert(exercise);
            }
            GeneralPrefs.setPredefExercisesVersion(context, 12);
        }

        // Replaces key signature and chord exercises by archiving the current rows and inserting
        // fresh ones from the catalog; archiving instead of deleting keeps the old rows, and
        // anything that refers to them, in the table.
        if (oldVersion <= 12) {
            // need to update chord (chord and piano) and key signatures exercises
            List<DBExercise> keysigExercises = dbExerciseDao.queryBuilder().where(DBExerciseDao.Properties.TrainingType.eq(Exercise.TrainingType.KEYSIG_IDENT.ordinal())).list();
            List<DBExercise> chordIdentExercises = dbExerciseDao.queryBuilder().where(DBExerciseDao.Properties.TrainingType.eq(Exercise.TrainingType.CHORDS_IDENT.ordinal())).list();
            List<DBExercise> chordPianoExercises = dbExerciseDao.queryBuilder().where(DBExerciseDao.Properties.TrainingType.eq(Exercise.TrainingType.CHORDS_PIANO.ordinal())).list();
            // The three lists are fetched first; the transaction then commits the archive updates
            // together or not at all.
            db.beginTransaction();
            try {
                for (DBExercise exercise : keysigExercises) {
                    exercise.setArchived(1);
                    dbExerciseDao.update(exercise);
                }

                for (DBExercise exercise : chordIdentExercises) {
                    exercise.setArchived(1);
                    dbExerciseDao.update(exercise);
                }
                for (DBExercise exercise : chordPianoExercises) {
                    exercise.setArchived(1);
                    dbExerciseDao.update(exercise);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            List<DBExercise> exercises = new ArrayList<>();
            try {
                // These are the same catalog calls as in the first block, so the new rows take the
                // current definitions while the archived ones stay in place.
                ExerciseCatalog.addKeySignatureExercises(exercises);
                ExerciseCatalog.addChordExercises(exercises, Exercise.TrainingType.CHORDS_IDENT);
                ExerciseCatalog.addChordExercises(exercises, Exercise.TrainingType.CHORDS_PIANO);
            } catch (Exception e) {
                Analytics.getInstance(context).recordException(e);
                return;
            }
            for (DBExercise exercise : exercises) {
                dbExerciseDao.insert(exercise);
            }
            GeneralPrefs.setPredefExercisesVersion(context, 13);
        }

        if (oldVersion <= 13) {
            // note lengths needs to be added
            long rhythmExerciseCount = dbExerciseDao.queryBuilder().where(DBExerciseDao.Properties.TrainingType.eq(Exercise.TrainingType.NOTE_LENGTHS_IDENT.ordinal()), DBExerciseDao.Properties.LearnModeId.isNull()).count();
            // The zero check makes this block safe to rerun. Learn-mode rows, which the version 10
            // block already inserted, are not counted. When the NOTE_LENGTHS_IDENT count is not
            // zero, nothing is inserted, the rhythm exercises included, yet the version still
            // advances.
            if (rhythmExerciseCount == 0) {
                List<DBExercise> exercises = new ArrayList<>();
                try {
                    ExerciseCatalog.addRhythmExercises(exercises);
                    ExerciseCatalog.addNoteLengthExercises(exercises);
                } catch (Exception e) {
                    Analytics.getInstance(context).recordException(e);
                    return;
                }
                for (DBExercise exercise : exercises) {
                    dbExerciseDao.insert(exercise);
                }
            }
            GeneralPrefs.setPredefExercisesVersion(context, 14);
        }

        if (oldVersion <= 14) {
            // semitones and tones
            long semitonesCount = dbExerciseDao.queryBuilder().where(DBExerciseDao.Properties.TrainingType.eq(Exercise.TrainingType.SEMITONES_AND_TONES.ordinal()), DBExerciseDao.Properties.LearnModeId.isNull()).count();
            if (semitonesCount == 0) {
                List<DBExercise> exercises = new ArrayList<>();
                try {
                    ExerciseCatalog.addSemitoneExercises(exercises);
                } catch (Exception e) {
                    Analytics.getInstance(context).recordException(e);
                    return;
                }
                for (DBExercise exercise : exercises) {
                    dbExerciseDao.insert(exercise);
                }
            }
            GeneralPrefs.setPredefExercisesVersion(context, 15);
        }

        if (oldVersion <= 15) {
            // chords in diatonic scales construction
            long chordDiatonicConstrCount = dbExerciseDao.queryBuilder().where(DBExerciseDao.Properties.TrainingType.eq(Exercise.TrainingType.CHORD_DIATONIC_CONSTR.ordinal()), DBExerciseDao.Properties.LearnModeId.isNull()).count();
            if (chordDiatonicConstrCount == 0) {
                List<DBExercise> exercises = new ArrayList<>();
                try {
                    ExerciseCatalog.addChordDiatonicConstructionExercises(exercises);
                } catch (Exception e) {
                    Analytics.getInstance(context).recordException(e);
                    return;
                }
                for (DBExercise exercise : exercises) {
                    dbExerciseDao.insert(exercise);
                }
            }
            GeneralPrefs.setPredefExercisesVersion(context, 16);
        }

        if (oldVersion <= 16) {
            // learn mode exercises
            List<DBExercise> existingLearnModeExercises = dbExerciseDao.queryBuilder().where(DBExerciseDao.Properties.LearnModeId.isNotNull()).list();
            if (existingLearnModeExercises.size() == 0) {
                List<DBExercise> newExercises = new ArrayList<>();
                ExerciseBuilder.addExercises(newExercises, 1);
                // All rows of the batch are committed together.
                db.beginTransaction();
                try {
                    for (DBExercise exercise : newExercises)
                        dbExerciseDao.insert(exercise);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            GeneralPrefs.setPredefExercisesVersion(context, 17);
        }

        if (oldVersion <= 17) {
            List<DBExercise> existingLearnModeExercises = dbExerciseDao.queryBuilder().where(DBExerciseDao.Properties.LearnModeId.isNotNull()).list();
            // Batch 2 is added while at most 17 learn-mode rows exist; 17 rows lets it run and 18
            // or more skips it, but either way the version moves to 18.
            if (existingLearnModeExercises.size() <= 17) {
                List<DBExercise> newExercises = new ArrayList<>();
                ExerciseBuilder.addExercises(newExercises, 2);
                db.beginTransaction();
                try {
                    for (DBExercise exercise : newExercises)
                        dbExerciseDao.insert(exercise);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            GeneralPrefs.setPredefExercisesVersion(context, 18);
        }

        if (oldVersion <= 18) {
            // recreate missing learn mode exercises and de-archive archived ones
            List<DBExercise> builtInExercises = new ArrayList<>();
            // The full learn-mode set is built only as a source to copy missing rows from; the
            // list is never inserted as a whole.
            ExerciseBuilder.addExercises(builtInExercises, 0);
            List<DBExercise> existingDBExercises = dbExerciseDao.queryBuilder().where(DBExerciseDao.Properties.LearnModeId.isNotNull()).list();
            // Checks learn mode ids 1 to 29 in turn. For each id it looks up the first stored row
            // with that id. If there is none, the catalog row with that id is inserted; if there
            // is one and it is archived, it is set back to 0. Example: stored ids 1 to 28 with id
            // 5 archived leads to an insert for 29, if the catalog has it, and to id 5 being
            // de-archived.
            for (int i = 1; i < 30; i++) {
                DBExercise dbExercise = null;
                // The null check comes first because comparing with i unboxes the Integer id,
                // which would throw on null.
                for (DBExercise ex : existingDBExercises)
                    if (ex.getLearnModeId() != null && ex.getLearnModeId() == i) {
                        dbExercise = ex;
                        break;
                    }
                if (dbExercise == null) {
                    for (DBExercise ex : builtInExercises)
                        if (ex.getLearnModeId() != null && ex.getLearnModeId() == i) {
                            db.beginTransaction();
                            try {
                                dbExerciseDao.insert(ex);
                                db.setTransactionSuccessful();
                            } finally {
                                db.endTransaction();
                            }
                            // The exception is only recorded, never thrown, and reports which id
                            // was recreated; the inner loop then stops at this first catalog
                            // match.
                            Analytics.getInstance(context).recordException(new Exception("BuiltInExercises learnId=" + i + " recreated"));
                            break;
                        }
                } else if (dbExercise.getArchived() != null && dbExercise.getArchived() != 0) {
                    dbExercise.setArchived(0);
                    // Each insert and each update runs in its own transaction.
                    db.beginTransaction();
                    try {
                        dbExerciseDao.update(dbExercise);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    Analytics.getInstance(context).recordException(new Exception("BuiltInExercises learnId=" + i + " de-archived"));
                }
            }
            GeneralPrefs.setPredefExercisesVersion(context, 19);
        }

        // regenerateChordExercises stores version 20 itself, whether or not it replaced any rows.
        if (oldVersion <= 19)
            regenerateChordExercises(context, db, dbExerciseDao, dbExerciseResultDao);

        if (oldVersion <= 20) {
            // KeySigIdentExercise upgrade 'c' to 'd' parameter in exercise params
            List<DBExercise> allKeySigExercises = dbExerciseDao.queryBuilder().where(DBExerciseDao.Properties.TrainingType.eq(Exercise.TrainingType.KEYSIG_IDENT.ordinal())).list();
            db.beginTransaction();
            try {
                for (DBExercise exercise : allKeySigExercises) {
                    String params = exercise.getParams();
                    try {
                        JSONObject jParams = new JSONObject(params);
                        // getBoolean throws when c is missing or is not a boolean, so a row that
                        // already has d and no c lands in the catch below and keeps its params.
                        boolean c = jParams.getBoolean("c");
                        jParams.remove("c");
                        if (c)
                            jParams.put("d", KeySigIdentExercise.KeySigMode.MAJOR_AND_MINOR.ordinal());
                        else
                            jParams.put("d", KeySigIdentExercise.KeySigMode.ONLY_MAJOR.ordinal());
                        exercise.setParams(jParams.toString());
                    } catch (Exception e) {
                        // the error is only recorded, the exercise is still updated
                        Analytics.getInstance(context).recordException(new Exception("BuiltInExercises upgrade to v21 p=" + params, e));
                    }
                    // Runs for every row, so a row whose params failed to convert is written back
                    // unchanged.
                    dbExerciseDao.update(exercise);
                }
                // One transaction covers all the rewrites.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            GeneralPrefs.setPredefExercisesVersion(context, 21);
        }
    }

    /**
     * Re-generates chord exercises from catalog when old exercise params are found
     */
    private void regenerateChordExercises(Context context, SQLiteDatabase db, DBExerciseDao dbExerciseDao, DBExerciseResultDao dbExerciseResultDao) {
        // Collects the CHORDS_IDENT rows and then the CHORDS_PIANO rows into one list, archived
        // rows included.
        List<DBExercise> allExercises = dbExerciseDao.queryBuilder().where(DBExerciseDao.Properties.TrainingType.eq(Exercise.TrainingType.CHORDS_IDENT.ordinal())).list();
        allExercises.addAll(dbExerciseDao.queryBuilder().where(DBExerciseDao.Properties.TrainingType.eq(Exercise.TrainingType.CHORDS_PIANO.ordinal())).list());
        // Only the CHORDS_IDENT and CHORDS_PIANO rows containing this marker are replaced.
        List<DBExercise> oldExercises = new ArrayList<>();
        for (DBExercise exercise : allExercises) {
            // Rows are picked by a substring match on the raw params text, not by parsing the
            // JSON.
            if (exercise.getParams().contains("f.b.a.c"))
                oldExercises.add(exercise);
        }

        // With no matching rows, nothing is read from the catalog or written, yet version 20 is
        // still stored below.
        if (!oldExercises.isEmpty()) {

            List<DBExercise> exercisesFromCatalog = new ArrayList<>();
            try {
                ExerciseCatalog.addChordExercises(exercisesFromCatalog, Exercise.TrainingType.CHORDS_IDENT);
                ExerciseCatalog.addChordExercises(exercisesFromCatalog, Exercise.TrainingType.CHORDS_PIANO);
            } catch (JSONException ignore) {
            }

            // Deleting and inserting share one transaction, so an exception between them rolls
            // back and the old chord rows stay. An old row that has results is archived instead,
            // so its results keep their exercise.
            db.beginTransaction();
            try {
                for (DBExercise oldExercise : oldExercises) {
                    // Results are counted for each old row id; a count above zero keeps the row as
                    // archived, and a count of zero deletes it.
                    if (dbExerciseResultDao.queryBuilder().where(DBExerciseResultDao.Properties.ExerciseId.eq(oldExercise.getId())).count() > 0) {
                        oldExercise.setArchived(1);
                        dbExerciseDao.update(oldExercise);
                    } else
                        dbExerciseDao.delete(oldExercise);
                }

                // The whole catalog set for both chord types is inserted, however many old rows
                // were found.
                for (DBExercise exercise : exercisesFromCatalog)
                    dbExerciseDao.insert(exercise);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        GeneralPrefs.setPredefExercisesVersion(context, 20);
    }
}
