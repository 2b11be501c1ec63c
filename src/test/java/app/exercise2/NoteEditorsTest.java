package app.exercise2;

import static org.junit.Assert.assertEquals;

import android.view.View;

import app.theory.Clef;
import app.theory.DurationType;
import com.calrilia.musictheory.R;
import exercise.Exercise;
import exercise.KeySigIdentExercise;
import exercise.NoteIdentExercise;
import exercise.NoteLengthIdentExercise;
import exercise.NoteStepExercise;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 33: the note-group editors. */
@RunWith(RobolectricTestRunner.class)
public class NoteEditorsTest extends EditorTestBase {

    @Test
    public void keySignatureAndSemitoneEditors() {
        add(Exercise.TrainingType.KEYSIG_IDENT);
        assertEquals(View.GONE, view(R.id.textViewRange).getVisibility());
        click(R.id.textViewClefs);
        View clefs = dialog("clefsDialog");
        // The key-signature editor offers only the first three clefs.
        assertEquals(View.GONE, clefs.findViewById(R.id.chkTenor).getVisibility());
        tick(clefs, R.id.chkBass, false);
        tick(clefs, R.id.chkAlto, true);
        ok(clefs);
        select(R.id.spinnerMajorMinor, 2);
        select(R.id.spinnerMaxAccsCount, 6);
        save();
        KeySigIdentExercise keySig = (KeySigIdentExercise) saved(Exercise.TrainingType.KEYSIG_IDENT);
        assertEquals(Arrays.asList(Clef.TREBLE, Clef.ALTO), keySig.range.clefs);
        assertEquals(KeySigIdentExercise.KeySigMode.MAJOR_AND_MINOR, keySig.mode);
        assertEquals(7, keySig.maxAccidentals);

        add(Exercise.TrainingType.SEMITONES_AND_TONES);
        select(R.id.spinnerExType, 1);
        select(R.id.spinnerDirection, 1);
        select(R.id.spinnerMaxAccidental, 2);
        click(R.id.chckMaxHeightStep);
        save();
        NoteStepExercise steps = (NoteStepExercise) saved(Exercise.TrainingType.SEMITONES_AND_TONES);
        assertEquals(NoteStepExercise.StepType.ONLY_TONES, steps.stepType);
        assertEquals(-1, steps.direction);
        assertEquals(2, steps.maxAccidental);
        assertEquals(1, steps.maxSteps);
    }

    @Test
    public void noteLengthAndPianoEditors() {
        add(Exercise.TrainingType.NOTE_LENGTHS_IDENT);
        toggleRow(R.id.list, 3);
        save();
        assertEquals(activity.getString(R.string.at_least_two_note_values_selected_warning), warning());
        toggleRow(R.id.list, 5);
        save();
        assertEquals(Arrays.asList(DurationType.QUARTER, DurationType.SIXTEENTH),
                ((NoteLengthIdentExercise) saved(Exercise.TrainingType.NOTE_LENGTHS_IDENT)).lengths);

        add(Exercise.TrainingType.NOTES_PIANO);
        save();
        NoteIdentExercise piano = (NoteIdentExercise) saved(Exercise.TrainingType.NOTES_PIANO);
        assertEquals(Exercise.AnswerMode.NOTATION_TO_INSTRUMENT, piano.getAnswerMode());
    }
}
