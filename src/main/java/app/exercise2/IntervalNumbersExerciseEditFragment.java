/*
 * Adds two inputs to the base editor: a clickable text listing the chosen interval numbers, which
 * opens IntervalNumberDialog, and a spinner for the accidental level. onCreateView reads both
 * values from the exercise params into fields, falling back to the defaults when the params can't
 * be parsed. The dialog callback and the spinner listener update those fields, refreshViews shows
 * them, and validateExercise writes them back into the params, requiring at least two interval
 * numbers.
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

import app.dialogs.IntervalNumberDialog;
import app.theory.Interval;
import app.ui2.Analytics;
import exercise.Exercise;
import exercise.IntervalNumberIdentExercise;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;

import java.util.List;

import org.json.JSONException;

/**
 * Editor for INTERVAL_NUMBERS_IDENT. The chosen interval numbers and the maximum accidental level
 * are both stored in params through IntervalNumberIdentExercise.
 */
public class IntervalNumbersExerciseEditFragment extends BaseExerciseEditFragment implements IntervalNumberDialog.IntervalNumberListener {

    /**
     * The spinner position is stored directly as maxAccidental, so the order fixes the values: 0
     * no accidentals, 1 simple, 2 double.
     */
    private static final String[] ACCIDENTAL_OPTIONS = new String[]{"no accidentals", "simple accidentals", "double flats/sharps"};

    private List<Interval.IntervalNumber> intervalNumbers;
    private TextView intervalNumbersText;
    private Spinner accidentalSpinner;

    /**
     * Index into ACCIDENTAL_OPTIONS; it is kept in step with the spinner and written to params on
     * validation.
     */
    private int maxAccidental;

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater,container,savedInstanceState);
        FrameLayout options = v.findViewById(R.id.exercise_edit_fragment_options);
        // The options go into the frame that the base layout provides below the name field.
        inflater.inflate(R.layout.exercise_edit_options_interval_number_ident, options);

        this.intervalNumbersText = options.findViewById(R.id.textViewIntervalNumbers);
        // Both the list text and its title open the same picker.
        this.intervalNumbersText.setOnClickListener((View vv) -> IntervalNumbersExerciseEditFragment.this.onIntervalNumbersClick(vv));
        options.findViewById(R.id.textViewIntervalNumbersTitle).setOnClickListener((View vv) -> IntervalNumbersExerciseEditFragment.this.onIntervalNumbersTitleClick(vv));

        this.accidentalSpinner = options.findViewById(R.id.spinnerMaxAccidental);
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.spinner_small, ACCIDENTAL_OPTIONS);
        this.accidentalSpinner.setAdapter(adapter);
        this.accidentalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Tracks the spinner so validateExercise and refreshViews see the current level.
                IntervalNumbersExerciseEditFragment.this.maxAccidental = IntervalNumbersExerciseEditFragment.this.accidentalSpinner.getSelectedItemPosition();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                IntervalNumbersExerciseEditFragment.this.maxAccidental = IntervalNumbersExerciseEditFragment.this.accidentalSpinner.getSelectedItemPosition();
            }
        });

        // Set here so onResume, which runs later, can read the type for the title and the
        // analytics screen name.
        this.exercise.setTrainingType(Exercise.TrainingType.INTERVAL_NUMBERS_IDENT.ordinal());
        IntervalNumberIdentExercise exercisePrefs = null;
        try {
            exercisePrefs = new IntervalNumberIdentExercise(this.exercise);
        } catch (JSONException e) {
            Analytics.getInstance(this.getContext()).recordException(e);
            // Params that can't be read: the editor opens on the defaults, as for a new exercise.
            this.exercise.setParams(this.getDefaultParams());
            try {
                exercisePrefs = new IntervalNumberIdentExercise(this.exercise);
            } catch (JSONException e2) {
                // Even the defaults can't be read, so the editor cannot open.
                throw new RuntimeException(e2);
            }
        }
        // These fields, not the params, are what refreshViews shows and validateExercise writes
        // back.
        this.intervalNumbers = exercisePrefs.intervals;
        this.maxAccidental = exercisePrefs.accidental;
        return v;
    }

    private void onIntervalNumbersClick(View view) { this.showIntervalPicker(); }
    private void onIntervalNumbersTitleClick(View view) { this.showIntervalPicker(); }
    private void showIntervalPicker() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        IntervalNumberDialog dialog = new IntervalNumberDialog();
        // The dialog gets the current selection; the result comes back through
        // onIntervalNumbersSelected, because this fragment is set as its target.
        dialog.selectedNumbers = this.intervalNumbers;
        dialog.setTargetFragment(IntervalNumbersExerciseEditFragment.this, 0);
        dialog.show(fm, "intervalNumbersDialog");
    }

    /**
     * Interface Implementation
     */
    @Override
    public void onIntervalNumbersSelected(List<Interval.IntervalNumber> intervalNumbers) {
        // Replaces the selection with the dialog's result and redraws the list text.
        this.intervalNumbers = intervalNumbers;
        this.refreshViews();
    }

    /**
     * Implementation of base class methods
     */

    @Override
    protected String getDefaultParams() {
        try {
            // A new exercise starts with second through fifth selected and accidental level 1,
            // simple accidentals.
            return IntervalNumberIdentExercise.toParams(new Interval.IntervalNumber[] { Interval.IntervalNumber.SECOND, Interval.IntervalNumber.THIRD, Interval.IntervalNumber.FOURTH, Interval.IntervalNumber.FIFTH }, 1);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void refreshViews() {
        // Shows the names of the selected interval numbers and moves the spinner to the stored
        // level.
        this.intervalNumbersText.setText(IntervalNumberIdentExercise.joinIntervalNames(this.getContext(), this.intervalNumbers));
        this.accidentalSpinner.setSelection(this.maxAccidental);
    }

    @Override
    protected boolean validateExercise(boolean showError, DBExercise exercise, StringBuffer sb) {
        this.applyCommonFields(exercise);
        // For example, with only FIFTH chosen this returns false with the warning, and
        // saveExercise shows it in an alert. The common fields are already applied, but the params
        // are left as they were.
        if (this.intervalNumbers.size() < 2) {
            sb.append(this.getActivity().getResources().getString(R.string.at_least_two_intervals_selected_warning));
            return false;
        } else {
            String params = null;
            try {
                params = IntervalNumberIdentExercise.toParams(this.intervalNumbers.toArray(new Interval.IntervalNumber[0]), this.maxAccidental);
            } catch (JSONException e) {
                // The error is recorded to analytics and the input is reported as not accepted.
                Analytics.getInstance(this.getContext()).recordException(e);
                return false;
            }
            exercise.setParams(params);
        }
        return true;
    }
}
