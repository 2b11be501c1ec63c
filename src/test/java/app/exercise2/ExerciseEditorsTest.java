/*
 * Opens most exercise editors from their lists and checks which dialog choices, spinner positions
 * and row ticks become which fields of the exercise read back from the repository. It also covers
 * the editor frame: Cancel returning to the list, Save refusing too few choices with a warning,
 * reopening a saved row as Edit does, archiving an edited exercise that already has results, and
 * falling back to defaults for unreadable params. Further tests rebuild the activity with an
 * editor or a dialog open and check that the choices made before the rebuild still reach the
 * editor.
 */
package app.exercise2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppSteps.idle;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.exercise.ExerciseRepository;
import app.exercise3.ExerciseListFragment;
import app.theory.Clef;
import app.theory.Duration;
import app.theory.DurationType;
import app.theory.Fraction;
import app.theory.Interval;
import app.theory.Scales;
import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;
import exercise.CompleteBarExercise;
import exercise.Exercise;
import exercise.IntervalNumberIdentExercise;
import exercise.IntervalIdentExercise;
import exercise.IntervalNoteExercise;
import exercise.KeySigIdentExercise;
import exercise.NoteIdentExercise;
import exercise.NoteLengthIdentExercise;
import exercise.NoteStepExercise;
import exercise.ScaleIdentExercise;
import exercise.ScaleIntervalsExercise;
import exercise.ScaleIntervalsFromTonicExercise;
import statistics.MusicElementStats;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The editor frame with its clef and range dialogs, and the note-group,
 * complete-the-bar, interval and scale editors, each opened from its list's "+". */
@RunWith(RobolectricTestRunner.class)
public class ExerciseEditorsTest extends EditorTestBase {

    @Test
    public void clefsAndRangeThroughTheirDialogs() {
        add(Exercise.TrainingType.NOTES_IDENT);
        // Cancel pops the back stack entry that add pushed, so the list shows again and nothing is
        // stored.
        shadowOf(activity).clickMenuItem(R.id.menuitem_Cancel);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof ExerciseListFragment);
        assertEquals(null, saved(Exercise.TrainingType.NOTES_IDENT));

        add(Exercise.TrainingType.NOTES_IDENT);
        // A new note exercise starts with treble and bass ticked.
        assertEquals("Treble, Bass", ((TextView) view(R.id.textViewClefs)).getText().toString());

        // Unticking every clef is refused on Save.
        click(R.id.textViewClefs);
        View clefs = dialog("clefsDialog");
        tick(clefs, R.id.chkTreble, false);
        tick(clefs, R.id.chkBass, false);
        ok(clefs);
        // The dialog accepts the empty choice; only Save refuses it, with the clef warning.
        save();
        assertEquals(activity.getString(R.string.at_least_one_clef_selected_warning), warning());

        // The title opens the same clefs dialog; treble and bass stay unticked from the step
        // above, so only alto and mezzo-soprano get saved.
        click(R.id.textViewClefsTitle);
        clefs = dialog("clefsDialog");
        tick(clefs, R.id.chkAlto, true);
        tick(clefs, R.id.chkMezzosoprano, true);
        ok(clefs);
        click(R.id.textViewRange);
        View range = dialog("rangeDialog");
        ((Spinner) range.findViewById(R.id.spinnerRangeUp)).setSelection(3);
        ((Spinner) range.findViewById(R.id.spinnerRangeDown)).setSelection(0);
        // Spinner positions 3 and 0 come back in the summary as 3 up and 0 down.
        ok(range);
        assertEquals("3 up, 0 down", ((TextView) view(R.id.textViewRange)).getText().toString());
        ((EditText) view(R.id.exercise_edit_fragment_edit_name)).setText("Alto notes");
        save();
        // A null warning means the save went through.
        assertEquals(null, warning());

