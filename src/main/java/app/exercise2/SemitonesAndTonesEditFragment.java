/*
 * Edits a semitones-and-tones exercise: the clefs and ledger-line range, the step type, the
 * direction, the maximum accidental, and whether steps are limited to one. onCreateView parses the
 * stored params, or the defaults, into fields, wires spinners and a checkbox that update those
 * fields, and then creates an OptionsPanel that reports clef and range changes back through the
 * ClefRangeListener methods. refreshViews pushes every field back onto the controls.
 * validateExercise needs at least one clef and then serializes the fields into params.
 */
package app.exercise2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;

import java.util.List;

import app.theory.Clef;
import app.ui2.Analytics;

import exercise.Exercise;
import exercise.NoteStepExercise;
import exercise.StaffParams;

import org.json.JSONException;

/**
 * OptionsPanel calls onClefsChanged and onRangeChanged on this fragment when the user changes
 * clefs or ledger lines.
 */
public class SemitonesAndTonesEditFragment extends BaseExerciseEditFragment implements OptionsPanel.ClefRangeListener {

    private static final String[] TONE_OPTIONS = new String[]{"Semitones", "Whole tones", "Semitones and whole tones"};
    private static final String[] DIRECTION_OPTIONS = new String[]{"only ascending", "only descending", "asc. and desc."};
    private static final String[] ACCIDENTAL_OPTIONS = new String[]{"no accidentals", "simple accidentals", "double flats/sharps"};

    Spinner toneSpinner, directionSpinner, accidentalSpinner;
    CheckBox maxHeightCheckBox;

    OptionsPanel presenter;
    StaffParams clefSet;
    /**
     * Its ordinal is also the toneSpinner position.
     */
    NoteStepExercise.StepType toneMode;
    /**
     * direction is 1 for ascending only, -1 for descending only, and 0 for both; maxAccidental is
     * the accidental spinner position, 0 to 2.
     */
    int direction, maxAccidental;
    /**
     * True means at most one step, stored as maxSteps 1; false is stored as 2.
     */
    boolean maxHeightStep;

    @Override
    public void onClefsChanged(List<Clef> newClefs) {
        // Builds a new StaffParams that keeps the ledger-line counts and replaces only the clefs,
        // then redraws the panel and controls from the fields.
        clefSet = new StaffParams(clefSet.lowerLedgerLines, clefSet.upperLedgerLines, newClefs);
        refreshViews();
    }

    @Override
    public void onRangeChanged(int lowerLedgerLines, int upperLedgerLines) {
        // Keeps the clefs and replaces only the ledger-line range.
        clefSet = new StaffParams(lowerLedgerLines, upperLedgerLines, clefSet.clefs);
        refreshViews();
    }

