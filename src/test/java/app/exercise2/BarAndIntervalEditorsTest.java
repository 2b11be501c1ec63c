package app.exercise2;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import app.theory.Duration;
import app.theory.DurationType;
import app.theory.Fraction;
import app.theory.Interval;
import com.calrilia.musictheory.R;
import exercise.CompleteBarExercise;
import exercise.Exercise;
import exercise.IntervalIdentExercise;
import exercise.IntervalIdentExercise2;
import exercise.IntervalNoteExercise;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 34 and 35: the complete-the-bar editor and the interval editors with their dialogs. */
@RunWith(RobolectricTestRunner.class)
public class BarAndIntervalEditorsTest extends EditorTestBase {

    @Test
    public void completeBarWithNoteDurationDialog() {
        add(Exercise.TrainingType.COMPLETE_BAR);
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
        assertEquals(ExerciseListFormatter.joinDisplayNames(activity, Arrays.asList(
                new Duration(DurationType.QUARTER, 0), new Duration(DurationType.QUARTER, 1))),
                ((TextView) view(R.id.textViewAnswerDurations)).getText().toString());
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
        click(R.id.textViewIntervals);
        View intervals = dialog("intervalsDialog");
        for (int id : new int[] {R.id.chk2, R.id.chk5, R.id.chk6, R.id.chk9, R.id.chk12}) tick(intervals, id, false);
        ok(intervals);
        save();
        assertEquals(activity.getString(R.string.at_least_two_intervals_selected_warning), warning());
        click(R.id.textViewIntervalsTitle);
        intervals = dialog("intervalsDialog");
        tick(intervals, R.id.chk16, true);
        ok(intervals);
        select(R.id.spinnerMaxAccidental, 2);
        save();
        IntervalIdentExercise ident = (IntervalIdentExercise) saved(Exercise.TrainingType.INTERVALS_IDENT);
        assertEquals(Arrays.asList(Interval.MINOR_SECOND, Interval.MAJOR_SIXTH), ident.answers);
        assertEquals(2, ident.maxAccidental);

        add(Exercise.TrainingType.INTERVALS_CONSTRUCTION);
        click(R.id.textViewIntervals);
        tick(dialog("intervalsDialog"), R.id.chk23, true);
        ok(dialog("intervalsDialog"));
        select(R.id.spinnerDirection, 2);
        save();
        IntervalNoteExercise construction = (IntervalNoteExercise) saved(Exercise.TrainingType.INTERVALS_CONSTRUCTION);
        assertEquals(Interval.PERFECT_OCTAVE, construction.intervals.get(6));
        assertEquals(0, construction.direction);

        add(Exercise.TrainingType.INTERVAL_NUMBERS_IDENT);
        click(R.id.textViewIntervalNumbers);
        View numbers = dialog("intervalNumbersDialog");
        tick(numbers, R.id.chk2, false);
        tick(numbers, R.id.chk8, true);
        ok(numbers);
        select(R.id.spinnerMaxAccidental, 0);
        save();
        IntervalIdentExercise2 byNumber = (IntervalIdentExercise2) saved(Exercise.TrainingType.INTERVAL_NUMBERS_IDENT);
        assertEquals(Arrays.asList(Interval.IntervalNumber.THIRD, Interval.IntervalNumber.FOURTH,
                Interval.IntervalNumber.FIFTH, Interval.IntervalNumber.OCTAVE), byNumber.intervals);
        assertEquals(0, byNumber.accidental);
    }
}
