/*
 * Shows the exercise types of one ExerciseGroup and opens the chosen one. onCreate takes the group
 * from the fragment arguments, or from saved state after recreation. onCreateView runs after it
 * and builds the row maps for that group in a fixed order, then gives them to an
 * ExerciseTypeAdapter. A row tap passes its position to openExercise, which reads the row's
 * TrainingType and replaces main_fragment with an ExerciseListFragment on the back stack. The
 * group is saved under the same key it arrived with, so either path in onCreate finds it.
 */
package app.exercise3;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calrilia.musictheory.R;

import exercise.Exercise;
import app.ui2.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lists the exercise types of one exercise group.
 */
public class ExerciseTypeListFragment extends Fragment {

    private ListView listView;
    private ExerciseGroupFragment.ExerciseGroup group;
    /**
     * Row maps in display order; list positions from clicks index straight into this list.
     */
    private List<Map<String, Object>> items;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.exercise_type_list_fragment, container, false);

        listView = rootView.findViewById(R.id.exercise_type_list_view);
        // setupList needs listView assigned first and group already set by onCreate.
        setupList();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // GroupPagerAdapter puts the group in the arguments under this key.
            group = (ExerciseGroupFragment.ExerciseGroup) this.getArguments().getSerializable("SAVED_INSTANCE_TRAINING_GROUP");
        } else {
            group = (ExerciseGroupFragment.ExerciseGroup) savedInstanceState.getSerializable("SAVED_INSTANCE_TRAINING_GROUP");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name ends with the lower-case group name, for example
        // ExerciseTypeListFragment_intervals; Locale.ENGLISH keeps the lowering the same under
        // every device locale.
        Analytics.getInstance(this.getContext()).logScreenView("ExerciseTypeListFragment_" + this.group.name().toLowerCase(Locale.ENGLISH));
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Storing under the arguments' key lets onCreate read either source the same way after
        // recreation.
        bundle.putSerializable("SAVED_INSTANCE_TRAINING_GROUP", group);
    }

    /**
     * Each map carries the title, subtitle and TrainingType under the keys that
     * ExerciseTypeAdapter and openExercise read; an attached activity is needed to resolve the
     * strings.
     */
    private void addItem(List<Map<String, Object>> items, Exercise.TrainingType type, int resId_Title, int resId_Descr) {
        String title = getActivity().getResources().getString(resId_Title);
        String subTitle = getActivity().getResources().getString(resId_Descr);

        Map<String, Object> item = new HashMap<String, Object>();
        item.put("DATA_KEY_TITLE", title);
        item.put("DATA_KEY_SUBTITLE", subTitle);
        item.put("DATA_KEY_TRAINING_TYPE", type);
        items.add(item);
    }

    private void setupList() {
        // A fresh list is built on each call, so recreating the view does not duplicate rows.
        items = new ArrayList<Map<String, Object>>();
        // Each branch fixes both which types appear and their order: NOTES and SCALES give 5 rows,
        // INTERVALS 3 and CHORDS 7. For INTERVALS, tapping row 1 opens INTERVALS_IDENT.
        if (this.group == ExerciseGroupFragment.ExerciseGroup.NOTES) {
            addItem(items, Exercise.TrainingType.NOTES_IDENT, R.string.exercise_type_notes_ident, R.string.exercise_type_notes_ident_descr);
            addItem(items, Exercise.TrainingType.SEMITONES_AND_TONES, R.string.exercise_type_semitones_tones, R.string.exercise_type_semitones_tones_descr);
            addItem(items, Exercise.TrainingType.NOTE_LENGTHS_IDENT, R.string.exercise_type_note_lengths_ident, R.string.exercise_type_note_lengths_ident_descr);
            addItem(items, Exercise.TrainingType.COMPLETE_BAR, R.string.exercise_type_complete_bar, R.string.exercise_type_complete_bar_descr);
            addItem(items, Exercise.TrainingType.NOTES_PIANO, R.string.exercise_type_notes_piano, R.string.exercise_type_notes_piano_descr);
        }
        else if (this.group == ExerciseGroupFragment.ExerciseGroup.SCALES) {
            addItem(items, Exercise.TrainingType.SCALE_INTERVALS_FROM_TONIC, R.string.exercise_type_scale_intervalstonic, R.string.exercise_type_scale_intervalstonic_descr);
            addItem(items, Exercise.TrainingType.KEYSIG_IDENT, R.string.exercise_type_keysig_ident, R.string.exercise_type_keysig_ident_descr);
            addItem(items, Exercise.TrainingType.SCALES_IDENT, R.string.exercise_type_scales_ident, R.string.exercise_type_scales_ident_descr);
            addItem(items, Exercise.TrainingType.SCALE_INTERVALS, R.string.exercise_type_scale_intervals, R.string.exercise_type_scale_intervals_descr);
            addItem(items, Exercise.TrainingType.SCALES_PIANO, R.string.exercise_type_scales_piano, R.string.exercise_type_scales_piano_descr);
        }
        else if (this.group == ExerciseGroupFragment.ExerciseGroup.INTERVALS) {
            addItem(items, Exercise.TrainingType.INTERVAL_NUMBERS_IDENT, R.string.exercise_type_interval_numbers_ident, R.string.exercise_type_interval_numbers_ident_descr);
            addItem(items, Exercise.TrainingType.INTERVALS_IDENT, R.string.exercise_type_intervals_ident, R.string.exercise_type_intervals_ident_descr);
            addItem(items, Exercise.TrainingType.INTERVALS_CONSTRUCTION, R.string.exercise_type_intervals_constr, R.string.exercise_type_intervals_constr_descr);
        }
        else if (this.group == ExerciseGroupFragment.ExerciseGroup.CHORDS) {
            addItem(items, Exercise.TrainingType.CHORD_INTERVALS_FROM_TONIC, R.string.exercise_type_chord_intervalstonic, R.string.exercise_type_chord_intervalstonic_descr);
            addItem(items, Exercise.TrainingType.CHORDS_IDENT, R.string.exercise_type_chords_ident, R.string.exercise_type_chords_ident_descr);
            addItem(items, Exercise.TrainingType.CHORDS_CONSTRUCTION, R.string.exercise_type_chords_constr, R.string.exercise_type_chords_constr_descr);
            addItem(items, Exercise.TrainingType.CHORD_DIATONIC_IDENT, R.string.exercise_type_chords_diatonic_ident, R.string.exercise_type_chords_diatonic_ident_descr);
            addItem(items, Exercise.TrainingType.CHORD_DIATONIC_CONSTR, R.string.exercise_type_chords_diatonic_constr, R.string.exercise_type_chords_diatonic_constr_descr);
            addItem(items, Exercise.TrainingType.CHORD_INTERVALS, R.string.exercise_type_chord_intervals, R.string.exercise_type_chord_intervals_descr);
            addItem(items, Exercise.TrainingType.CHORDS_PIANO, R.string.exercise_type_chords_piano, R.string.exercise_type_chords_piano_descr);
        }

        ExerciseTypeAdapter adapter = new ExerciseTypeAdapter(getContext(), items);
        listView.setAdapter(adapter);
        // Clicks go through onItemClick to openExercise with the tapped row's position.
        listView.setOnItemClickListener(this::onItemClick);
    }

    /**
     * position must be a valid index into items; the new fragment receives that row's TrainingType
     * under PARAM_TRAINING_TYPE.
     */
    public void openExercise(final int position) {
        // For example, on the CHORDS list position 2 is the CHORDS_CONSTRUCTION row.
        Map<String, Object> item = items.get(position);
        Exercise.TrainingType trainingType = (Exercise.TrainingType) item.get("DATA_KEY_TRAINING_TYPE");

        ExerciseListFragment fragment = new ExerciseListFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("PARAM_TRAINING_TYPE", trainingType);
        fragment.setArguments(arguments);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Replacing the content of main_fragment, with the step added to the back stack, lets Back
        // undo the switch.
        transaction.replace(R.id.main_fragment, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        // commit only schedules the transaction, so the menu refresh is posted to this thread's
        // message queue to run after the current code finishes rather than immediately.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With a call of invalidateOptionsMenu, the options menu should completely be redrawn. This affects also the options menu in action bar.
                ExerciseTypeListFragment.this.getActivity().invalidateOptionsMenu();
            }
        });
    }

    /**
     * Bridges the ListView click callback to openExercise; parent, view and id are not needed.
     */
    private final void onItemClick(AdapterView parent, View view, int position, long id) {
        this.openExercise(position);
    }
}