    @Override
    protected String getDefaultParams() {
        try {
            // The defaults are one ledger line above and below, treble and bass clefs, semitones
            // and tones, simple accidentals, maxSteps 2 and both directions (0).
            return NoteStepExercise.toParams(
                    new StaffParams(1, 1, new Clef[]{Clef.TREBLE, Clef.BASS}), NoteStepExercise.StepType.SEMITONES_AND_TONES, 1, 2, 0);
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    protected void refreshViews() {
        // presenter is created at the end of onCreateView, so refreshViews must not run before
        // that point.
        presenter.bindViews(clefSet);
        toneSpinner.setSelection(toneMode.ordinal());
        accidentalSpinner.setSelection(maxAccidental);
        // This is the reverse of the direction spinner mapping: 1 gives position 0, -1 gives 1,
        // and any other value gives 2.
        if (direction == 1) directionSpinner.setSelection(0);
        else if (direction == -1) directionSpinner.setSelection(1);
        else directionSpinner.setSelection(2);
        maxHeightCheckBox.setChecked(maxHeightStep);
    }

    @Override
    protected boolean validateExercise(boolean showError, DBExercise exercise, StringBuffer errors) {
        applyCommonFields(exercise);

        // Exercises with no clef are rejected, and the warning is appended to errors.
        if (clefSet.clefs.size() < 1) {
            errors.append(getActivity().getResources().getString(R.string.at_least_one_clef_selected_warning));
            return false;
        }

        String params;
        try {
            // maxHeightStep is written as maxSteps 1 when checked and 2 otherwise.
            params = NoteStepExercise.toParams(clefSet, toneMode, maxAccidental, maxHeightStep ? 1 : 2, direction);
        } catch (JSONException ex) {
            Analytics.getInstance(getContext()).recordException(ex);
            return false;
        }
        exercise.setParams(params);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout layout = view.findViewById(R.id.exercise_edit_fragment_options);

        inflater.inflate(R.layout.exercise_edit_options_semitones_and_tones, layout);

        toneSpinner = layout.findViewById(R.id.spinnerExType);
        toneSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_small, TONE_OPTIONS));
        toneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is used as a StepType ordinal, so TONE_OPTIONS must list its labels
                // in the enum's order.
                toneMode = NoteStepExercise.StepType.values()[toneSpinner.getSelectedItemPosition()];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                toneMode = NoteStepExercise.StepType.values()[toneSpinner.getSelectedItemPosition()];
            }

        });

        directionSpinner = layout.findViewById(R.id.spinnerDirection);
        directionSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_small, DIRECTION_OPTIONS));
        directionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 gives 1 (ascending), position 1 gives -1 (descending), and position 2
                // gives 0 (both).
                int selected = directionSpinner.getSelectedItemPosition();
                if (selected == 0) direction = 1;
                else if (selected == 1) direction = -1;
                else direction = 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                int selected = directionSpinner.getSelectedItemPosition();
                if (selected == 0) direction = 1;
                else if (selected == 1) direction = -1;
                else direction = 0;
            }

        });

        accidentalSpinner = layout.findViewById(R.id.spinnerMaxAccidental);
        accidentalSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_small, ACCIDENTAL_OPTIONS));
        accidentalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                maxAccidental = accidentalSpinner.getSelectedItemPosition();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                maxAccidental = accidentalSpinner.getSelectedItemPosition();
            }
        });

        maxHeightCheckBox = layout.findViewById(R.id.chckMaxHeightStep);
        // A click listener is used, not a checked-change one, so the setChecked call in
        // refreshViews doesn't fire it and only user taps change maxHeightStep.
        maxHeightCheckBox.setOnClickListener(v -> onMaxHeightStepClicked(v));


        // Stamps the training type before the params are parsed.
        exercise.setTrainingType(Exercise.TrainingType.SEMITONES_AND_TONES.ordinal());
        NoteStepExercise stepExercise = null;
        try {
            stepExercise = new NoteStepExercise(exercise);
        } catch (JSONException ex) {
            Analytics.getInstance(getContext()).recordException(ex);
            // Params that can't be read: the editor opens on the defaults, as for a new exercise.
            exercise.setParams(getDefaultParams());
            try {
                stepExercise = new NoteStepExercise(exercise);
            } catch (JSONException ex2) {
                // If even the default params can't be parsed, the editor can't be built, so the
                // error is rethrown unchecked.
                throw new RuntimeException(ex2);
            }
        }
        clefSet = stepExercise.staffParams;
        maxAccidental = stepExercise.maxAccidental;
        toneMode = stepExercise.stepType;
        direction = stepExercise.direction;
        // Only a stored maxSteps of exactly 1 checks the box. Any other value shows the box
        // unchecked and is saved back as 2.
        maxHeightStep = stepExercise.maxSteps == 1;

        // Created only after clefSet is set, with this fragment as its ClefRangeListener.
        presenter = new OptionsPanel(this, layout);

        return view;
    }


    private void onMaxHeightStepClicked(View view) {
        // Reads the state after the tap has toggled it.
        maxHeightStep = maxHeightCheckBox.isChecked();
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
