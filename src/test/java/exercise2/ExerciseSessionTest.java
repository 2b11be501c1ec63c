/*
 * Drives one running exercise session from start to finish under Robolectric. It uses Practice's
 * helpers to open exercises from the home screen, tap answers and read back the caption and score
 * views. Each test starts from a fresh activity through Practice.home, so the stored result rows
 * it checks belong only to that test. The tests cover scoring and recreation, Back navigation with
 * the analytics log, leaving for the library and coming back, and sound output captured through
 * the audio track shadow's listener.
 */
package exercise2;

import static exercise2.Practice.caption;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.calrilia.musictheory.MainActivity;
import com.calrilia.musictheory.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.exercise.ExerciseRepository;
import app.library.LibraryFragment;
import app.theory.Pitch;
import exercise.ExerciseAnswer;
import question.ArpeggioQuestion;
import question.IntervalElement;
import statistics.TrainingResultFragment;
import testsupport.AppSteps;

@RunWith(RobolectricTestRunner.class)
public class ExerciseSessionTest {

    /** A session scores, explains, saves, keeps its state, adds the time played and advances by itself. */
    @Test
    public void sessionScoresSavesAndKeepsState() throws Exception {
        MainActivity a = Practice.home();
        ExerciseFragment f = Practice.open(a, 0, 0, 0); // Notes -> Notes identification -> Treble clef 1
        assertEquals("Which note is this?", caption(f).trim());
        // Nothing is answered yet, so the score reads zero of zero and Next must stay disabled
        // until the first tap.
        assertEquals("0/0 (0%)", Practice.score(f));
        assertFalse(f.getView().findViewById(R.id.buttonNext).isEnabled());
        // Practice.answer taps the button of the right choice; the caption then names that choice
        // and the score becomes one of one.
        Practice.answer(f, true);
        assertEquals("Correct!\n It is " + Practice.right(f) + ".", caption(f));
        assertEquals("1/1 (100%)", Practice.score(f));
        Practice.click(f, "Next");
        // The wrong tap ends the question, so the right tap after it must leave the score at 1/2
        // and the caption at Wrong.
        Practice.answer(f, false);
        Practice.answer(f, true); // a second tap is not scored
        assertEquals("Wrong.\n It is " + Practice.right(f) + ".", caption(f));
        Practice.assertOneRightOneWrong(f);

        // resumeTime is private, so reflection back-dates it. The recreation below then stores the
        // elapsed time as the result's duration, which is expected to be at least 5 and under 30
        // seconds to allow for a slow run.
        java.lang.reflect.Field resumed = ExerciseFragment.class.getDeclaredField("resumeTime");
        resumed.setAccessible(true); // resumed 5 s ago (Date reads the real clock)
        resumed.set(f, new Date(System.currentTimeMillis() - 5000));
        ExerciseAnswer question = f.question;
        // Recreation must restore the same question, the 1/2 score and the Wrong caption rather
        // than start a new question.
        f = Practice.recreate();
        assertEquals(question.getCorrectChoice(), f.question.getCorrectChoice());
        assertEquals("1/2 (50%)", Practice.score(f));
        assertTrue(caption(f).startsWith("Wrong."));
        int seconds = ExerciseRepository.getInstance(a).getAllResults().get(0).getDuration();
        assertTrue(seconds >= 5 && seconds < 30);

        // With auto advance on, a right answer keeps Next disabled. The next question appears by
        // itself once the main looper has run 700 ms of delayed work.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("KEY_AUTO_ADVANCE_TO_NEXT_QUESTION", true).commit();
        Practice.click(f, "Next");
        Practice.answer(f, true);
        assertFalse(f.getView().findViewById(R.id.buttonNext).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // Two right answers out of three give 2/3, shown rounded as 67%.
        assertEquals("2/3 (67%)", Practice.score(f));
        assertEquals("Which note is this?", caption(f).trim());
    }

    /** Back leaves to the list before any answer, to the result screen after one; the end is logged. */
    @Test
    public void backShowsResults() throws Exception {
        MainActivity a = Practice.home();
        Practice.open(a, 0, 0, 0);
        // Back with nothing answered returns to the exercise list and shows no result screen.
        a.onBackPressed();
        AppSteps.idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof app.exercise3.ExerciseListFragment);
        // Row 0 of the list reopens the same exercise as a new session.
        ExerciseFragment f = Practice.row(a, 0);
        for (int i = 0; i < 3; i++) { // three answered; the fourth, shown but unanswered, is not counted
            Practice.answer(f, true);
            Practice.click(f, "Next");
        }
        // Back after answering opens the result screen for the saved row. Its PARAM_RESULT_ID
        // argument must equal the id of the first stored result.
        a.onBackPressed();
        AppSteps.idle();
        TrainingResultFragment result = (TrainingResultFragment) a.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        assertEquals((long) ExerciseRepository.getInstance(a).getAllResults().get(0).getId(), result.getArguments().getLong("PARAM_RESULT_ID"));
        // The analytics calls reach Robolectric's log under the FirebaseAnalytics tag. Only the
        // short finish event may appear, never the full one.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("logEvent Training finished (short) Bundle[{Type=NOTES_IDENT")));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().noneMatch(log -> log.msg.startsWith("logEvent Training finished Bundle")));
    }

