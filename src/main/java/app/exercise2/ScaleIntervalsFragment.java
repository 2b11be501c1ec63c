/*
 * An exercise editor shared by two exercise types with one UI. onCreateView adds a scale checklist
 * to the base layout, stamps the exercise with trainingType, and ticks the scales read from its
 * params. validateExercise turns the ticked rows back into params. trainingType comes from the
 * constructor, or from the saved exercise after recreation, and selects which exercise class reads
 * and writes the params. listAdapter exists only once onCreateView has run, so validation must
 * come after it.
 */
package app.exercise2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import app.theory.Scale;
import app.theory.Scales;
import app.ui.CheckedListAdapter;
import app.ui2.Analytics;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;

import exercise.Exercise;
import exercise.ScaleIntervalsExercise;
import exercise.ScaleIntervalsFromTonicExercise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Editor for the scale interval exercises (SCALE_INTERVALS and SCALE_INTERVALS_FROM_TONIC): a
 * checklist of Scales.all. Their params hold only the scales ("b"); questions are always in the
 * treble clef on C4, so the clef and range rows of the shared layout are hidden.
 */
public class ScaleIntervalsFragment extends BaseExerciseEditFragment {

    CheckedListAdapter listAdapter;
    ListView listView;
    /**
     * Set by the one-argument constructor; the no-argument one, which the system uses when
     * recreating the fragment, leaves it for onCreate to restore.
     */
    private Exercise.TrainingType trainingType;

    public ScaleIntervalsFragment() {
    }

    public ScaleIntervalsFragment(Exercise.TrainingType trainingType) {
        this.trainingType = trainingType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A rebuilt editor takes its type from the saved exercise, which onCreateView stamped with it.
        if (savedInstanceState != null)
            trainingType = Exercise.TrainingType.values()[exercise.getTrainingType()];
    }

    @Override
    protected String getDefaultParams() {
        try {
            // Both exercise types write the same params.
            return ScaleIntervalsExercise.toParams(new Scale[0]);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected boolean validateExercise(boolean verbose, DBExercise exercise, StringBuffer errorStringBuffer) {
        // Base fields are applied before the scale checks, so they are set even when validation
        // fails below.
        applyCommonFields(exercise);

        // Row i of listAdapter is Scales.all.get(i).
        List<Scale> list = Scales.all;
        List<Scale> selectedScales = new ArrayList<>();
        // checked has one entry per Scales.all item, as built by buildChecked, so index i is valid
        // in both.
        for (int i = 0; i < listAdapter.checked.length; i++) {
            if (listAdapter.checked[i]) {
                selectedScales.add(list.get(i));
            }
        }

        // generateQuestion picks one of the scales, so at least one is needed.
        if (selectedScales.size() < 1) {
            // Returning false leaves the exercise's params untouched and the message in
            // errorStringBuffer for the caller.
            errorStringBuffer.append(getActivity().getResources().getString(R.string.at_least_one_scale_selected_warning));
            return false;
        }

        String params;
        try {
            // trainingType chooses the formatter; ticking rows 0 and 2 passes Scales.all items 0
            // and 2, in list order.
            params = this.trainingType == Exercise.TrainingType.SCALE_INTERVALS
                    ? ScaleIntervalsExercise.toParams(selectedScales.toArray(new Scale[0]))
                    : ScaleIntervalsFromTonicExercise.toParams(selectedScales.toArray(new Scale[0]));
        } catch (JSONException e) {
            // A formatting failure is recorded and reported as a failed validation instead of
            // being thrown.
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
        // The options layout is inflated straight into the shared frame, which is why its rows are
        // looked up there.
        inflater.inflate(R.layout.exercise_edit_options_scales_ident, exerciseEditFrame);
        exerciseEditFrame.findViewById(R.id.textViewClefsTitle).setVisibility(View.GONE);
        exerciseEditFrame.findViewById(R.id.textViewClefs).setVisibility(View.GONE);
        exerciseEditFrame.findViewById(R.id.textViewRangeTitle).setVisibility(View.GONE);
        exerciseEditFrame.findViewById(R.id.textViewRange).setVisibility(View.GONE);

        // The stamp comes before the params are read, and onCreate relies on it after recreation.
        exercise.setTrainingType(this.trainingType.ordinal());
        // An empty default means a parse failure just leaves every row unticked.
        List<Scale> scales = new ArrayList<>();
        try {
            scales = this.trainingType == Exercise.TrainingType.SCALE_INTERVALS
                    ? new ScaleIntervalsExercise(exercise).scales
                    : new ScaleIntervalsFromTonicExercise(exercise).scales;
        } catch (JSONException e) {
            Analytics.getInstance(getContext()).recordException(e);
        }

        listAdapter = new CheckedListAdapter(getActivity(), buildItems(), buildChecked(scales), CheckedListAdapter.LayoutStyle.ONE_LINE);
        listView = exerciseEditFrame.findViewById(R.id.list);
        listView.setAdapter(listAdapter);

        return view;
    }

    protected boolean[] buildChecked(List<Scale> scales) {
        List<Scale> list = Scales.all;
        boolean[] checked = new boolean[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // contains matches by equals, so a saved scale absent from Scales.all gets no row and
            // is dropped at the next save.
            checked[i] = scales.contains(list.get(i));
        }
        return checked;
    }

    protected List<Map<String, Object>> buildItems() {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Scale scale : Scales.all) {
            Map<String, Object> map = new HashMap<>();
            // Rows follow Scales.all order, the same order buildChecked and validateExercise index
            // by.
            map.put("DATA_KEY_TITLE", scale.getShortName(getActivity()));
            items.add(map);
        }
        return items;
    }

    @Override
    protected void refreshViews() {
        // The checklist keeps its own state in listAdapter.checked.
    }
}
