package app.exercise2;

import static org.junit.Assert.assertEquals;

import android.view.View;

import app.theory.Scales;
import com.calrilia.musictheory.R;
import exercise.Exercise;
import exercise.ScaleIdentExercise;
import exercise.ScaleIntervalsExercise;
import exercise.ScaleIntervalsFromTonicExercise;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 38: the scale editors; the scale-interval exercises store only their scales. */
@RunWith(RobolectricTestRunner.class)
public class ScaleEditorsTest extends EditorTestBase {

    @Test
    public void scaleEditors() {
        add(Exercise.TrainingType.SCALES_PIANO);
        toggleRow(R.id.list, 0);
        save();
        assertEquals(activity.getString(R.string.at_least_two_scale_selected_warning), warning());
        toggleRow(R.id.list, 5);
        save();
        ScaleIdentExercise piano = (ScaleIdentExercise) saved(Exercise.TrainingType.SCALES_PIANO);
        assertEquals(Arrays.asList(Scales.all.get(0), Scales.all.get(5)), piano.scales);
        assertEquals(Exercise.AnswerMode.NOTATION_TO_INSTRUMENT, piano.getAnswerMode());

        add(Exercise.TrainingType.SCALE_INTERVALS);
        assertEquals(View.GONE, view(R.id.textViewClefs).getVisibility());
        save();
        assertEquals(activity.getString(R.string.at_least_one_scale_selected_warning), warning());
        toggleRow(R.id.list, 2);
        save();
        assertEquals(Arrays.asList(Scales.all.get(2)),
                ((ScaleIntervalsExercise) saved(Exercise.TrainingType.SCALE_INTERVALS)).intervals);

        add(Exercise.TrainingType.SCALE_INTERVALS_FROM_TONIC);
        toggleRow(R.id.list, 1);
        toggleRow(R.id.list, 3);
        save();
        ScaleIntervalsFromTonicExercise fromTonic = (ScaleIntervalsFromTonicExercise) saved(Exercise.TrainingType.SCALE_INTERVALS_FROM_TONIC);
        assertEquals(Arrays.asList(Scales.all.get(1), Scales.all.get(3)), fromTonic.intervals);
        // Opened again through Edit, the saved scales are ticked.
        BaseExerciseEditFragment.openExerciseFragment(activity, fromTonic.getExercise(), Exercise.TrainingType.SCALE_INTERVALS_FROM_TONIC);
        idle();
        assertEquals("[false, true, false, true]", Arrays.toString(Arrays.copyOf(((ScaleIntervalsFragment) editor()).listAdapter.checked, 4)));
    }
}
