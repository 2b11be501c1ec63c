/*
 * Edits the two ledger-line counts of a StaffParams with a pair of spinners. The caller sets
 * settings before showing the dialog, and the spinners start from those counts. On OK, the spinner
 * positions go to the target fragment's onRangeChanged and the dialog closes. Cancel closes it
 * without reporting anything.
 */
package app.exercise2;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.calrilia.musictheory.R;

import exercise.StaffParams;

public class RangeDialogFragment extends DialogFragment {

    /**
     * A spinner position equals the ledger-line count, so it is passed on without conversion.
     * Counts from 0 to 3 can be shown.
     */
    private static final String[] RANGE_OPTIONS = new String[] {"0", "1", "2", "3"};

    private Spinner rangeUpSpinner;
    private Spinner rangeDownSpinner;

    /**
     * Kept in the saved state, so a dialog the system rebuilds reads it back.
     */
    StaffParams settings;
    private static final String SETTINGS_KEY = "RANGE_SETTINGS";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The dialog window is shown without a title bar.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.exercise_edit_common_params_range_dialog, container);

        rangeDownSpinner = rootView.findViewById(R.id.spinnerRangeDown);
        rangeUpSpinner = rootView.findViewById(R.id.spinnerRangeUp);

        rangeDownSpinner.setAdapter(new ArrayAdapter(getActivity(), R.layout.spinner_small, RANGE_OPTIONS));
        rangeUpSpinner.setAdapter(new ArrayAdapter(getActivity(), R.layout.spinner_small, RANGE_OPTIONS));

        // After a rebuild the field starts out null, so it is read back from the bundle before the
        // spinners use it.
        if (savedInstanceState != null) {
            settings = (StaffParams) savedInstanceState.getSerializable(SETTINGS_KEY);
        }
        // The down spinner pairs with lowerLedgerLines and the up spinner with upperLedgerLines.
        rangeDownSpinner.setSelection(settings.lowerLedgerLines);
        rangeUpSpinner.setSelection(settings.upperLedgerLines);

        rootView.findViewById(R.id.btnOK).setOnClickListener(this::onOkClick);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(this::onCancelClick);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Storing settings this way, and the cast on restore, both depend on StaffParams being
        // Serializable.
        outState.putSerializable(SETTINGS_KEY, settings);
    }

    private void onOkClick(View view) {
        this.applyRange();
    }

    private void applyRange() {

        // The target has to implement ClefRangeListener or the cast below throws. OptionsPanel
        // sets the editor fragment as the target.
        Fragment target = getTargetFragment();
        // The down position goes first into onRangeChanged. The listeners put that first argument
        // into the slot onClefsChanged fills from lowerLedgerLines, so the pairing survives a
        // round trip.
        int upper = rangeUpSpinner.getSelectedItemPosition();
        int lower = rangeDownSpinner.getSelectedItemPosition();
        ((OptionsPanel.ClefRangeListener) target).onRangeChanged(lower, upper);
        this.closeDialog();
    }

    private void onCancelClick(View view) {
        this.closeDialog();
    }

    private void closeDialog() {
        this.dismiss();
    }
}
