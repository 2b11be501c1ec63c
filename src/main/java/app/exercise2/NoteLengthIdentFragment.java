/*
 * Edits a note-length exercise as a checkable list of seven note values, from breve to
 * thirty-second. onCreateView parses the stored lengths into a checked array aligned with
 * NOTE_VALUES, and the list adapter then holds that selection. validateExercise maps the checked
 * positions back to note values and saves them. The creator passes in the training type, and
 * onCreate recovers it from the saved exercise when the system rebuilds the fragment.
 */
package app.exercise2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import app.theory.DurationType;
import app.ui.CheckedListAdapter;
import app.ui2.Analytics;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;

import exercise.Exercise;
import exercise.NoteLengthIdentExercise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class NoteLengthIdentFragment extends BaseExerciseEditFragment {

    // fields
    CheckedListAdapter adapter;
    ListView listView;

    /**
     * This is the row order of the list: checked[i] in the adapter means NOTE_VALUES[i]. Inserting
     * or reordering entries shifts every row.
     */
    static final DurationType[] NOTE_VALUES = new DurationType[] {
            DurationType.BREVE,
            DurationType.WHOLE,
            DurationType.HALF,
            DurationType.QUARTER,
            DurationType.EIGHTH,
            DurationType.SIXTEENTH,
            DurationType.THIRTYSECOND
    };

    /**
     * Set by the one-argument constructor, or by onCreate on rebuild. onCreateView writes it onto
     * the record.
     */
    private Exercise.TrainingType trainingType;

    public NoteLengthIdentFragment(Exercise.TrainingType trainingType) {
        this.trainingType = trainingType;
    }

    /**
     * Used when the system rebuilds the fragment; onCreate reads the type back from the saved
     * state.
     */
    public NoteLengthIdentFragment() {
    }

    @Override
    protected String getDefaultParams() {
        try {
            // The default selects no note values, so a new exercise starts with nothing checked.
            // It cannot be saved until two rows are checked.
            return NoteLengthIdentExercise.toParamsFromArray(new DurationType[0]);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected boolean validateExercise(boolean verbose, DBExercise exercise, StringBuffer errorStringBuffer) {
        applyCommonFields(exercise);

        // check the items array
        List<DurationType> selectedNotes = new ArrayList<>();
        // For example, with rows 2 and 3 checked, selectedNotes becomes HALF, QUARTER.
        for (int i = 0; i < adapter.checked.length; i++) {
            if (adapter.checked[i]) {
                selectedNotes.add(NOTE_VALUES[i]);
            }
        }

        // Fewer than two checked values fails with a message and leaves the params unchanged.
        if (selectedNotes.size() < 2) {
            errorStringBuffer.append(getActivity().getResources().getString(R.string.at_least_two_note_values_selected_warning));
            return false;
        }


        String params;
        try {
            params = NoteLengthIdentExercise.toParams(selectedNotes);
        } catch (JSONException e) {
            Analytics.getInstance(getContext()).recordException(e);
            return false;
        }
        exercise.setParams(params);
        return true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        FrameLayout exerciseEditFrame = view.findViewById(R.id.exercise_edit_fragment_options);
        inflater.inflate(R.layout.exercise_edit_options_note_length_ident, exerciseEditFrame);

        exercise.setTrainingType(this.trainingType.ordinal());
        NoteLengthIdentExercise noteLengthExercise = null;
        try {
            noteLengthExercise = new NoteLengthIdentExercise(exercise);
        } catch (JSONException e) {
            Analytics.getInstance(getContext()).recordException(e);
            // Params that can't be read: the editor opens on the defaults, as for a new exercise.
            exercise.setParams(getDefaultParams());
            try {
                noteLengthExercise = new NoteLengthIdentExercise(exercise);
            } catch (JSONException e2) {
                throw new RuntimeException(e2);
            }
        }

        List<Map<String, Object>> items = buildItems();
        // Stored lengths that are not in NOTE_VALUES get no row, so the next save drops them.
        boolean[] checked = buildChecked(noteLengthExercise.lengths);

        adapter = new CheckedListAdapter(getActivity(), items, checked, CheckedListAdapter.LayoutStyle.ONE_LINE);
        listView = exerciseEditFrame.findViewById(R.id.list);
        listView.setAdapter(adapter);

        return view;
    }

    /**
     * Duplicates in lengths collapse to one checked row, and an empty list yields all false.
     */
    protected boolean[] buildChecked(List<DurationType> lengths) {
        int noteValuesCount = NOTE_VALUES.length;
        boolean[] checked = new boolean[noteValuesCount];
        for (int i = 0; i < noteValuesCount; i++) {
            if (lengths.contains(NOTE_VALUES[i])) {
                checked[i] = true;
            }
        }
        return checked;
    }

    /**
     * Builds one map per NOTE_VALUES entry, in the same order, holding only the display name under
     * DATA_KEY_TITLE.
     */
    protected List<Map<String, Object>> buildItems() {

        List<Map<String, Object>> items = new ArrayList<>();

        for (DurationType noteValue : NOTE_VALUES) {

            Map<String, Object> map = new HashMap<>();
            map.put("DATA_KEY_TITLE", noteValue.getDisplayName(getActivity()));
            items.add(map);
        }

        return items;
    }

    /**
     * There is nothing to rebind, because the selection lives in the adapter's checked array, not
     * in fragment fields.
     */
    @Override
    protected void refreshViews() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A rebuilt editor takes its type from the saved exercise, which onCreateView stamped with it.
            trainingType = Exercise.TrainingType.values()[exercise.getTrainingType()];
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
