/*
 * Edits the options of a key-signature identification exercise. Staff settings live in a field
 * that the clef panel callbacks update. The mode and the maximum accidental count stay in two
 * spinners: onCreateView sets them once from the parsed params, and validateExercise reads them
 * back. Only clefs can be edited, because the panel's range rows are hidden; the ledger-line
 * counts stay whatever the stored params or the defaults hold.
 */
package app.exercise2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

import app.theory.Clef;
import app.ui2.Analytics;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;

import exercise.Exercise;
import exercise.KeySigIdentExercise;
import exercise.StaffParams;

import java.util.List;

import org.json.JSONException;

public class KeySigIdentFragment extends BaseExerciseEditFragment implements OptionsPanel.ClefRangeListener {

    /**
     * Position i stands for i + 1 accidentals, so the seven rows cover 1 to 7.
     */
    private static final String[] maxAccidentalLabels = new String[]{"1 acc.", "2 acc.", "3 acc.", "4 acc.", "5 acc.", "6 acc.", "7 acc."};

    /**
     * A position here is taken as a KeySigMode ordinal in both directions, so this order has to
     * match the enum's constant order.
     */
    private static final String[] modeLabels = new String[]{"only major", "only minor", "major and minor"};

    private Spinner accidentalCountSpinner;

    private Spinner modeSpinner;

    private StaffParams settings;

    private OptionsPanel clefRange;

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
            // The defaults are treble and bass clefs with three ledger lines each way, up to four
            // accidentals, and major keys only.
            return KeySigIdentExercise.toParams(
                    new StaffParams(3, 3, new Clef[] {Clef.TREBLE, Clef.BASS}),
                    4, KeySigIdentExercise.KeySigMode.ONLY_MAJOR);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void refreshViews() {

        // The spinners keep the user's choices; onCreateView sets them from the stored params.
        clefRange.bindViews(settings);
    }

    @Override
    protected boolean validateExercise(boolean verbose, DBExercise exercise, StringBuffer error) {
        applyCommonFields(exercise);

        // An empty clef list fails with a message. Common fields were already applied by then.
        if (settings.clefs.size() < 1) {
            error.append(getActivity().getResources().getString(R.string.at_least_one_clef_selected_warning));
            return false;
        }

        // Spinner position p selects the KeySigMode constant whose ordinal is p.
        KeySigIdentExercise.KeySigMode mode = KeySigIdentExercise.KeySigMode.values()[modeSpinner.getSelectedItemPosition()];

        // This is the inverse of onCreateView: position 3 is saved as 4.
        int maxKeySigLevel = accidentalCountSpinner.getSelectedItemPosition() + 1;

        String params;
        try {
            params = KeySigIdentExercise.toParams(settings, maxKeySigLevel, mode);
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
        inflater.inflate(R.layout.exercise_edit_options_keysig_ident, exerciseEditFrame);

        // The record is stamped as KEYSIG_IDENT before its params are parsed.
        exercise.setTrainingType(Exercise.TrainingType.KEYSIG_IDENT.ordinal());
        KeySigIdentExercise ex = null;
        try {
            ex = new KeySigIdentExercise(exercise);
            settings = ex.range;
        } catch (JSONException e) {
            Analytics.getInstance(getContext()).recordException(e);
            // Params that can't be read: the editor opens on the defaults, as for a new exercise.
            exercise.setParams(getDefaultParams());
            try {
                ex = new KeySigIdentExercise(exercise);
                settings = ex.range;
            } catch (JSONException e2) {
                throw new RuntimeException(e2);
            }
        }

        // Passes 3 as the panel's clef count, which reaches the clefs dialog as visibleCount. The
        // other editors use the two-argument constructor, which passes 0.
        clefRange = new OptionsPanel(this, exerciseEditFrame, 3);
        // Hiding the range rows leaves only the clef rows clickable, although bindViews still
        // attaches listeners to the hidden rows.
        view.findViewById(R.id.textViewRangeTitle).setVisibility(View.GONE);
        view.findViewById(R.id.textViewRange).setVisibility(View.GONE);

        modeSpinner = exerciseEditFrame.findViewById(R.id.spinnerMajorMinor);
        ArrayAdapter<CharSequence> modeAdapter = new ArrayAdapter<CharSequence>(getActivity(),
                android.R.layout.simple_spinner_item, modeLabels);
        modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modeSpinner.setAdapter(modeAdapter);

        accidentalCountSpinner = exerciseEditFrame.findViewById(R.id.spinnerMaxAccsCount);
        ArrayAdapter<CharSequence> accCountAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, maxAccidentalLabels);
        accCountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accidentalCountSpinner.setAdapter(accCountAdapter);
        // Both paths above either assign ex or throw, so ex is set here. The selections come after
        // the adapters so the positions exist. For example, a stored maxAccidentals of 4 selects
        // position 3, which is labelled "4 acc.".
        modeSpinner.setSelection(ex.mode.ordinal());
        accidentalCountSpinner.setSelection(ex.maxAccidentals - 1);

        return view;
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
