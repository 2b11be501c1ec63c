/*
 * Shows three check boxes, one per chord scale option, and pre-checks those found in chordScales.
 * OK hands the checked options, in option order, to listener and then dismisses; Cancel only
 * dismisses. Boxes and options are paired by array index, so box i always stands for
 * chordScaleOptions[i]. The caller must set listener and chordScales before the view is built.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.calrilia.musictheory.R;

import java.util.ArrayList;
import java.util.List;

import app.theory.Scale;
import app.theory.Scales;

public class DiatonicChordScaleDialog extends DialogFragment {

    public interface ChordScaleListener {
        void onChordScalesSelected(List<Scale> chordScales);
    }

    /**
     * Receives the OK result and must be non-null by then. It is held only in this instance and,
     * unlike chordScales, is not written to the saved state.
     */
    public DiatonicChordScaleDialog.ChordScaleListener listener;

    /**
     * The order here fixes which box shows which scale: Scales.major on chk1, the entry at index 5
     * of Scales.majorModes on chk2, and Scales.harmonicMinor on chk3.
     */
    private Scale[] chordScaleOptions = new Scale[]{
            Scales.major,
            Scales.majorModes.get(5),
            Scales.harmonicMinor};

    /**
     * Must be set before the view is created; onCreateView calls contains on it, so null throws.
     * It is kept in the saved state, so a dialog the system rebuilds reads it back.
     */
    public List<Scale> chordScales;
    private static final String SELECTED_KEY = "SELECTED_SCALES";

    private CheckBox[] checkBoxes = new CheckBox[3];

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar. Window features must be requested before the dialog's content is
        // set, and DialogFragment sets that content after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exercise_edit_select_diatonic_chord_scales, container);

        checkBoxes[0] = view.findViewById(R.id.chk1);
        checkBoxes[1] = view.findViewById(R.id.chk2);
        checkBoxes[2] = view.findViewById(R.id.chk3);

        // When the system rebuilds the dialog, the saved copy replaces whatever the caller set.
        // The cast is unchecked because the Bundle returns a Serializable.
        if (savedInstanceState != null) {
            chordScales = (List<Scale>) savedInstanceState.getSerializable(SELECTED_KEY);
        }
        for(int i=0;i<chordScaleOptions.length;i++){
            checkBoxes[i].setText(chordScaleOptions[i].getShortName(getContext()));
            if(chordScales.contains(chordScaleOptions[i])){
                checkBoxes[i].setChecked(true);
            }
        }

        view.findViewById(R.id.btnOK).setOnClickListener(v -> onOkClicked(v));
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> onCancelClicked(v));

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SELECTED_KEY, new ArrayList<>(chordScales));
    }

    private void onOkClicked(View view) {
        notifySelection();
    }

    private void onCancelClicked(View view) {
        closeDialog();
    }

    private void notifySelection() {
        // The result is built fresh from the boxes, so unchecking all three gives an empty list,
        // not null.
        List<Scale> selectedScales = new ArrayList<>();
        for(int i=0;i<chordScaleOptions.length;i++){
            if(checkBoxes[i].isChecked()){
                selectedScales.add(chordScaleOptions[i]);
            }
        }

        listener.onChordScalesSelected(selectedScales);

        closeDialog();
    }

    private void closeDialog(){
        dismiss();
    }
}
