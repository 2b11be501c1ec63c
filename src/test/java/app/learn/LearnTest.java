/*
 * Drives the Learn section: the home button opens the level cards, a card opens that level's
 * lessons, and a row opens either a text lesson in a WebView or an exercise lesson in
 * ExerciseFragment. Level progress and row marks come from two stores: LessonReadPrefs read marks,
 * and last results saved through ExerciseRepository for the exercise found by a learn-mode id.
 * Tests write those stores directly and then navigate back, so the cards are rebuilt from the new
 * data. The repository singleton is reset before each test, and the process-wide night mode is
 * restored after each.
 */
package app.learn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppSteps.idle;
import static testsupport.AppSteps.layout;
import static testsupport.AppSteps.resetSingletons;

import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.exercise.ExerciseRepository;
import app.settings.LessonReadPrefs;
import app.settings.PurchasePrefs;
import app.theory.DurationType;
import app.theory.NoteNaming;
import app.theory.Pitch;
import exercise.Exercise;
import exercise2.ExerciseFragment;
import statistics.MusicElementStats;
import question.IntervalElement;
import question.NoteLengthChoice;
import question.Question;

import android.preference.PreferenceManager;

import com.calrilia.musictheory.MainActivity;
import com.calrilia.musictheory.R;
import com.calrilia.musictheory.inappbilling.UpgradeActivity;

import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Home Learn, the levels, a level's lessons, text lessons and exercise lessons. */
@RunWith(RobolectricTestRunner.class)
public class LearnTest {

    /**
     * Set by startLearn() or directly by a test; every helper below reads it.
     */
    private MainActivity activity;

    @Before
    public void resetRepository() {
        // The repository singleton would keep the database of an earlier test's application.
        resetSingletons(ExerciseRepository.class);
    }

