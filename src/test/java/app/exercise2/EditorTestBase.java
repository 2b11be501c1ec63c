package app.exercise2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppSteps.idle;
import static testsupport.AppSteps.resetSingletons;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import app.exercise.ExerciseRepository;
import app.exercise3.ExerciseListFragment;
import com.calrilia.musictheory.MainActivity;
import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;
import exercise.Exercise;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Opens the editors from an exercise list's "+" as a user would, and works their views. */
abstract class EditorTestBase {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void start() {
        // The repository singleton would keep the previous test's database.
        resetSingletons(ExerciseRepository.class);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** A rotation: Android rebuilds the activity and its fragments from their saved state. */
    void recreate() {
        activity = controller.recreate().get();
        idle();
    }

    /** The type's list, opened as ExerciseTypeListFragment opens it, then its "+" button. */
    void add(Exercise.TrainingType type) {
        ExerciseListFragment list = new ExerciseListFragment();
        Bundle args = new Bundle();
        args.putSerializable("PARAM_TRAINING_TYPE", type);
        list.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, list).addToBackStack(null).commit();
        idle();
        list.requireView().findViewById(R.id.exercise_list_fragment_add_button).performClick();
        idle();
    }

    BaseExerciseEditFragment editor() {
        return (BaseExerciseEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    <T extends View> T view(int id) {
        return editor().requireView().findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }

    View dialog(String tag) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    static void tick(View dialog, int id, boolean on) {
        CheckBox box = dialog.findViewById(id);
        if (box.isChecked() != on) box.performClick();
    }

    static void ok(View dialog) {
        dialog.findViewById(R.id.btnOK).performClick();
        idle();
    }

    /** Ticks or unticks row i of a checklist through the row's own check box. */
    void toggleRow(int listId, int row) {
        ListView list = view(listId);
        list.getAdapter().getView(row, null, list).findViewById(R.id.checked_list_item_check_box).performClick();
    }

    void select(int spinnerId, int position) {
        ((Spinner) view(spinnerId)).setSelection(position);
        idle();
    }

    void save() {
        shadowOf(activity).clickMenuItem(R.id.menuitem_Done);
        idle();
    }

    /** The message of the warning that Save showed (null if none), closing it. */
    static String warning() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String msg = dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
        if (dialog != null) dialog.dismiss();
        return msg;
    }

    /** The type's one custom exercise, as the exercise that runs it reads it. */
    Exercise saved(Exercise.TrainingType type) {
        Exercise found = null;
        for (DBExercise e : ExerciseRepository.getInstance(activity).findExercises(type, false, false, null))
            if (e.getCustom() == 1) {
                assertEquals(null, found);
                found = Exercise.create(activity, e);
            }
        return found;
    }
}