    /** The practice menu's Library item opens the library; Back returns to the exercise and its input. */
    @Test
    public void libraryFromExercise() throws Exception {
        MainActivity a = Practice.home();
        ExerciseFragment f = Practice.open(a, 1, 4, 0); // Scales on piano
        // Pressing the scale's first key before leaving checks that partial piano input survives
        // the trip to the library.
        List<Pitch> scale = ((ArpeggioQuestion) f.question.getCorrectChoice()).getPitches();
        Practice.press(Practice.piano(f), scale.get(0));
        assertTrue(shadowOf(a).clickMenuItem(R.id.menuitem_library));
        AppSteps.idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof LibraryFragment);
        a.onBackPressed();
        AppSteps.layout(a);
        // assertSame proves Back restores the very same fragment instance, so its question and
        // pressed key are kept.
        assertSame(f, a.getSupportFragmentManager().findFragmentById(R.id.main_fragment));
        // The remaining pitches complete the scale only if the first press was kept.
        for (Pitch p : scale.subList(1, scale.size()))
            Practice.press(Practice.piano(f), p);
        assertTrue(caption(f).startsWith("Correct!"));
    }

    /** With sounds on, the question's note, a pressed key and the wrong answer are played as tones. */
    @Test
    public void soundsPlayQuestionKeyAndAnswer() throws Exception {
        // Audio writes arrive on the player's thread, so both collections are synchronized; the
        // byte length of each write stands for one tone.
        List<Integer> tones = Collections.synchronizedList(new ArrayList<>());
        Set<Thread> players = Collections.synchronizedSet(new HashSet<>());
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            players.add(Thread.currentThread());
            tones.add(data.length);
        };
        // The listener is static on the shadow, so the finally block removes it to keep it from
        // counting tones in later tests.
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            MainActivity a = Practice.home();
            PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("KEY_SOUNDS_PREF", true).commit();
            ExerciseFragment f = Practice.open(a, 0, 4, 0); // Notes on piano
            // Opening the exercise plays the question's note as the first tone.
            waitFor(tones, 1);
            Pitch right = ((IntervalElement) f.question.getCorrectChoice()).pitch;
            // A key two semitones above the right pitch is a wrong answer. It plays the pressed
            // key and then the right answer, which makes three tones.
            Practice.press(Practice.piano(f), Pitch.fromSharpSemitone(right.getSemitones() + 2));
            waitFor(tones, 3);
            // The expected length of the third write works out to 2 * 22050 * 800 / 1000 = 35280
            // bytes.
            assertEquals(2 * 22050 * 800 / 1000, (int) tones.get(2)); // 800 ms of 16-bit mono at 22050 Hz
            assertEquals(1, players.size()); // the piano plays through the app's one player, starting no thread of its own
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    /**
     * Polls every 50 ms for at most 200 rounds, about 10 s. It then asserts the exact count, so an
     * extra tone fails as well as a missing one.
     */
    private static void waitFor(List<Integer> tones, int count) throws InterruptedException {
        for (int i = 0; i < 200 && tones.size() < count; i++) Thread.sleep(50); // the player runs on its own thread
        assertEquals(count, tones.size());
    }
}
