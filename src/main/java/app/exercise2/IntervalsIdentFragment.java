/*
 * Edits the options of an interval-identification exercise. onCreateView reads the stored params
 * into three pieces of state: the staff settings, the chosen intervals and the maximum accidental
 * level. validateExercise writes that state back as JSON params. The clef and range panel, the
 * interval dialog and the accidental spinner each replace one piece of state, and the two listener
 * callbacks then call refreshViews to show it again. Params that cannot be read are swapped for
 * getDefaultParams before anything is shown.
 */
package app.exercise2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.dialogs.IntervalDialog;
import app.theory.Clef;
import app.theory.Interval;
import app.ui2.Analytics;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;

import exercise.Exercise;
import exercise.IntervalIdentExercise;
import exercise.StaffParams;

import java.util.List;

import org.json.JSONException;

public class IntervalsIdentFragment extends BaseExerciseEditFragment implements OptionsPanel.ClefRangeListener, IntervalDialog.IntervalListener {

    /**
     * The position in this array is the stored maxAccidental value: 0 means no accidentals, 1
     * simple accidentals and 2 doubles. Reordering the array would relabel stored values.
     */
    private static final String[] accidentalLabels = new String[]{"no accidentals", "simple accidentals", "double flats/sharps"};

    /**
     * onIntervalsSelected replaces this list as a whole instead of editing it in place.
     * validateExercise needs at least two entries in it.
     */
    List<Interval> intervals;
    TextView intervalsView;
    Spinner accidentalSpinner;
    int maxAccidental;

    /**
     * Each clef or range change builds a fresh StaffParams from the previous one and replaces this
     * field.
     */
    StaffParams settings;
    OptionsPanel clefRange;

    /**
     * The dialog gets the list this fragment currently holds and has this fragment as its target.
     * This fragment implements the dialog's IntervalListener.
     */
    private void showIntervalsDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        IntervalDialog dialog = new IntervalDialog();
        dialog.selectedIntervals = intervals;
        dialog.setTargetFragment(this, 0);
        dialog.show(fm, "intervalsDialog");
    }

    @Override
    public void onClefsChanged(List<Clef> clefs) {
        // Both ledger-line counts are kept and only the clefs are swapped. The new StaffParams is
        // in place before the views are rebound.
        StaffParams old = settings;
        settings = new StaffParams(old.lowerLedgerLines, old.upperLedgerLines, clefs);
        refreshViews();
    }

    @Override
    public void onIntervalsSelected(List<Interval> intervals) {
        this.intervals = intervals;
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
            // Defaults for a new or unreadable exercise are treble and bass clefs with one ledger
            // line each way. They include the six intervals from minor second to perfect fifth,
            // and maxAccidental 1, which is the "simple accidentals" row.
            return IntervalIdentExercise.paramsToJson(
                    new StaffParams(1, 1, new Clef[] {Clef.TREBLE, Clef.BASS}),
                    new Interval[] {Interval.MINOR_SECOND, Interval.MAJOR_SECOND, Interval.MINOR_THIRD, Interval.MAJOR_THIRD, Interval.PERFECT_FOURTH, Interval.PERFECT_FIFTH}, 1);
        } catch (JSONException e) {
            // The defaults are fixed values, so a JSON failure here cannot be recovered and
            // propagates unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void refreshViews() {
        // Pushes all three pieces of state to the views. If setSelection fires the spinner
        // listener, that listener writes the same position back into maxAccidental.
        clefRange.bindViews(settings);
        intervalsView.setText(IntervalIdentExercise.joinIntervalNames(getContext(), this.intervals));
        accidentalSpinner.setSelection(maxAccidental);
    }

    @Override
    protected boolean validateExercise(boolean verbose, DBExercise exercise, StringBuffer errorStringBuffer) {

        // Common fields are applied before the interval check, so they land on the record even
        // when validation fails.
        applyCommonFields(exercise);

        // Fewer than two intervals fails with a message and leaves the record's params as they
        // were.
        if (this.intervals.size() < 2) {
            errorStringBuffer.append(getActivity().getResources().getString(R.string.at_least_two_intervals_selected_warning));
            return false;
        }

        String params;
        try {
            // Serializes the live state. The list is copied into an array for the JSON helper.
            params = IntervalIdentExercise.paramsToJson(settings, this.intervals.toArray(new Interval[0]), maxAccidental);
        } catch (JSONException e) {
            // A serialization failure is logged and reported as invalid, with nothing appended to
            // the error buffer.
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
        inflater.inflate(R.layout.exercise_edit_options_intervals_ident, exerciseEditFrame);

        intervalsView = exerciseEditFrame.findViewById(R.id.textViewIntervals);
        intervalsView.setOnClickListener(this::onIntervalsTextClick);
        exerciseEditFrame.findViewById(R.id.textViewIntervalsTitle).setOnClickListener(this::onIntervalsTitleClick);

        accidentalSpinner = exerciseEditFrame.findViewById(R.id.spinnerMaxAccidental);
        accidentalSpinner.setAdapter(new ArrayAdapter(getActivity(), R.layout.spinner_small, accidentalLabels));
        // Both callbacks read the spinner's own position, so maxAccidental follows what the
        // spinner shows.
        accidentalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int selectedItemPosition, long id) {
                maxAccidental = accidentalSpinner.getSelectedItemPosition();
            }
            @Override
            public void onNothingSelected(AdapterView parent) {
                maxAccidental = accidentalSpinner.getSelectedItemPosition();
            }
        });

        // The record is stamped with this editor's type before its params are parsed here and
        // later saved.
        exercise.setTrainingType(Exercise.TrainingType.INTERVALS_IDENT.ordinal());
        IntervalIdentExercise intervalIdentExercise = null;
        try {
            intervalIdentExercise = new IntervalIdentExercise(exercise);
        } catch (JSONException e) {
            Analytics.getInstance(getContext()).recordException(e);
            // Params that can't be read: the editor opens on the defaults, as for a new exercise.
            exercise.setParams(getDefaultParams());
            try {
                intervalIdentExercise = new IntervalIdentExercise(exercise);
            } catch (JSONException e2) {
                throw new RuntimeException(e2);
            }
        }
        // The parsed exercise seeds the editor state. From here on, validateExercise builds the
        // params from these fields, not from the record.
        settings = intervalIdentExercise.keyRange;
        this.intervals = intervalIdentExercise.answers;
        this.maxAccidental = intervalIdentExercise.maxAccidental;

        // The panel finds its clef and range views in the inflated options frame.
        clefRange = new OptionsPanel(this, exerciseEditFrame);
        return view;
    }

    private void onIntervalsTextClick(View view) {
        showIntervalsDialog();
    }

    private void onIntervalsTitleClick(View view) {
        showIntervalsDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
