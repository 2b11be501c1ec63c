package app.exercise2;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import app.theory.Clef;
import com.calrilia.musictheory.R;
import exercise.Exercise;
import exercise.NoteIdentExercise;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 32: the common editor frame and the clef and range dialogs of OptionsPanel. */
@RunWith(RobolectricTestRunner.class)
public class StaffOptionsEditorTest extends EditorTestBase {

    @Test
    public void clefsAndRangeThroughTheirDialogs() {
        add(Exercise.TrainingType.NOTES_IDENT);
        assertEquals("Treble, Bass", ((TextView) view(R.id.textViewClefs)).getText().toString());

        // Unticking every clef is refused on Save.
        click(R.id.textViewClefs);
        View clefs = dialog("clefsDialog");
        tick(clefs, R.id.chkTreble, false);
        tick(clefs, R.id.chkBass, false);
        ok(clefs);
        save();
        assertEquals(activity.getString(R.string.at_least_one_clef_selected_warning), warning());

        click(R.id.textViewClefsTitle);
        clefs = dialog("clefsDialog");
        tick(clefs, R.id.chkAlto, true);
        tick(clefs, R.id.chkMezzosoprano, true);
        ok(clefs);
        click(R.id.textViewRange);
        View range = dialog("rangeDialog");
        ((Spinner) range.findViewById(R.id.spinnerRangeUp)).setSelection(3);
        ((Spinner) range.findViewById(R.id.spinnerRangeDown)).setSelection(0);
        ok(range);
        assertEquals("3 up, 0 down", ((TextView) view(R.id.textViewRange)).getText().toString());
        name("Alto notes");
        save();
        assertEquals(null, warning());

        NoteIdentExercise saved = (NoteIdentExercise) saved(Exercise.TrainingType.NOTES_IDENT);
        assertEquals("Alto notes", saved.getExercise().getTitle());
        assertEquals(Arrays.asList(Clef.ALTO, Clef.MEZZO_SOPRANO), saved.range.clefs);
        // Opened again for Edit, the editor shows what was saved.
        BaseExerciseEditFragment.openExerciseFragment(activity, saved.getExercise(), Exercise.TrainingType.NOTES_IDENT);
        idle();
        assertEquals("3 up, 0 down", ((TextView) view(R.id.textViewRange)).getText().toString());
    }
}
