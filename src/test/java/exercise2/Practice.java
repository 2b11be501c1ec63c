/*
 * Helpers that act like a user on the real activity. They start it with fresh singletons, walk the
 * menus to an exercise, find and tap buttons by their text, touch piano keys at computed
 * coordinates, and read the caption and score. The activity controller from the last home call is
 * kept in a static field, so recreate can rebuild that same activity. assertOneRightOneWrong
 * checks both the screen and the stored result rows.
 */
package exercise2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static testsupport.AppSteps.idle;
import static testsupport.AppSteps.layout;
import static testsupport.AppSteps.openExercise;
import static testsupport.AppSteps.openExerciseRow;
import static testsupport.AppSteps.resetSingletons;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calrilia.musictheory.MainActivity;
import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExerciseResultDetail;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import app.exercise.ExerciseRepository;
import app.theory.Pitch;
import piano.PianoView;
import piano.SoundPlayer;
import question.Question;
import sound.QuestionTracker;

/** Test-side steps of a user: home, Practice, a tab, a type row, an exercise row; then answers. */
final class Practice {
    /**
     * Set by home and used by recreate, so recreate needs an earlier home call in the same test.
     */
    static ActivityController<MainActivity> controller;

    static MainActivity home() {
        // the singletons keep the app context (and database) of an earlier test
        resetSingletons(ExerciseRepository.class, QuestionTracker.class, SoundPlayer.class);
        // setup takes the activity through create, start and resume; the looper is then idled
        // before the activity is returned.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Practice -> tab (0 Notes, 1 Scales) -> type row -> exercise row; returns the session. */
    static ExerciseFragment open(MainActivity activity, int tab, int typeRow, int exerciseRow) {
        return (ExerciseFragment) openExercise(activity, tab, typeRow, exerciseRow);
    }

    /** Taps a row of the shown exercise list; returns the session. */
    static ExerciseFragment row(MainActivity activity, int exerciseRow) {
        return (ExerciseFragment) openExerciseRow(activity, exerciseRow);
    }

    /** Recreates the activity (as on rotation); returns the restored session. */
    static ExerciseFragment recreate() {
        // The returned fragment is found by its tag in the new activity's manager, because the old
        // instance is gone.
        MainActivity activity = controller.recreate().get();
        layout(activity);
        return (ExerciseFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
    }

    static PianoView piano(ExerciseFragment f) {
        // The answer view is the container's first child; the cast fails for exercises that have
        // no piano.
        return (PianoView) ((ViewGroup) f.getView().findViewById(R.id.answerInputViewContainer)).getChildAt(0);
    }

    /**
     * Searches depth first for the first visible Button whose text equals text; a hidden view cuts
     * off its whole subtree.
     */
    private static Button button(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) return (Button) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            Button b = button(((ViewGroup) root).getChildAt(i), text);
            if (b != null) return b;
        }
        return null;
    }

    /** Taps the visible, enabled button showing text. */
    static void click(ExerciseFragment f, String text) {
        Button b = button(f.getView(), text);
        // A missing or disabled button fails the test at once rather than silently tapping
        // nothing.
        if (b == null || !b.isEnabled()) throw new AssertionError("no enabled button " + text);
        b.performClick();
        idle();
    }

    /** Taps the button of the question's right choice, or of its first wrong one. */
    static void answer(ExerciseFragment f, boolean right) {
        Question pick = f.question.getCorrectChoice();
        // For a wrong answer the loop keeps overwriting pick, so it ends on the last wrong choice
        // in the list; for a right answer pick stays on the correct choice.
        for (Question q : f.question.choices)
            if (!right && !q.equals(f.question.getCorrectChoice())) pick = q;
        click(f, pick.getDisplayName(f.getContext(), f.exercise));
    }

    /** The right choice's name as its button shows it. */
    static String right(ExerciseFragment f) {
        return f.question.getCorrectChoice().getDisplayName(f.getContext(), f.exercise);
    }

    static String caption(ExerciseFragment f) {
        return ((TextView) f.getView().findViewById(R.id.textViewCaption)).getText().toString();
    }

    static String score(ExerciseFragment f) {
        return ((TextView) f.getView().findViewById(R.id.textViewScore)).getText().toString();
    }

    /** Touches the key of pitch p on the piano (one octave on screen: the default piano width). */
    static void press(PianoView piano, Pitch p) {
        touch(piano, p, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
    }

    /** Sends the given touch actions to the key of pitch p. */
    static void touch(PianoView piano, Pitch p, int... actions) {
        // code counts semitones from C1, so code / 12 is the octave and code % 12 the note within
        // it; a pitch 36 semitones above C1 gives octave 3, note 0.
        int code = p.getSemitones() - Pitch.C1.getSemitones(), w = piano.getWidth();
        // black and white give the key's index among the octave's five black or seven white keys,
        // and -1 for the other kind.
        int black = Arrays.asList(1, 3, 6, 8, 10).indexOf(code % 12), white = Arrays.asList(0, 2, 4, 5, 7, 9, 11).indexOf(code % 12);
        // Key edges are in thousandths of the width. A black key's two edges sit side by side in
        // BLACK_KEY_X. A white key spans from the previous white edge (or 0) to its own edge (or
        // 1000 for the last key).
        float x = black >= 0 ? (PianoView.BLACK_KEY_X[2 * black] + PianoView.BLACK_KEY_X[2 * black + 1]) / 2
                : ((white == 0 ? 0 : PianoView.WHITE_KEY_X[white - 1]) + (white == 6 ? 1000 : PianoView.WHITE_KEY_X[white])) / 2f;
        // Black keys are touched one pixel from the top and white keys one pixel from the bottom.
        float y = black >= 0 ? 1 : piano.getHeight() - 1;
        // Scrolling by whole view widths brings the key's octave on screen, which works only if
        // the view shows exactly one octave.
        piano.scrollTo(code / 12 * w, 0);
        for (int action : actions) piano.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * w / 1000, y, 0));
        idle();
    }

    /** After one right and one wrong answer: the score reads 1/2 and the one result row holds both. */
    static void assertOneRightOneWrong(ExerciseFragment f) {
        assertEquals("1/2 (50%)", score(f));
        // sum[0] totals the correct answers and sum[1] the incorrect ones over every detail row,
        // so counts split across rows still add up.
        int[] sum = new int[2];
        for (DBExerciseResultDetail d : ExerciseRepository.getInstance(f.getContext()).getAllResultDetails()) {
            sum[0] += d.getCorrect();
            sum[1] += d.getIncorrect();
        }
        assertArrayEquals(new int[]{1, 1}, sum);
        assertEquals(1, ExerciseRepository.getInstance(f.getContext()).getAllResults().size());
    }
}
