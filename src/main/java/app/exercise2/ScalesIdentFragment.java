/*
 * Edits the options of a scale identification exercise. It combines staff settings, edited through
 * the clef and range panel, with a checkable list of every scale in Scales.all. The training type
 * chosen by the creator picks the answer mode used to parse the stored params, and onCreate
 * recovers that type from the saved exercise after a rebuild. validateExercise saves the checked
 * scales and the settings, and carries the stored maxDistance over unchanged.
 */
package app.exercise2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import app.theory.Clef;
import app.theory.Scale;
import app.theory.Scales;
import app.ui.CheckedListAdapter;
import app.ui2.Analytics;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;

import exercise.Exercise;
import exercise.ScaleIdentExercise;
import exercise.StaffParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ScalesIdentFragment extends BaseExerciseEditFragment implements OptionsPanel.ClefRangeListener {

        // fields
    StaffParams settings;
    OptionsPanel clefRange;
    CheckedListAdapter listAdapter;
    ListView listView;
    /**
     * SCALES_IDENT parses the params with button answers. Any other type parses them with
     * instrument answers.
     */
    private Exercise.TrainingType trainingType;

    public ScalesIdentFragment(Exercise.TrainingType trainingType) {
        this.trainingType = trainingType;
    }

    /**
     * Used when the system rebuilds the fragment; onCreate reads the type back from the saved
     * state.
     */
    public ScalesIdentFragment() {
    }

    @Override
    public void onClefsChanged(List<Clef> clefs) {
        StaffParams old = settings;
        // Keeps both ledger-line counts and swaps only the clefs before rebinding.
        settings = new StaffParams(old.lowerLedgerLines, old.upperLedgerLines, clefs);
        refreshViews();
    }

    @Override
    public void onRangeChanged(int lower, int upper) {
        settings = new StaffParams(lower, upper, settings.clefs );
        refreshViews();
    }

    @Override
    protected String getDefaultParams() {
        try {
            // The defaults are treble and bass clefs with one ledger line each way, no scales, and
            // maxDistance -1. A new exercise therefore needs two scales checked before it can be
            // saved.
            return ScaleIdentExercise.toParams(new StaffParams(1, 1, new Clef[] {Clef.TREBLE, Clef.BASS}), new Scale[0], -1);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected boolean validateExercise(boolean verbose, DBExercise exercise, StringBuffer errorStringBuffer) {

        applyCommonFields(exercise);
        // Parses the record as it stands only to carry maxDistance over unchanged, since this
        // editor has no control for it. The cast holds only while the record's type yields a
        // ScaleIdentExercise.
        ScaleIdentExercise scaleIdentExercise = (ScaleIdentExercise) Exercise.create(getContext(), exercise);

        // check the items array
        List<Scale> list = Scales.all;
        List<Scale> selectedScales = new ArrayList<>();
        // The rows follow Scales.all order, so position i in checked is scale i of that list.
        for (int i = 0; i < listAdapter.checked.length; i++) {
            if (listAdapter.checked[i]) {
                selectedScales.add(list.get(i));
            }
        }

        // Fewer than two checked scales fails with a message and leaves the params unchanged.
        if (selectedScales.size() < 2) {
            errorStringBuffer.append(getActivity().getResources().getString(R.string.at_least_two_scale_selected_warning));
            return false;
        }

        String params;
        try {
            // The settings come from the field, the scales from the checkboxes, and maxDistance
            // from the record as parsed above.
            params = ScaleIdentExercise.toParams(this.settings, selectedScales.toArray(new Scale[0]), scaleIdentExercise.maxDistance);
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
        inflater.inflate(R.layout.exercise_edit_options_scales_ident, exerciseEditFrame);

        exercise.setTrainingType(this.trainingType.ordinal());
        ScaleIdentExercise scaleIdentExercise = null;
        try {
            // The answer mode is derived from the type the record was just stamped with.
            scaleIdentExercise = new ScaleIdentExercise(exercise,
                    this.trainingType == Exercise.TrainingType.SCALES_IDENT ? Exercise.AnswerMode.NOTATION_TO_BUTTONS : Exercise.AnswerMode.NOTATION_TO_INSTRUMENT);
        } catch (JSONException e) {
            Analytics.getInstance(getContext()).recordException(e);
            // Params that can't be read: the editor opens on the defaults, as for a new exercise.
            exercise.setParams(getDefaultParams());
            try {
                scaleIdentExercise = new ScaleIdentExercise(exercise,
                        this.trainingType == Exercise.TrainingType.SCALES_IDENT ? Exercise.AnswerMode.NOTATION_TO_BUTTONS : Exercise.AnswerMode.NOTATION_TO_INSTRUMENT);
            } catch (JSONException e2) {
                throw new RuntimeException(e2);
            }
        }

        settings = scaleIdentExercise.range;

        clefRange = new OptionsPanel(this, exerciseEditFrame);

        List<Map<String, Object>> items = buildItems();
        // Stored scales that are not in Scales.all get no row, so the next save drops them.
        boolean[] checked = buildChecked(scaleIdentExercise.scales);

        listAdapter = new CheckedListAdapter(getActivity(), items, checked, CheckedListAdapter.LayoutStyle.ONE_LINE);
        listView = exerciseEditFrame.findViewById(R.id.list);
        listView.setAdapter(listAdapter);

        return view;
    }


    /**
     * Matching goes through contains, so it uses Scale equality. Duplicates collapse to one row,
     * and an empty list checks nothing.
     */
    protected boolean[] buildChecked(List<Scale> scales) {
        List<Scale> list = Scales.all;
        int scalesCount = list.size();
        boolean[] checked = new boolean[scalesCount];
        for (int i = 0; i < scalesCount; i++) {
            if (scales.contains(list.get(i))) {
                checked[i] = true;
            }
        }
        return checked;
    }

    protected List<Map<String, Object>> buildItems() {

        // Uses the same order as buildChecked, so each title lines up with its checkbox.
        List<Scale> scalesList = Scales.all;

        List<Map<String, Object>> items = new ArrayList<>();

        for (Scale scale : scalesList) {

            Map<String, Object> map = new HashMap<>();
            map.put("DATA_KEY_TITLE", scale.getShortName(getActivity()));
            items.add(map);
        }

        return items;
    }

    @Override
    protected void refreshViews() {
        // Only the panel needs rebinding, because the scale checks live in the adapter.
        clefRange.bindViews(settings);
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
