/*
 * Opens each exercise type on the Notes and Scales tabs through Practice. Each one is answered
 * right once, then wrong once, through that type's own input: choice buttons, note and rest
 * buttons, interval or step buttons, or the on-screen piano. The test then checks the captions,
 * the score and the saved counts. The helpers buttons and wrongSaysItIs cover the plain
 * choice-button types. The other types pick their taps from the question's correct choice, cast to
 * the kind that exercise uses. The piano tests also check scrolling, key tinting, touch cancel and
 * input kept across recreation.
 */
package exercise2;

import static exercise2.Practice.caption;
import static exercise2.Practice.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.exerciseactivity.pianoview.SmallScrollPianoView;
import com.calrilia.notationlib.NotationView;
import com.calrilia.notationlib.NoteColumn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.notation.element.NoteElement;
import app.theory.NoteEvent;
import app.theory.Pitch;
import exercise.CompleteBarExercise;
import piano.PianoView;
import question.ArpeggioQuestion;
import question.IntervalElement;
import question.QuestionState;
import testsupport.AppSteps;

/**
 * The exercise types of the Notes (tab 0) and Scales (tab 1) tabs, each started from
 * Practice and answered right, then wrong, through its answer view.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseTypesTest {
    /**
     * Button labels for the step-pattern exercise, indexed by step size minus one: a step of 1
     * taps the first label and a step of 4 the last.
     */
    private static final String[] STEPS = {"1ST", "1WT", "1T1/2", "2WT"};

    /**
     * Valid only for exercises whose correct choice is an ArpeggioQuestion; for any other the cast
     * fails.
     */
    private static ArpeggioQuestion scale(ExerciseFragment f) {
        return (ArpeggioQuestion) f.question.getCorrectChoice();
    }

    /** Answers with the buttons; the wrong answer's caption names the right one. */
    private static ExerciseFragment buttons(ExerciseFragment f, String prompt) {
        // The prompt is compared trimmed, and the question must still be unanswered when this
        // runs.
        assertEquals(prompt, caption(f).trim());
        Practice.answer(f, true);
        assertTrue(caption(f).startsWith("Correct!"));
        Practice.click(f, "Next");
        // After Next a fresh question is shown, so this wrong tap leaves the session at one right
        // and one wrong.
        Practice.answer(f, false);
        Practice.assertOneRightOneWrong(f);
        return f;
    }

    private static void wrongSaysItIs(ExerciseFragment f) {
        // The caption names the correct choice exactly as Practice.right renders its button text.
        assertEquals("Wrong.\n It is " + Practice.right(f) + ".", caption(f));
    }

    @Test
    public void noteIdentification() throws Exception {
        ExerciseFragment f = buttons(open(Practice.home(), 0, 0, 4), "Which note is this?"); // Notes in all clefs
        wrongSaysItIs(f);
        int notes = 0; // the wrong note is drawn beside the right one
        // Counts NoteElement items across every notation column and ignores items of other kinds;
        // any count but two fails.
        for (NoteColumn c : ((NotationView) f.getView().findViewById(R.id.notationView)).notation.columns)
            for (Object e : c.items) if (e instanceof NoteElement) notes++;
        assertEquals(2, notes);
    }

    @Test
    public void semitonesAndTones() throws Exception {
        ExerciseFragment f = open(Practice.home(), 0, 1, 0);
        Practice.answer(f, true);
        // The regex accepts either step and either direction, with one word for each of the two
        // note names. The caption is passed as the message, so a mismatch shows it.
        assertTrue(caption(f), caption(f).matches("Correct!\n(Semitone|Tone) (above|below) \\S+ is \\S+\\."));
        Practice.click(f, "Next");
        Practice.answer(f, false);
        assertTrue(caption(f).startsWith("Wrong.\n"));
        Practice.assertOneRightOneWrong(f);
    }

    @Test
    public void noteLengths() throws Exception {
        wrongSaysItIs(buttons(open(Practice.home(), 0, 2, 1), "Which note is this?"));
    }

    @Test
    public void completeTheBar() throws Exception {
        ExerciseFragment f = open(Practice.home(), 0, 3, 0); // Quarter notes: half and quarter note buttons
        assertEquals("Complete the bar.", caption(f).trim());
        // tapBarButton picks from the exercise's note list rather than the question's choices,
        // because these buttons are tagged with their NoteEvent.
        tapBarButton(f, true);
        assertEquals("Correct!\n", caption(f));
        Practice.click(f, "Next");
        tapBarButton(f, false);
        assertEquals("Wrong.\n", caption(f));
        Practice.assertOneRightOneWrong(f);
    }

    /** Taps the note or rest button holding the hidden value, or another one. */
    private static void tapBarButton(ExerciseFragment f, boolean right) {
        // The hidden value is the item at state.index in the question's measure.
        QuestionState state = (QuestionState) f.question.getCorrectChoice();
        for (NoteEvent e : ((CompleteBarExercise) f.exercise).getNotes())
            if (e.equals(state.measure.notes.get(state.index).item) == right) {
                f.getView().findViewWithTag(e).performClick();
                break;
            }
        AppSteps.idle();
    }

    @Test
    public void noteOnPiano() throws Exception {
        ExerciseFragment f = open(Practice.home(), 0, 4, 0);
        assertEquals("Play this note on the piano.", caption(f).trim());
        PianoView piano = Practice.piano(f);
        SmallScrollPianoView small = f.getView().findViewById(R.id.smallScrollPianoView);
        int scroll = piano.getScrollX(), x = small.getWidth() / 2;
        // Touches the middle of the small piano and drags 40 px to the right; the big keyboard's
        // scroll must grow.
        small.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        small.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + 40, 5, 0));
        assertTrue(piano.getScrollX() > scroll); // dragging the small piano scrolls the keyboard

        Practice.press(piano, ((IntervalElement) f.question.getCorrectChoice()).pitch);
        assertTrue(caption(f).startsWith("Correct!"));
        Practice.touch(piano, Pitch.C4, MotionEvent.ACTION_DOWN); // a held white key is tinted within its own edges
        List<Rect> tints = new ArrayList<>();
        // A Canvas subclass records every drawRect call that takes a Rect instead of drawing. It
        // copies each Rect, so later changes to the passed object do not alter the record.
        piano.draw(new Canvas(Bitmap.createBitmap(piano.getWidth(), piano.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(Rect r, Paint paint) {
                tints.add(new Rect(r));
            }
        });
        // c is the pixel width of the first white key, since WHITE_KEY_X is in thousandths of the
        // view width.
        int c = (int) (PianoView.WHITE_KEY_X[0] / 1000.0f * piano.getWidth());
        // The second recorded rect is the tint, inset by c/20 on each side with integer division;
        // for c = 100 that is 100 - 2 * 5 = 90.
        assertEquals(c - 2 * (c / 20), tints.get(1).width());
        Practice.touch(piano, Pitch.C4, MotionEvent.ACTION_CANCEL); // the system cancels the touch: the key lets go
        Practice.click(f, "Next");
        Pitch right = ((IntervalElement) f.question.getCorrectChoice()).pitch;
        // One semitone above the right pitch is always a different key, so the caption must read
        // Wrong.
        Practice.press(piano, Pitch.fromSharpSemitone(right.getSemitones() + 1));
        assertEquals("Wrong.\n", caption(f));
        Practice.assertOneRightOneWrong(f);
    }

    @Test
    public void scaleIntervalsFromTonic() throws Exception {
        ExerciseFragment f = open(Practice.home(), 1, 0, 0);
        assertTrue(caption(f).startsWith("What intervals are in\n"));
        // toIntervalString gives the scale's intervals separated by commas, each matching a button
        // label; tapping them all in turn answers right.
        for (String interval : scale(f).scale.toIntervalString().split(","))
            Practice.click(f, interval);
        assertEquals("Correct!\n", caption(f));
        Practice.click(f, "Next");
        // Taps a label the scale does not contain: A7, or d2 if the scale includes A7.
        Practice.click(f, scale(f).scale.toIntervalString().contains("A7") ? "d2" : "A7");
        assertEquals("Wrong.\n", caption(f));
        Practice.assertOneRightOneWrong(f);
    }

    @Test
    public void keySignatures() throws Exception {
        ExerciseFragment f = buttons(open(Practice.home(), 1, 1, 0), "Which key signature is this?");
        assertTrue(Practice.right(f).endsWith(" major"));
        wrongSaysItIs(f);
    }

    @Test
    public void scaleIdentification() throws Exception {
        wrongSaysItIs(buttons(open(Practice.home(), 1, 2, 0), "What scale is it?"));
    }

    @Test
    public void scaleStepPattern() throws Exception {
        ExerciseFragment f = open(Practice.home(), 1, 3, 0);
        // getStepSizes(true) yields sizes from 1 to 4, and each one is tapped through STEPS[step -
        // 1].
        for (int step : scale(f).scale.getStepSizes(true))
            Practice.click(f, STEPS[step - 1]);
        assertEquals("Correct!\n", caption(f));
        Practice.click(f, "Next");
        // step % 4 picks a different label than step - 1 for every size from 1 to 4; for example,
        // size 1 taps STEPS[1] instead of STEPS[0].
        Practice.click(f, STEPS[scale(f).scale.getStepSizes(true).get(0) % 4]); // a wrong first step ends the question
        assertEquals("Wrong.\n", caption(f));
        Practice.assertOneRightOneWrong(f);
    }

    @Test
    public void scaleOnPiano() throws Exception {
        ExerciseFragment f = open(Practice.home(), 1, 4, 0);
        // The caption puts the prompt and the scale name on separate lines.
        assertEquals("Play the scale\n" + Practice.right(f), caption(f));
        List<Pitch> pitches = scale(f).getPitches();
        Practice.press(Practice.piano(f), pitches.get(0));
        f = Practice.recreate(); // the key pressed before a rotation still counts
        for (Pitch p : pitches.subList(1, pitches.size()))
            Practice.press(Practice.piano(f), p);
        assertTrue(caption(f).startsWith("Correct!"));
        Practice.click(f, "Next");
        Pitch tonic = scale(f).getPitches().get(0);
        // The tonic alone is a right note, so only the second press decides the answer.
        Practice.press(Practice.piano(f), tonic);
        Practice.press(Practice.piano(f), Pitch.fromSharpSemitone(tonic.getSemitones() - 1)); // below the tonic
        assertEquals("Wrong.\n", caption(f));
        Practice.assertOneRightOneWrong(f);
    }
}