        NoteIdentExercise saved = (NoteIdentExercise) saved(Exercise.TrainingType.NOTES_IDENT);
        assertEquals("Alto notes", saved.getExercise().getTitle());
        assertEquals(Arrays.asList(Clef.ALTO, Clef.MEZZO_SOPRANO), saved.range.clefs);
        // Opened again through Edit, the editor shows what was saved; changed settings of an
        // exercise with results archive the old row and add the edited one.
        DBExercise row = saved.getExercise();
        long oldId = row.getId();
        // A stored result makes the next changed save of this row archive it instead of changing
        // it in place.
        ExerciseRepository.getInstance(activity).saveResult(activity, row, new Date(), new MusicElementStats(), null);
        // Opening the stored row directly, as Edit does, fills the editor from the saved params.
        BaseExerciseEditFragment.openExerciseFragment(activity, row, Exercise.TrainingType.NOTES_IDENT);
        idle();
        assertEquals("3 up, 0 down", ((TextView) view(R.id.textViewRange)).getText().toString());
        click(R.id.textViewClefs);
        tick(dialog("clefsDialog"), R.id.chkAlto, false);
        ok(dialog("clefsDialog"));
        save();
        // The old row is kept with archived set to 1, and the one custom exercise found afterwards
        // holds the edited clefs.
        assertEquals(1, ExerciseRepository.getInstance(activity).getExercise(oldId).getArchived().intValue());
        NoteIdentExercise edited = (NoteIdentExercise) saved(Exercise.TrainingType.NOTES_IDENT);
        assertEquals(Arrays.asList(Clef.MEZZO_SOPRANO), edited.range.clefs);
    }

    @Test
    public void keySignatureAndSemitoneEditors() {
        add(Exercise.TrainingType.KEYSIG_IDENT);
        // The key signature editor hides the range summary.
        assertEquals(View.GONE, view(R.id.textViewRange).getVisibility());
        click(R.id.textViewClefs);
        View clefs = dialog("clefsDialog");
        // The key-signature editor offers only the first three clefs.
        assertEquals(View.GONE, clefs.findViewById(R.id.chkTenor).getVisibility());
        // Treble stays ticked from the start, so the saved clefs are treble and alto.
        tick(clefs, R.id.chkBass, false);
        tick(clefs, R.id.chkAlto, true);
        ok(clefs);
        select(R.id.spinnerMajorMinor, 2);
        // Position 6 of the count spinner stores 7 accidentals; position 2 of the mode spinner
        // stores MAJOR_AND_MINOR.
        select(R.id.spinnerMaxAccsCount, 6);
        save();
        KeySigIdentExercise keySig = (KeySigIdentExercise) saved(Exercise.TrainingType.KEYSIG_IDENT);
        assertEquals(Arrays.asList(Clef.TREBLE, Clef.ALTO), keySig.range.clefs);
        assertEquals(KeySigIdentExercise.KeySigMode.MAJOR_AND_MINOR, keySig.mode);
        assertEquals(7, keySig.maxAccidentals);

        add(Exercise.TrainingType.SEMITONES_AND_TONES);
        // Position 1 of each spinner gives ONLY_TONES and a direction of -1, and the check box
        // click stores a maxSteps of 1.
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

    /** Confirming a dialog keeps the spinners' choices; the editor opens on the stored ones. */
    @Test
    public void keySignatureChoicesSurviveTheClefDialog() {
        add(Exercise.TrainingType.KEYSIG_IDENT);
        // Position p stands for p + 1 accidentals, so position 1 below is stored as the 2 asserted
        // at the end.
        assertEquals(3, ((Spinner) view(R.id.spinnerMaxAccsCount)).getSelectedItemPosition()); // "4 acc."
        select(R.id.spinnerMajorMinor, 1);
        select(R.id.spinnerMaxAccsCount, 1);
        click(R.id.textViewClefs);
        // Confirming the clef dialog unchanged must leave both spinner choices as set, which the
        // saved mode and count show.
        ok(dialog("clefsDialog"));
        save();
        KeySigIdentExercise keySig = (KeySigIdentExercise) saved(Exercise.TrainingType.KEYSIG_IDENT);
        assertEquals(KeySigIdentExercise.KeySigMode.ONLY_MINOR, keySig.mode);
        assertEquals(2, keySig.maxAccidentals);
    }

    @Test
    public void noteLengthAndPianoEditors() {
        add(Exercise.TrainingType.NOTE_LENGTHS_IDENT);
        // After row 3 fewer than two note values are ticked, so Save shows the two-values warning
        // and stores nothing.
        toggleRow(R.id.list, 3);
        save();
        assertEquals(activity.getString(R.string.at_least_two_note_values_selected_warning), warning());
        // Row 5 brings the ticks to the two asserted values, quarter and sixteenth.
        toggleRow(R.id.list, 5);
        save();
        assertEquals(Arrays.asList(DurationType.QUARTER, DurationType.SIXTEENTH),
                ((NoteLengthIdentExercise) saved(Exercise.TrainingType.NOTE_LENGTHS_IDENT)).lengths);

        add(Exercise.TrainingType.NOTES_PIANO);
        // The piano note exercise saves with its starting settings and answers from notation to
        // the instrument.
        save();
        NoteIdentExercise piano = (NoteIdentExercise) saved(Exercise.TrainingType.NOTES_PIANO);
        assertEquals(Exercise.AnswerMode.NOTATION_TO_INSTRUMENT, piano.getAnswerMode());
    }

    /** Stored params that can't be read open the editor on the defaults, as for a new exercise. */
    @Test
    public void unreadableParamsOpenOnTheDefaults() {
        for (Exercise.TrainingType type : new Exercise.TrainingType[]{Exercise.TrainingType.NOTES_IDENT,
                Exercise.TrainingType.KEYSIG_IDENT, Exercise.TrainingType.SEMITONES_AND_TONES, Exercise.TrainingType.COMPLETE_BAR,
                Exercise.TrainingType.INTERVALS_IDENT, Exercise.TrainingType.INTERVALS_CONSTRUCTION,
                Exercise.TrainingType.INTERVAL_NUMBERS_IDENT, Exercise.TrainingType.CHORDS_IDENT, Exercise.TrainingType.CHORD_INTERVALS,
                Exercise.TrainingType.SCALES_IDENT, Exercise.TrainingType.CHORDS_CONSTRUCTION,
                Exercise.TrainingType.NOTE_LENGTHS_IDENT, Exercise.TrainingType.CHORD_DIATONIC_IDENT}) {
            // The row is not in the repository, and its params of "{}" hold none of the editor's
            // settings.
            DBExercise row = new DBExercise();
            row.setParams("{}");
            BaseExerciseEditFragment.openExerciseFragment(activity, row, type);
            idle();
            // The defaults are taken before Save so they can be compared with what gets stored.
            String defaults = editor().getDefaultParams();
            save();
            // The chord list opens with nothing ticked; the scale and note value defaults tick nothing.
            int choose = type == Exercise.TrainingType.CHORD_INTERVALS ? R.string.at_least_two_chord_selected_warning
                    : type == Exercise.TrainingType.SCALES_IDENT ? R.string.at_least_two_scale_selected_warning
                    : type == Exercise.TrainingType.NOTE_LENGTHS_IDENT ? R.string.at_least_two_note_values_selected_warning : 0;
            // For the three types whose defaults tick too few choices, Save must show that type's
            // warning; every other type must store params equal to its defaults string.
            if (choose != 0) {
                assertEquals(activity.getString(choose), warning());
            } else {
                assertEquals(null, warning());
                assertEquals(defaults, saved(type).getExercise().getParams());
            }
        }
    }

    @Test
    public void completeBarWithNoteDurationDialog() {
        add(Exercise.TrainingType.COMPLETE_BAR);
        // Unticking chk3 leaves fewer than two answer durations, and the warning is compared as a
        // literal text.
        click(R.id.textViewAnswerDurations);
        View durations = dialog("answerDurations_dialog");
        tick(durations, R.id.chk3, false);
        ok(durations);
        save();
        assertEquals("Select at least two items for answer", warning());

        click(R.id.textViewAnswerDurations);
        durations = dialog("answerDurations_dialog");
        // chk7 is the dotted quarter (second row of five, second column).
        tick(durations, R.id.chk7, true);
        ok(durations);
        // Time signature position 1 stores 3/4, and with answer type position 1 barNotes stays
        // empty while barRests holds the quarter and the dotted quarter.
        select(R.id.spinnerTimeSignature, 1);
        select(R.id.spinnerTypeOfAnswer, 1);
        save();
        CompleteBarExercise bar = (CompleteBarExercise) saved(Exercise.TrainingType.COMPLETE_BAR);
        assertEquals(new Fraction(3, 4), bar.timeSignature);
        assertEquals(0, bar.barNotes.size());
        assertEquals(Arrays.asList(new Duration(DurationType.QUARTER, 0), new Duration(DurationType.QUARTER, 1)), bar.barRests);
    }

    @Test
    public void intervalEditorsWithTheirDialogs() {
        add(Exercise.TrainingType.INTERVALS_IDENT);
        // The title opens the intervals dialog as the summary does; chk1 off and chk16 on give the
        // six intervals asserted.
        click(R.id.textViewIntervalsTitle);
        View intervals = dialog("intervalsDialog");
        tick(intervals, R.id.chk1, false);
        tick(intervals, R.id.chk16, true);
        ok(intervals);
        select(R.id.spinnerMaxAccidental, 2);
        save();
        IntervalIdentExercise ident = (IntervalIdentExercise) saved(Exercise.TrainingType.INTERVALS_IDENT);
        assertEquals(Arrays.asList(Interval.MAJOR_SECOND, Interval.MINOR_THIRD, Interval.MAJOR_THIRD,
                Interval.PERFECT_FOURTH, Interval.PERFECT_FIFTH, Interval.MAJOR_SIXTH), ident.answers);
        assertEquals(2, ident.maxAccidental);

        add(Exercise.TrainingType.INTERVALS_CONSTRUCTION);
        click(R.id.textViewIntervals);
        // With chk23 ticked the perfect octave is the seventh stored interval, at index 6;
        // direction position 2 stores 0.
        tick(dialog("intervalsDialog"), R.id.chk23, true);
        ok(dialog("intervalsDialog"));
        select(R.id.spinnerDirection, 2);
        save();
        IntervalNoteExercise construction = (IntervalNoteExercise) saved(Exercise.TrainingType.INTERVALS_CONSTRUCTION);
        assertEquals(Interval.PERFECT_OCTAVE, construction.intervals.get(6));
        assertEquals(0, construction.direction);

        add(Exercise.TrainingType.INTERVAL_NUMBERS_IDENT);
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR")); // where "I" lowercases to a dotless i
        try {
            // Only the dialog's building runs under the Turkish default; the finally restores the
            // previous locale so later steps and tests are unaffected.
            click(R.id.textViewIntervalNumbers);
        } finally {
            Locale.setDefault(locale);
        }
        View numbers = dialog("intervalNumbersDialog");
        // The label must still read "ninth" with a dotted lowercase i although it was built under
        // that locale.
        assertEquals("ninth", ((TextView) numbers.findViewById(R.id.chk9)).getText().toString());
        // chk2 off and chk8 on leave third, fourth, fifth and octave; accidental position 0 stores
        // 0.
        tick(numbers, R.id.chk2, false);
        tick(numbers, R.id.chk8, true);
        ok(numbers);
        select(R.id.spinnerMaxAccidental, 0);
        save();
        IntervalNumberIdentExercise byNumber = (IntervalNumberIdentExercise) saved(Exercise.TrainingType.INTERVAL_NUMBERS_IDENT);
        assertEquals(Arrays.asList(Interval.IntervalNumber.THIRD, Interval.IntervalNumber.FOURTH,
                Interval.IntervalNumber.FIFTH, Interval.IntervalNumber.OCTAVE), byNumber.intervals);
        assertEquals(0, byNumber.accidental);
    }

    /** A rotation rebuilds the open editor and dialog; the dialog still shows and reports its choice. */
    @Test
    public void editorsAndDialogsSurviveRecreation() {
        // For each type the rebuilt activity must still show an editor of that type, compared by
        // ordinal with the stored training type.
        for (Exercise.TrainingType type : new Exercise.TrainingType[]{Exercise.TrainingType.SCALES_IDENT,
                Exercise.TrainingType.SCALE_INTERVALS_FROM_TONIC, Exercise.TrainingType.CHORDS_CONSTRUCTION,
                Exercise.TrainingType.NOTE_LENGTHS_IDENT}) {
            add(type);
            recreate();
            assertEquals(type.ordinal(), editor().exercise.getTrainingType());
            shadowOf(activity).clickMenuItem(R.id.menuitem_Cancel);
        }
        // Each entry holds the training type, the summary view id, the dialog tag and the check
        // box to tick.
        Object[][] dialogs = {
                {Exercise.TrainingType.NOTES_IDENT, R.id.textViewClefs, "clefsDialog", R.id.chkAlto},
                {Exercise.TrainingType.INTERVALS_IDENT, R.id.textViewIntervals, "intervalsDialog", R.id.chk16},
                {Exercise.TrainingType.INTERVAL_NUMBERS_IDENT, R.id.textViewIntervalNumbers, "intervalNumbersDialog", R.id.chk8},
                {Exercise.TrainingType.COMPLETE_BAR, R.id.textViewAnswerDurations, "answerDurations_dialog", R.id.chk7},
                {Exercise.TrainingType.CHORD_DIATONIC_IDENT, R.id.textViewScales, "diatonicChordScales_dialog", R.id.chk3}};
        for (Object[] d : dialogs) {
            add((Exercise.TrainingType) d[0]);
            int summary = (Integer) d[1];
            String before = ((TextView) view(summary)).getText().toString();
            click(summary);
            // The tick is made before the rotation and OK after it, so a changed summary shows the
            // rebuilt dialog kept the tick and still reports to the editor.
            tick(dialog((String) d[2]), (Integer) d[3], true);
            recreate();
            ok(dialog((String) d[2]));
            assertNotEquals(before, ((TextView) view(summary)).getText().toString());
            shadowOf(activity).clickMenuItem(R.id.menuitem_Cancel);
        }
        add(Exercise.TrainingType.NOTES_IDENT);
        click(R.id.textViewRange);
        ((Spinner) dialog("rangeDialog").findViewById(R.id.spinnerRangeUp)).setSelection(3);
        // Only the up spinner is set before the rotation; the down value keeps its starting
        // setting, which the summary shows as 1.
        recreate();
        ok(dialog("rangeDialog"));
        assertEquals("3 up, 1 down", ((TextView) view(R.id.textViewRange)).getText().toString());
    }

    /** The scale-interval exercises store only their scales. */
    @Test
    public void scaleEditors() {
        add(Exercise.TrainingType.SCALES_PIANO);
        toggleRow(R.id.list, 0);
        // Rows follow Scales.all in order, so rows 0 and 5 store its first and sixth scales.
        toggleRow(R.id.list, 5);
        save();
        ScaleIdentExercise piano = (ScaleIdentExercise) saved(Exercise.TrainingType.SCALES_PIANO);
        assertEquals(Arrays.asList(Scales.all.get(0), Scales.all.get(5)), piano.scales);
        assertEquals(Exercise.AnswerMode.NOTATION_TO_INSTRUMENT, piano.getAnswerMode());

        add(Exercise.TrainingType.SCALE_INTERVALS);
        assertEquals(View.GONE, view(R.id.textViewClefs).getVisibility());
        // No scale is ticked here at the start, so Save shows the one-scale warning.
        save();
        assertEquals(activity.getString(R.string.at_least_one_scale_selected_warning), warning());
        toggleRow(R.id.list, 2);
        recreate(); // a rotation keeps the tick
        save();
        assertEquals(Arrays.asList(Scales.all.get(2)),
                ((ScaleIntervalsExercise) saved(Exercise.TrainingType.SCALE_INTERVALS)).scales);

        add(Exercise.TrainingType.SCALE_INTERVALS_FROM_TONIC);
        toggleRow(R.id.list, 1);
        toggleRow(R.id.list, 3);
        save();
        ScaleIntervalsFromTonicExercise fromTonic = (ScaleIntervalsFromTonicExercise) saved(Exercise.TrainingType.SCALE_INTERVALS_FROM_TONIC);
        assertEquals(Arrays.asList(Scales.all.get(1), Scales.all.get(3)), fromTonic.scales);
        // Opened again through Edit, the saved scales are ticked.
        BaseExerciseEditFragment.openExerciseFragment(activity, fromTonic.getExercise(), Exercise.TrainingType.SCALE_INTERVALS_FROM_TONIC);
        idle();
        // Only the first four flags are compared, so the check holds whatever the number of
        // scales; rows 1 and 3 are the ticked ones.
        assertEquals("[false, true, false, true]", Arrays.toString(Arrays.copyOf(((ScaleIntervalsFragment) editor()).listAdapter.checked, 4)));
    }
}
