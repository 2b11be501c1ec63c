/*
 * Edits an interval-construction exercise: the intervals to use, the maximum accidental and the
 * direction. onCreateView decodes these three values from the exercise params through
 * IntervalNoteExercise. The interval list is then edited through IntervalDialog, and the other two
 * through spinners whose listeners turn positions into stored values. refreshViews copies the
 * values back into the widgets. validateExercise encodes them into the params again, and requires
 * at least one interval.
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

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;

import java.util.List;

import app.ui2.Analytics;
import app.dialogs.IntervalDialog;
import app.theory.Interval;
import exercise.Exercise;
import exercise.IntervalIdentExercise;
import exercise.IntervalNoteExercise;

import org.json.JSONException;

public class IntervalsConstructionFragment extends BaseExerciseEditFragment implements IntervalDialog.IntervalListener {

    /**
     * Spinner position equals the stored maxAccidental value, from 0 to 2.
     */
    private static final String[] ACCIDENTAL_NAMES = new String[] {
            "no accidentals",
            "simple accidentals",
            "double flats/sharps"
    };
    /**
     * Position 0 stores direction 1, position 1 stores -1, and position 2 stores 0, as the
     * listeners below and refreshViews map it.
     */
    private static final String[] DIRECTION_NAMES = new String[] {
            "only ascending",
            "only descending",
            "asc. and desc."
    };

    /**
     * IntervalDialog receives this same list object, and onIntervalsSelected replaces it with the
     * dialog's result.
     */
    List<Interval> intervals;
    int maxAccidental;
    /**
     * 1 for ascending, -1 for descending, 0 for both, following the spinner mapping.
     */
    int direction;

    TextView intervalsText;
    Spinner maxAccidentalSpinner;
    Spinner directionSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        FrameLayout fl = v.findViewById(R.id.exercise_edit_fragment_options);
        inflater.inflate(R.layout.exercise_edit_options_intervals_constr, fl);

        intervalsText = fl.findViewById(R.id.textViewIntervals);
        intervalsText.setOnClickListener(this::onIntervalsClicked);

        View intervalsTitle = fl.findViewById(R.id.textViewIntervalsTitle);
        intervalsTitle.setOnClickListener(this::onIntervalsTitleClicked);

        maxAccidentalSpinner = fl.findViewById(R.id.spinnerMaxAccidental);
        maxAccidentalSpinner.setAdapter(new ArrayAdapter(getActivity(), R.layout.spinner_small, ACCIDENTAL_NAMES));
        maxAccidentalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                maxAccidental = maxAccidentalSpinner.getSelectedItemPosition();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                maxAccidental = maxAccidentalSpinner.getSelectedItemPosition();
            }
        });

        directionSpinner = fl.findViewById(R.id.spinnerDirection);
        directionSpinner.setAdapter(new ArrayAdapter(getActivity(), R.layout.spinner_small, DIRECTION_NAMES));
        directionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Maps the position to a stored value; for example, picking "only descending" at
                // position 1 stores -1.
                int selected = directionSpinner.getSelectedItemPosition();
                if (selected == 0)
                    direction = 1;
                else if (selected == 1)
                    direction = -1;
                else
                    direction = 0;
            }

            public void onNothingSelected(AdapterView<?> parent) {
                int selected = directionSpinner.getSelectedItemPosition();
                if (selected == 0)
                    direction = 1;
                else if (selected == 1)
                    direction = -1;
                else
                    direction = 0;
            }
        });

        // The type is stamped before decoding, so the params are read as an interval-construction
        // exercise.
        exercise.setTrainingType(Exercise.TrainingType.INTERVALS_CONSTRUCTION.ordinal());
        IntervalNoteExercise ex = null;
        try {
            ex = new IntervalNoteExercise(exercise);
        } catch (JSONException e) {
            Analytics.getInstance(getContext()).recordException(e);
            // Params that can't be read: the editor opens on the defaults, as for a new exercise.
            exercise.setParams(getDefaultParams());
            // This second attempt parses the defaults this class produces. A failure there is
            // rethrown unchecked instead of being recorded.
            try {
                ex = new IntervalNoteExercise(exercise);
            } catch (JSONException e2) {
                throw new RuntimeException(e2);
            }
        }
        // The widgets are not touched here; refreshViews is what copies these fields into the text
        // and spinners.
        intervals = ex.intervals;
        maxAccidental = ex.maxAccidental;
        direction = ex.direction;

        return v;
    }

    private void onIntervalsClicked(View v) {
        showIntervalsDialog();
    }

    private void onIntervalsTitleClicked(View v) {
        showIntervalsDialog();
    }

    private void showIntervalsDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        IntervalDialog intervalDialog = new IntervalDialog();
        // The dialog gets a reference to the current list. setTargetFragment lets it report back
        // through onIntervalsSelected.
        intervalDialog.selectedIntervals = intervals;
        intervalDialog.setTargetFragment(this, 0);
        intervalDialog.show(fm, "intervalsDialog");
    }

    @Override
    public void onIntervalsSelected(List<Interval> selectedIntervals) {
        // The dialog's list replaces the current one, and the summary text and spinners are
        // redrawn.
        this.intervals = selectedIntervals;
        refreshViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getDefaultParams() {
        try {
            // Defaults are six intervals from the minor second to the perfect fifth, maxAccidental
            // 1 ("simple accidentals") and direction 1 ("only ascending"). A failure to encode
            // these fixed values is rethrown unchecked.
            return IntervalNoteExercise.paramsToJson(
                    new Interval[] {Interval.MINOR_SECOND, Interval.MAJOR_SECOND, Interval.MINOR_THIRD,
                            Interval.MAJOR_THIRD, Interval.PERFECT_FOURTH, Interval.PERFECT_FIFTH},
                    1, 1);
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void refreshViews() {
        intervalsText.setText(IntervalIdentExercise.joinIntervalNames(getContext(), this.intervals));

        maxAccidentalSpinner.setSelection(maxAccidental);
        // This reverses the listener mapping; any value other than 1 or -1 selects "asc. and
        // desc.".
        if (direction == 1)
            directionSpinner.setSelection(0);
        else if (direction == -1)
            directionSpinner.setSelection(1);
        else
            directionSpinner.setSelection(2);
    }

    @Override
    protected boolean validateExercise(boolean showError, DBExercise exercise, StringBuffer sbErrors) {
        // The exercise parameter hides the field, so the common fields and the params go to the
        // object passed in.
        applyCommonFields(exercise);

        // An empty interval list is refused with a message. A JSON failure below returns false
        // with no message.
        if (this.intervals.size() < 1) {
            sbErrors.append(getActivity().getResources().getString(R.string.at_least_one_interval_selected_warning));
            return false;
        }

        String json = null;
        try {
            json = IntervalNoteExercise.paramsToJson(intervals.toArray(new Interval[0]), maxAccidental, direction);
        } catch (JSONException e) {
            Analytics.getInstance(getContext()).recordException(e);
            return false;
        }
        exercise.setParams(json);

        return true;
    }
}
