package app.exercise2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import app.exercise.ExerciseRepository;
import app.exercise3.ExerciseListFragment;
import app.theory.Clef;
import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.musictheory.R;
import exercise.Exercise;
import exercise.NoteIdentExercise;
import statistics.MusicElementStats;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 32: the common editor frame and the clef and range dialogs of OptionsPanel. */
@RunWith(RobolectricTestRunner.class)
public class StaffOptionsEditorTest extends EditorTestBase {

    @Test
    public void clefsAndRangeThroughTheirDialogs() {
        add(Exercise.TrainingType.NOTES_IDENT);
        shadowOf(activity).clickMenuItem(R.id.menuitem_Cancel);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof ExerciseListFragment);
        assertEquals(null, saved(Exercise.TrainingType.NOTES_IDENT));

        add(Exercise.TrainingType.NOTES_IDENT);
        assertEquals(activity.getString(R.string.general_save),
                shadowOf(activity).getOptionsMenu().findItem(R.id.menuitem_Done).getTitle().toString());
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
        // Opened again through Edit, the editor shows what was saved; changed settings of an
        // exercise with results archive the old row and add the edited one.
        DBExercise row = saved.getExercise();
        long oldId = row.getId();
        ExerciseRepository.getInstance(activity).saveResult(activity, row, new Date(), new MusicElementStats(), null);
        BaseExerciseEditFragment.openExerciseFragment(activity, row, Exercise.TrainingType.NOTES_IDENT);
        idle();
        assertEquals("3 up, 0 down", ((TextView) view(R.id.textViewRange)).getText().toString());
        click(R.id.textViewClefs);
        tick(dialog("clefsDialog"), R.id.chkAlto, false);
        ok(dialog("clefsDialog"));
        save();
        assertEquals(1, ExerciseRepository.getInstance(activity).getExercise(oldId).getArchived().intValue());
        NoteIdentExercise edited = (NoteIdentExercise) saved(Exercise.TrainingType.NOTES_IDENT);
        assertEquals(Arrays.asList(Clef.MEZZO_SOPRANO), edited.range.clefs);
    }
}
