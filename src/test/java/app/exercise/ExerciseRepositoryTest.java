/*
 * Runs Robolectric tests of ExerciseRepository against its real database file. They cover
 * first-open seeding of the built-in catalogue, the upgrades that run when the stored
 * predefined-exercise version is older, and the search, result and delete calls. Each test starts
 * with the repository singleton dropped. Upgrade tests lower the version in GeneralPrefs, reopen,
 * and check that opening raises it back to 21. The asserted counts are tied to the seeded
 * catalogue and change with it.
 */
package app.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.AppSteps.resetSingletons;

import android.content.Context;

import app.settings.GeneralPrefs;
import app.theory.Clef;
import app.theory.Pitch;

import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.musictheory.dao.DBExerciseResult;

import exercise.Exercise;
import exercise.Exercise.TrainingType;
import exercise.KeySigIdentExercise;
import exercise.KeySigIdentExercise.KeySigMode;
import exercise.StaffParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import question.IntervalElement;
import statistics.MusicElementStats;

/** The seeded database, its upgrade steps and the repository calls. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseRepositoryTest {
    /**
     * The Robolectric application, whose database path and preferences the repository uses.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Drops the singleton, as a new process would; the next getInstance opens musictheory.db again. */
    @Before
    public void reopen() {
        resetSingletons(ExerciseRepository.class);
    }

    /**
     * Builds an unsaved row with a null id and b's training type and params. Between calls only
     * title, favorite, ofTheDay and archived vary, and these are the fields the search filters
     * below look at.
     */
    private DBExercise copy(DBExercise b, String title, Integer favorite, String ofTheDay, int archived) {
        return new DBExercise(null, title, b.getTrainingType(), 1, b.getParams(), 0, 0, null, favorite, ofTheDay, archived, null);
    }

    @Test
    public void firstOpenSeedsTheCatalogueOnce() throws Exception {
        ExerciseRepository repo = ExerciseRepository.getInstance(context);
        // Opening both seeds the catalogue and records version 21.
        assertEquals(21, GeneralPrefs.getPredefExercisesVersion(context));
        assertEquals(150, repo.getAllExercises().size());
        assertEquals(29, repo.getLearnModeExercises().size());
        List<DBExercise> listed = repo.findExercises(null, false, false, null);
        // The default search returns 121 of the 150 rows, 29 fewer, the same number as the
        // learn-mode rows.
        assertEquals(121, listed.size());
        assertEquals(5, repo.findExercises(TrainingType.INTERVALS_IDENT, false, false, null).size());
        // Every stored row builds its exercise (a failing one would be logged and left out of lists).
        for (DBExercise e : repo.getAllExercises()) assertNotNull(e.getParams(), Exercise.create(context, e));
        // An empty log under this tag confirms that building no row's exercise failed.
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").isEmpty());
        List<DBExercise> scales = new ArrayList<>(); // "Exotic scales" use the treble/alto preset
        ExerciseCatalog.addScaleExercises(scales, TrainingType.SCALES_PIANO);
        // The third scale exercise added must list exactly treble then alto under key "a".
        assertEquals(List.of(Clef.TREBLE, Clef.ALTO), StaffParams.fromJson(new JSONObject(scales.get(2).getParams()), "a").clefs);

        reopen();
        // Reopening must not seed a second time: the count stays 150 because the stored version is
        // already current.
        assertEquals(150, ExerciseRepository.getInstance(context).getAllExercises().size());
    }

    @Test
    public void upgradeFromVersion18RestoresLearnExercisesAndConvertsKeySignatureParams() throws Exception {
        ExerciseRepository repo = ExerciseRepository.getInstance(context);
        // Learn rows 5 and 6 are removed in two ways, one deleted and one archived, and both must
        // come back after the upgrade.
        repo.deleteExercises(null, List.of(repo.findByLearnMode(5)));
        DBExercise six = repo.findByLearnMode(6);
        six.setArchived(1);
        repo.updateExercise(six);
        // Key signature params as versions before 21 stored them: "c" true or false for the mode.
        DBExercise keySig = repo.findExercises(TrainingType.KEYSIG_IDENT, false, false, null).get(0);
        JSONObject p = new JSONObject(KeySigIdentExercise.toParams(ExerciseCatalog.trebleOctaveClef, 2, KeySigMode.ONLY_MAJOR));
        // Without "d", only "c" carries the key-signature mode, as in the older params form.
        p.remove("d");
        DBExercise major = copy(keySig, "old true", null, null, 0);
        // p is changed in place, so the second copy reuses it with "c" overwritten to false.
        major.setParams(p.put("c", true).toString());
        repo.insertExercise(null, major);
        DBExercise onlyMajor = copy(keySig, "old false", null, null, 0);
        onlyMajor.setParams(p.put("c", false).toString());
        repo.insertExercise(null, onlyMajor);
        assertNull(repo.findByLearnMode(5));
        // findByLearnMode returns null for the archived row as well as the deleted one.
        assertNull(repo.findByLearnMode(6));

        // Lowering the stored version makes the next open run the upgrade steps from 18.
        GeneralPrefs.setPredefExercisesVersion(context, 18);
        reopen();
        repo = ExerciseRepository.getInstance(context);
        assertEquals(21, GeneralPrefs.getPredefExercisesVersion(context));
        assertNotNull(repo.findByLearnMode(5));
        assertNotNull(repo.findByLearnMode(6));
        assertEquals(29, repo.getLearnModeExercises().size());
        JSONObject converted = new JSONObject(repo.getExercise(major.getId()).getParams());
        assertFalse(converted.has("c"));
        // The old true becomes MAJOR_AND_MINOR and false becomes ONLY_MAJOR, with "c" removed.
        assertEquals(KeySigMode.MAJOR_AND_MINOR.ordinal(), converted.getInt("d"));
        assertEquals(KeySigMode.ONLY_MAJOR.ordinal(), new JSONObject(repo.getExercise(onlyMajor.getId()).getParams()).getInt("d"));
        assertNotNull(Exercise.create(context, repo.getExercise(major.getId())));
        // Built-in rows already in the new form keep their params; the chord rows are not regenerated.
        assertEquals(keySig.getParams(), repo.getExercise(keySig.getId()).getParams());
        // Still 9 chord-identification rows, since none were in the old form here.
        assertEquals(9, repo.findExercises(TrainingType.CHORDS_IDENT, false, false, null).size());
    }

    @Test
    public void upgradeFromVersion19ReplacesOnlyOldChordRowsAndKeepsTheirResults() throws Exception {
        ExerciseRepository repo = ExerciseRepository.getInstance(context);
        List<DBExercise> builtIn = repo.findExercises(TrainingType.CHORDS_IDENT, false, false, null);
        DBExercise custom = copy(builtIn.get(0), "custom", null, null, 0);
        builtIn.addAll(repo.findExercises(TrainingType.CHORDS_PIANO, false, false, null));
        for (DBExercise e : builtIn) { // the built-in chord rows in the old params form
            // The extra key is what the last assertion checks is gone from the chord rows after
            // the upgrade.
            e.setParams(new JSONObject(e.getParams()).put("f.b.a.c", 1).toString());
            repo.updateExercise(e);
        }
        repo.insertExercise(null, custom);
        // A result on the first built-in row checks that a replaced row with history is kept
        // rather than deleted.
        DBExerciseResult result = repo.saveResult(null, builtIn.get(0), new Date(1000), new MusicElementStats(), null);

        GeneralPrefs.setPredefExercisesVersion(context, 19);
        reopen();
        repo = ExerciseRepository.getInstance(context);
        assertEquals(21, GeneralPrefs.getPredefExercisesVersion(context));
        assertEquals("custom", repo.getExercise(custom.getId()).getTitle());
        // The result still points at its original row, which the upgrade archived instead of
        // deleting.
        DBExercise replaced = repo.getExercise(result.getExerciseId());
        assertEquals(1, (int) replaced.getArchived());
        assertEquals(result.getId(), repo.getResultsForExercise(replaced.getId()).get(0).getId());
        // The second built-in row had no results and is deleted outright.
        assertNull(repo.getExercise(builtIn.get(1).getId()));
        // Ten here against nine in the version 18 test, because the custom copy is counted as
        // well.
        assertEquals(10, repo.findExercises(TrainingType.CHORDS_IDENT, false, false, null).size());
        for (DBExercise e : repo.findExercises(TrainingType.CHORDS_PIANO, false, false, null)) assertFalse(e.getParams().contains("f.b.a.c"));
    }

    @Test
    public void aVersion10InstallGetsTheLearnColumnAndTheCatalogueOfAFreshOne() {
        // Builds a version 10 database by hand: all tables are created, then LEARN_MODE_ID is
        // dropped.
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
                context.getDatabasePath("musictheory.db"), null);
        com.calrilia.musictheory.dao.DaoMaster.createAllTables(db, false);
        db.execSQL("ALTER TABLE DBEXERCISE DROP COLUMN LEARN_MODE_ID");
        db.setVersion(10);
        db.close();
        GeneralPrefs.setPredefExercisesVersion(context, 10);

        // Opening must restore the column and seed a catalogue matching a fresh install, as the
        // counts below show.
        ExerciseRepository repo = ExerciseRepository.getInstance(context);
        assertEquals(21, GeneralPrefs.getPredefExercisesVersion(context));
        assertEquals(29, repo.getLearnModeExercises().size());
        assertEquals(121, repo.findExercises(null, false, false, null).size());
        assertEquals(9, repo.findExercises(TrainingType.COMPLETE_BAR, false, false, null).size());
    }

    @Test
    public void findFiltersAndResults() {
        ExerciseRepository repo = ExerciseRepository.getInstance(context);
        DBExercise b = repo.findExercises(TrainingType.INTERVALS_IDENT, false, false, null).get(0);
        // Three copies of an interval row, each differing in one field: exercise-of-the-day date,
        // archived, or favorite.
        DBExercise ofTheDay = copy(b, "day", null, "2024-05-01", 0);
        DBExercise archived = copy(b, "archived", null, null, 1);
        DBExercise favorite = copy(b, "fav", 1, null, 0);
        for (DBExercise e : List.of(ofTheDay, archived, favorite)) repo.insertExercise(null, e);
        // 5 built-in rows plus the favorite copy make 6; each of the two boolean flags brings back
        // one more of the other two copies, giving 7.
        assertEquals(6, repo.findExercises(TrainingType.INTERVALS_IDENT, false, false, null).size());
        assertEquals(7, repo.findExercises(TrainingType.INTERVALS_IDENT, true, false, null).size());
        assertEquals(7, repo.findExercises(TrainingType.INTERVALS_IDENT, false, true, null).size());
        // The last argument filters on favorite: true gives only the copy marked 1, false the
        // other 5.
        assertEquals(List.of(favorite), repo.findExercises(TrainingType.INTERVALS_IDENT, false, false, true));
        assertEquals(5, repo.findExercises(TrainingType.INTERVALS_IDENT, false, false, false).size());

        MusicElementStats stats = new MusicElementStats();
        stats.addCount(new IntervalElement(Pitch.fromSharpSemitone(60)), true, 3);
        stats.addCount(new IntervalElement(Pitch.fromSharpSemitone(62)), false, 1);
        DBExerciseResult first = repo.saveResult(null, favorite, new Date(1000), stats, null);
        DBExerciseResult second = repo.saveResult(null, favorite, new Date(2000), new MusicElementStats(), null);
        // Two elements with their own counts give two detail rows, and index 0 holds the one with
        // 3 correct.
        assertEquals(2, repo.getResultDetails(first).size());
        assertEquals(3, repo.getResultDetails(first).get(0).getCorrect());
        // Newest first: the result dated 2000 ms comes before the one dated 1000 ms.
        assertEquals(List.of(second, first), repo.getResultsForExercise(favorite.getId()));
        assertEquals(List.of(second, first), new ArrayList<>(repo.getResultsByDate().values()));
        assertEquals(second.getId(), repo.findLatestResult(favorite.getId()).getId());
        // b has no results, so findLatestResult returns null.
        assertNull(repo.findLatestResult(b.getId()));

        // Saving again into an existing result replaces its details.
        MusicElementStats again = new MusicElementStats();
        again.addCount(new IntervalElement(Pitch.fromSharpSemitone(64)), false, 2);
        // Passing an existing result returns that same result, and its two old detail rows give
        // way to the single new one.
        assertEquals(first, repo.saveResult(null, favorite, new Date(1000), again, first));
        assertEquals(1, repo.getResultDetails(first).size());
        // The detail stores the element's stored value, which for IntervalElement is the pitch
        // spelling.
        assertEquals("E4", repo.getResultDetails(first).get(0).getMusicElement());

        // Deletes both rows in one call; getExercise then returns null for each.
        repo.deleteExercises(null, List.of(ofTheDay, archived));
        assertNull(repo.getExercise(ofTheDay.getId()));
        assertNull(repo.getExercise(archived.getId()));
    }
}