    @After
    public void resetNightMode() {
        // setDefaultNightMode is static for the process, so restoring it keeps a mode set during
        // one test out of the next.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** Starts the app and taps Learn on the home screen. */
    private void startLearn() {
        // idle() after setup and after the click runs the posted fragment transactions, so the
        // level cards exist before tests read them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.buttonLearn).performClick();
        idle();
    }

    /**
     * Cards are children of topicsCardsLayout in level order, so index 0 is "Level 1", as the
     * first test asserts.
     */
    private View card(int level) {
        return ((LinearLayout) activity.findViewById(R.id.topicsCardsLayout)).getChildAt(level);
    }

    private String cardText(int level, int id) {
        return ((TextView) card(level).findViewById(id)).getText().toString();
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    private void back() {
        // popBackStackImmediate pops synchronously, and idle() then runs the work posted by the
        // fragment shown again.
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
    }

    /** Taps a level card and lays the lesson list out so that its rows exist. */
    private ListView openLevel(int level) {
        card(level).performClick();
        idle();
        // ListView creates child views only for rows that fit. The 6000-pixel height gives every
        // row a child, up to the 15 of level 4, which rowText and getChildAt depend on.
        layout(activity, 1080, 6000);
        return activity.findViewById(R.id.lessonsList);
    }

    private void tapRow(ListView list, int position) {
        // The shadow's performItemClick takes an adapter position and runs the list's item-click
        // listener.
        shadowOf(list).performItemClick(position);
        idle();
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /** The page the open lesson handed to its WebView. */
    private String lessonHtml() {
        WebView webView = activity.findViewById(R.id.web_view);
        // The lesson page reaches the WebView through loadDataWithBaseURL, and the shadow keeps
        // the data of the last such call.
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /** Stores a last try of the learn-mode exercise through the repository, as a session does. */
    private void saveLastTry(int learnModeId, Question element, int correct, int incorrect) {
        // The counts set the success rate: 9 right and 1 wrong give 9/10 = 90%; 8 and 1 give 8/9 ≈
        // 88.9%, shown as 89%.
        MusicElementStats stats = new MusicElementStats();
        stats.addCount(element, true, correct);
        stats.addCount(element, false, incorrect);
        ExerciseRepository repo = ExerciseRepository.getInstance(activity);
        // The exercise is looked up by its learn-mode id, as the lesson rows do. The assertion
        // requires saveResult to return a value, so a failed save stops the test here.
        assertNotNull(repo.saveResult(activity, repo.findByLearnMode(learnModeId), new Date(), stats, null));
    }

    private void setNoteNames(NoteNaming naming) {
        // The naming is stored by ordinal, and commit() writes synchronously, so the next lesson
        // opened reads the new value.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("KEY_NOTE_NAMES", naming.ordinal()).commit();
    }

    @Test
    public void levelProgressCountsReadLessonsAndLastTriesFrom90Percent() {
        startLearn();
        assertEquals(4, ((LinearLayout) activity.findViewById(R.id.topicsCardsLayout)).getChildCount());
        assertEquals("Level 1", cardText(0, R.id.topicTitle));
        assertEquals("12 lessons", cardText(0, R.id.lessonsCount));
        assertEquals("0%", cardText(0, R.id.topicStatus));

        // Read the first text lesson, pass one exercise lesson with 90% and another with 89%.
        tapRow(openLevel(0), 0);
        // The tries are saved while the lesson is open. The first back() leaves the text lesson
        // and the second leaves the lesson list, so the topics fragment shows the cards again.
        saveLastTry(1, new NoteLengthChoice(DurationType.QUARTER), 9, 1);
        saveLastTry(3, new IntervalElement(Pitch.parse("C4")), 8, 1);
        back();
        back();
        assertTrue(current() instanceof LearnTopicsListFragment);
        // 2 of 12 lessons done: the 89% try does not count.
        assertEquals("17%", cardText(0, R.id.topicStatus));
        assertEquals(17, ((android.widget.ProgressBar) card(0).findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void levelsTwoToFourSendAFreeUserToUpgradeAndOpenForPremium() {
        startLearn();
        for (int level = 1; level < 4; level++) {
            assertEquals(View.VISIBLE, card(level).findViewById(R.id.topicPaid).getVisibility());
            assertEquals(View.INVISIBLE, card(level).findViewById(R.id.topicStatus).getVisibility());
        }
        assertEquals(View.GONE, card(0).findViewById(R.id.topicPaid).getVisibility());
        card(2).performClick();
        idle();
        assertEquals(UpgradeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(current() instanceof LearnTopicsListFragment);

        // Premium (set after the billing stand-in answered "not bought"): every level shows its
        // progress, which needs each level's exercise lessons to be seeded.
        Application app = RuntimeEnvironment.getApplication();
        // The premium flag is written straight into PurchasePrefs. Opening level 1 and going back
        // makes the topics fragment rebuild its cards with the flag set.
        PurchasePrefs.putBooleanPreference(app, "KEY_PREMIUM_UPGRADE_STATUS", true);
        card(0).performClick();
        idle();
        back();
        for (int level = 1; level < 4; level++) {
            assertEquals(View.GONE, card(level).findViewById(R.id.topicPaid).getVisibility());
            assertEquals("0%", cardText(level, R.id.topicStatus));
        }
        ListView list = openLevel(3);
        // Opening level 4 as premium starts no activity, and its list has 15 lessons.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(15, list.getAdapter().getCount());
        assertEquals("Thirty-second notes", rowText(list, 0, R.id.textViewTitle));
    }

    @Test
    public void aMissingExerciseLessonIsNotDoneAndItsRowOpensNothing() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExerciseRepository repo = ExerciseRepository.getInstance(activity);
        repo.deleteExercises(activity, List.of(repo.findByLearnMode(1)));
        activity.findViewById(R.id.buttonLearn).performClick();
        idle();
        assertEquals("0%", cardText(0, R.id.topicStatus));
        ListView list = openLevel(0);
        assertEquals("", rowText(list, 1, R.id.textViewSubtitle));
        tapRow(list, 1);
        assertTrue(current() instanceof LearnLessonsListFragment);
    }

    @Test
    public void lessonListShowsNumberedRowsWithReadMarksAndRates() {
        startLearn();
        LessonReadPrefs.setLessonRead(activity, "level_1", "time_sig", true);
        saveLastTry(1, new NoteLengthChoice(DurationType.HALF), 9, 1);
        saveLastTry(3, new IntervalElement(Pitch.parse("E4")), 8, 1);
        ListView list = openLevel(0);
        assertEquals(12, list.getChildCount());
        assertEquals("Lesson 1", rowText(list, 0, R.id.textViewLessonNr));
        assertEquals("Note values", rowText(list, 0, R.id.textViewTitle));
        assertEquals("Reading", rowText(list, 0, R.id.textViewSubtitle));
        assertEquals("Lesson 12", rowText(list, 11, R.id.textViewLessonNr));
        assertEquals("Exercise: key signatures", rowText(list, 11, R.id.textViewTitle));
        // An exercise row is subtitled with its exercise type.
        assertEquals(Exercise.TrainingType.KEYSIG_IDENT.getTitle(activity), rowText(list, 11, R.id.textViewSubtitle));

        // Unread text lesson: book icon; read one: check mark.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.imgViewStatus24dp).getVisibility());
        // An unread text lesson shows only the 24dp status icon; row 2, marked read, shows the
        // 36dp one.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.imgViewStatus36dp).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.imgViewStatus36dp).getVisibility());
        // Exercise rows: 90% in green, 89% in red, no try yet: no rate.
        TextView passed = list.getChildAt(1).findViewById(R.id.txtViewSuccessRate);
        TextView failed = list.getChildAt(5).findViewById(R.id.txtViewSuccessRate);
        assertEquals("90%", passed.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.lesson_item_green), passed.getCurrentTextColor());
        assertEquals("89%", failed.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.lesson_item_red), failed.getCurrentTextColor());
        // Row 3 has no saved try, so its rate is hidden and the 24dp icon shows instead.
        assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.txtViewSuccessRate).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.imgViewStatus24dp).getVisibility());
    }

    @Test
    public void textLessonLoadsItsPageWithPlaceholdersReplacedAndIsMarkedRead() {
        startLearn();
        ListView list = openLevel(0);
        assertFalse(LessonReadPrefs.isLessonRead(activity, "level_1", "accidentals"));
        tapRow(list, 6);
        assertTrue(current() instanceof LearnWebViewFragment);
        assertTrue(LessonReadPrefs.isLessonRead(activity, "level_1", "accidentals"));
        assertEquals("Accidentals", activity.getSupportActionBar().getTitle().toString());
        String html = lessonHtml();
        assertTrue(html, html.contains("<h2>Accidentals</h2>"));
        assertTrue(html.contains("<body class=\"cdefgab\">"));
        assertTrue(html.contains("html {background: white;color: black;}"));
        assertTrue(html.contains("keyboard_cdefgab.svg"));
        assertFalse(html.contains("["));

        // German note names give the H variant; the solfege names fall back to the letter page.
        back();
        setNoteNames(NoteNaming.CDEFGAH);
        // After back() the lessons list is looked up again before the row is tapped.
        tapRow(activity.findViewById(R.id.lessonsList), 6);
        assertTrue(lessonHtml().contains("keyboard_cdefgah.svg"));
        back();
        setNoteNames(NoteNaming.DoReMiFaSoLaTi);
        tapRow(activity.findViewById(R.id.lessonsList), 6);
        assertTrue(lessonHtml().contains("<body class=\"cdefgab\">"));
    }

    @Test
    @Config(qualifiers = "de-rDE-night")
    public void germanDarkUserGetsTheEnglishPageWithHAndDarkImages() {
        // The German, night-mode device still gets the English page, with H note names, "_dark"
        // images and the dark style rule.
        startLearn();
        tapRow(openLevel(0), 6);
        String html = lessonHtml();
        assertTrue(html, html.contains("<h2>Accidentals</h2>"));
        assertTrue(html.contains("keyboard_cdefgah_dark.svg"));
        assertTrue(html.contains("html {background: black;color: white;}"));
    }

    @Test
    public void everyTextLessonHasAnEnglishPageWhoseImagesExist() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Pattern img = Pattern.compile("src=\"([^\"]+)\"");
        int pages = 0;
        for (List<LessonRegistry.Lesson> lessons : LessonRegistry.LEVEL_LESSONS.values()) {
            for (LessonRegistry.Lesson lesson : lessons) {
                if (!(lesson instanceof LessonRegistry.TopicLesson)) continue;
                String html;
                try (InputStream in = app.getAssets().open("learn/" + ((LessonRegistry.TopicLesson) lesson).topicKey + "_en.html")) {
                    // The "\\A" delimiter makes the whole stream one token, so next() returns the
                    // entire page.
                    html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                }
                assertTrue(html.contains("<h2>" + app.getString(lesson.titleRes) + "</h2>"));
                Matcher m = img.matcher(html);
                while (m.find()) {
                    for (String names : new String[]{"cdefgab", "cdefgah"}) {
                        for (String theme : new String[]{"", "_dark"}) {
                            app.getAssets().open("learn/" + m.group(1).replace("[NOTESYSTEM_BH]", names).replace("[IMG_THEME]", theme)).close();
                        }
                    }
                }
                pages++;
            }
        }
        // Counting the pages makes the test fail if the registry loses or gains text lessons, not
        // only if a page is broken.
        assertEquals(21, pages);
    }

    @Test
    public void exerciseLessonStartsItsSeededExercise() {
        startLearn();
        tapRow(openLevel(0), 1);
        Fragment fragment = current();
        assertTrue(fragment instanceof ExerciseFragment);
        Exercise exercise = (Exercise) fragment.getArguments().getSerializable(ExerciseFragment.ExtraKey.EXERCISE.name());
        assertEquals(Exercise.TrainingType.NOTE_LENGTHS_IDENT, exercise.getTrainingType());
        assertEquals(ExerciseRepository.getInstance(activity).findByLearnMode(1).getId(), exercise.getExercise().getId());
    }
}
