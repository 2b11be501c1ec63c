package exercise2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrilia.musictheory.MainActivity;
import com.calrilia.musictheory.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.theory.Pitch;
import piano.PianoView;
import question.ArpeggioQuestion;

/** Jobs 17-21: the Scales tab's exercise types, each started from Practice and answered right, then wrong. */
@RunWith(RobolectricTestRunner.class)
public class ScalesExercisesTest {

    private static final String[] STEPS = {"1ST", "1WT", "1T1/2", "2WT"};

    private static String caption(ExerciseFragment f) {
        return Practice.text(f, R.id.textViewCaption);
    }

    private static ArpeggioQuestion scale(ExerciseFragment f) {
        return (ArpeggioQuestion) f.question.getCorrectChoice();
    }

    @Test
    public void scaleIntervalsFromTonic() {
        MainActivity a = Practice.home();
        ExerciseFragment f = Practice.open(a, 1, 0, 0);
        assertTrue(caption(f).startsWith("What intervals are in\n"));
        for (String interval : scale(f).scale.toIntervalString().split(","))
            Practice.click(f, interval);
        assertEquals("Correct!\n", caption(f));
        Practice.click(f, "Next");
        Practice.click(f, scale(f).scale.toIntervalString().contains("A7") ? "d2" : "A7");
        assertEquals("Wrong.\n", caption(f));
        Practice.assertOneRightOneWrong(a, f);
    }

    @Test
    public void keySignatures() {
        MainActivity a = Practice.home();
        ExerciseFragment f = Practice.open(a, 1, 1, 0);
        assertEquals("Which key signature is this?", caption(f).trim());
        Practice.answer(f, true);
        Practice.click(f, "Next");
        Practice.answer(f, false);
        String right = f.question.getCorrectChoice().getDisplayName(a, f.exercise);
        assertTrue(right.endsWith(" major"));
        assertEquals("Wrong.\n It is " + right + ".", caption(f));
        Practice.assertOneRightOneWrong(a, f);
    }

    @Test
    public void scaleIdentification() {
        MainActivity a = Practice.home();
        ExerciseFragment f = Practice.open(a, 1, 2, 0);
        assertEquals("What scale is it?", caption(f).trim());
        Practice.answer(f, true);
        Practice.click(f, "Next");
        Practice.answer(f, false);
        assertEquals("Wrong.\n It is " + scale(f).getDisplayName(a, f.exercise) + ".", caption(f));
        Practice.assertOneRightOneWrong(a, f);
    }

    @Test
    public void scaleStepPattern() {
        MainActivity a = Practice.home();
        ExerciseFragment f = Practice.open(a, 1, 3, 0);
        for (int step : scale(f).scale.getStepSizes(true))
            Practice.click(f, STEPS[step - 1]);
        assertEquals("Correct!\n", caption(f));
        Practice.click(f, "Next");
        int first = scale(f).scale.getStepSizes(true).get(0);
        Practice.click(f, STEPS[first % 4]); // a wrong first step ends the question
        assertEquals("Wrong.\n", caption(f));
        Practice.assertOneRightOneWrong(a, f);
    }

    @Test
    public void scaleOnPiano() {
        MainActivity a = Practice.home();
        ExerciseFragment f = Practice.open(a, 1, 4, 0);
        assertEquals("Play the scale\n" + scale(f).getDisplayName(a, f.exercise), caption(f));
        List<Pitch> pitches = scale(f).getPitches();
        Practice.press(Practice.piano(f), pitches.get(0));
        f = Practice.recreate(); // the key pressed before a rotation still counts
        for (Pitch p : pitches.subList(1, pitches.size()))
            Practice.press(Practice.piano(f), p);
        assertTrue(caption(f).startsWith("Correct!"));
        PianoView piano = Practice.piano(f);
        Practice.click(f, "Next");
        pitches = scale(f).getPitches();
        Practice.press(piano, pitches.get(0));
        Practice.press(piano, Pitch.fromSharpSemitone(pitches.get(0).getSemitones() - 1)); // below the tonic
        assertEquals("Wrong.\n", caption(f));
        Practice.assertOneRightOneWrong(Practice.controller.get(), f);
    }
}
