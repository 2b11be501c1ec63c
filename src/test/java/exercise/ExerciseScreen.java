/*
 * Drives an exercise from the home screen and answers it the way a user would. A constructor
 * resets shared singletons and starts MainActivity. open navigates through AppSteps and remembers
 * the ExerciseFragment that is shown. tap, note and next act on that fragment's answer view and
 * buttons. assertResult then reads the caption, the score and the saved result details. fragment
 * changes only through open, so open must run before any method that reads the question.
 */
package exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrilia.musictheory.MainActivity;
import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExerciseResultDetail;
import com.calrilia.musictheory.inappbilling.BillingClientLifecycle;

import java.util.function.Predicate;

import org.robolectric.Robolectric;

import app.exercise.ExerciseRepository;
import app.theory.Accidental;
import app.theory.Pitch;
import exercise2.ExerciseFragment;
import question.Question;
import testsupport.AppSteps;

/** Test helper (not a test): Home > Practice > tab > type > exercise, then taps on the answer view. */
public class ExerciseScreen {
    public final MainActivity activity;
    public ExerciseFragment fragment;

    public ExerciseScreen() {
        // these singletons would keep the previous test's database and billing state
        AppSteps.resetSingletons(ExerciseRepository.class, BillingClientLifecycle.class);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    public void idle() {
        AppSteps.idleAndLayout(activity);
    }

    /** Tab 2 is Intervals, 3 Chords; rows count from 0. Returns the fragment then shown. */
    public Fragment open(int tab, int typeRow, int exerciseRow) {
        Fragment f = AppSteps.openExercise(activity, tab, typeRow, exerciseRow);
        // Only an ExerciseFragment replaces the remembered fragment; a different screen, such as
        // the one shown when an exercise needs premium, keeps the old one, so callers check the
        // return value.
        if (f instanceof ExerciseFragment) fragment = (ExerciseFragment) f;
        return f;
    }

    public Question correct() {
        // The answer is read from the question currently shown, so it changes after next().
        return fragment.question.getCorrectChoice();
    }

    public String caption() {
        return text(activity.findViewById(R.id.textViewCaption));
    }

    /** Taps the visible answer button with this text or description. */
    public void tap(String text) {
        View b = button(text);
        // isShown requires the button and all of its ancestors to be visible, so a button that
        // exists but is hidden fails the test instead of being clicked.
        if (b == null || !b.isShown()) throw new AssertionError("no button " + text);
        b.performClick();
        idle();
    }

    public View button(String text) {
        // Only the answer container is searched, and a match is made on the visible text or the
        // content description; the first match found depth-first wins, and null means there is
        // none.
        return find(fragment.getView().findViewById(R.id.answerInputViewContainer),
                v -> text.equals(text(v)) || text.equals(v.getContentDescription()));
    }

    /** Note buttons: the letter, then the plain button for no accidental or a sign by its description. */
    public void note(Pitch p) {
        tap(p.letter.name());
        // No accidental and NATURAL both go to the plain button; null uses its label, and NATURAL
        // uses the lowercase description, since the condition below keeps it uncapitalised.
        String acc = p.accidental == null ? "\u266e" : p.accidental.name().replace('_', ' ').toLowerCase();
        // Other signs are matched by their capitalised description, so a name like X_Y becomes "x
        // y" and then "X y".
        tap(p.accidental == null || p.accidental == Accidental.NATURAL ? acc : acc.substring(0, 1).toUpperCase() + acc.substring(1));
    }

    public void next() {
        activity.findViewById(R.id.buttonNext).performClick();
        idle();
    }

    /** Caption verdict and score, and the saved result counting the question's element. */
    public void assertResult(String verdict, String score) {
        // The caption is the failure message; startsWith lets verdicts such as "Correct!" and
        // "Correct." both match "Correct".
        assertTrue(caption(), caption().startsWith(verdict));
        assertEquals(score, text(activity.findViewById(R.id.textViewScore)));
        for (DBExerciseResultDetail d : ExerciseRepository.getInstance(activity).getAllResultDetails())
            if (d.getMusicElement().equals(correct().toDbValue()) && (verdict.startsWith("C") ? d.getCorrect() : d.getIncorrect()) > 0) return;
        throw new AssertionError("not saved: " + correct().toDbValue());
    }

    public static String text(View v) {
        // Non-text views give null, so text comparisons on them simply fail.
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    public static View find(View v, Predicate<View> m) {
        // The view itself is tested before its children in a pre-order search, and the first match
        // is returned at once.
        if (m.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), m);
            if (r != null) return r;
        }
        return null;
    }
}
