package exercise2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calrilia.musictheory.MainActivity;
import com.calrilia.musictheory.R;
import com.calrilia.musictheory.exerciseactivity.pianoview.SmallScrollPianoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.notation.element.NoteElement;
import app.theory.NoteEvent;
import com.calrilia.notationlib.NotationView;
import com.calrilia.notationlib.NoteColumn;
import app.theory.Pitch;
import piano.PianoView;
import question.IntervalElement;
import question.QuestionState;

/** Jobs 12-16: the Notes tab's exercise types, each started from Practice and answered right, then wrong. */
@RunWith(RobolectricTestRunner.class)
public class NotesExercisesTest {

    private static String caption(ExerciseFragment f) {
        return Practice.text(f, R.id.textViewCaption);
    }

    @Test
    public void noteIdentification() {
        MainActivity a = Practice.home();
        ExerciseFragment f = Practice.open(a, 0, 0, 4); // Notes in all clefs
        Practice.answer(f, true);
        assertTrue(caption(f).startsWith("Correct!"));
        Practice.click(f, "Next");
        Practice.answer(f, false);
        String right = f.question.getCorrectChoice().getDisplayName(a, f.exercise);
        assertEquals("Wrong.\n It is " + right + ".", caption(f));
        assertEquals(2, notes(f)); // the wrong note beside the right one
        Practice.assertOneRightOneWrong(a, f);
    }

    @Test
    public void semitonesAndTones() {
        MainActivity a = Practice.home();
        ExerciseFragment f = Practice.open(a, 0, 1, 0);
        assertTrue(caption(f).startsWith("What note is a "));
        Practice.answer(f, true);
        assertTrue(caption(f), caption(f).matches("Correct!\n(Semitone|Tone) (above|below) \\S+ is \\S+\\."));
        Practice.click(f, "Next");
        Practice.answer(f, false);
        assertTrue(caption(f).startsWith("Wrong.\n"));
        Practice.assertOneRightOneWrong(a, f);
    }

    @Test
    public void noteLengths() {
        MainActivity a = Practice.home();
        ExerciseFragment f = Practice.open(a, 0, 2, 1);
        Practice.answer(f, true);
        Practice.click(f, "Next");
        Practice.answer(f, false);
        String right = f.question.getCorrectChoice().getDisplayName(a, f.exercise);
        assertEquals("Wrong.\n It is " + right + ".", caption(f));
        Practice.assertOneRightOneWrong(a, f);
    }

    @Test
    public void completeTheBar() {
        MainActivity a = Practice.home();
        ExerciseFragment f = Practice.open(a, 0, 3, 0); // Quarter notes: half and quarter note buttons
        assertEquals("Complete the bar.", caption(f).trim());
        tapBarButton(f, true);
        assertEquals("Correct!\n", caption(f));
        Practice.click(f, "Next");
        tapBarButton(f, false);
        assertEquals("Wrong.\n", caption(f));
        Practice.assertOneRightOneWrong(a, f);
    }

    private static int notes(ExerciseFragment f) {
        int notes = 0;
        for (NoteColumn c : ((NotationView) f.getView().findViewById(R.id.notationView)).notation.columns)
            for (Object e : c.items)
                if (e instanceof NoteElement) notes++;
        return notes;
    }

    /** Taps the note or rest button holding the hidden value, or another one. */
    private static void tapBarButton(ExerciseFragment f, boolean right) {
        QuestionState state = (QuestionState) f.question.getCorrectChoice();
        NoteEvent hidden = state.measure.notes.get(state.index).item;
        ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) f.getView().findViewById(R.id.answerInputViewContainer)).getChildAt(0)).getChildAt(0);
        for (int r = 0; r < rows.getChildCount(); r++)
            for (int c = 0; c < ((ViewGroup) rows.getChildAt(r)).getChildCount(); c++) {
                View b = ((ViewGroup) rows.getChildAt(r)).getChildAt(c);
                if (b.getTag() != null && hidden.equals(b.getTag()) == right) {
                    b.performClick();
                    Practice.idle();
                    return;
                }
            }
        throw new AssertionError("no button");
    }

    @Test
    public void noteOnPiano() {
        MainActivity a = Practice.home();
        ExerciseFragment f = Practice.open(a, 0, 4, 0);
        assertEquals("Play this note on the piano.", caption(f).trim());
        PianoView piano = Practice.piano(f);
        SmallScrollPianoView small = f.getView().findViewById(R.id.smallScrollPianoView);
        int scroll = piano.getScrollX(), x = small.getWidth() / 2;
        small.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        small.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + 40, 5, 0));
        assertTrue(piano.getScrollX() > scroll); // dragging the small piano scrolls the keyboard

        Pitch right = ((IntervalElement) f.question.getCorrectChoice()).pitch;
        Practice.press(piano, right);
        assertTrue(caption(f).startsWith("Correct!"));
        Practice.click(f, "Next");
        right = ((IntervalElement) f.question.getCorrectChoice()).pitch;
        Practice.press(piano, Pitch.fromSharpSemitone(right.getSemitones() + 1));
        assertEquals("Wrong.\n", caption(f));
        Practice.assertOneRightOneWrong(a, f);
    }
}
