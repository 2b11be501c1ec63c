/*
 * Shows a dialog with ten clef checkboxes and returns the checked clefs to the target fragment
 * when OK is pressed. onCreateView links each box to the clef at the same index in CLEFS, hides
 * every box from position visibleCount onward, and pre-checks the clefs found in clefSettings. OK
 * sends the selection through sendSelection and closes the dialog; Cancel only closes it.
 */
package app.exercise2;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.calrilia.musictheory.R;

import java.util.ArrayList;
import java.util.List;

import app.theory.Clef;

import exercise.StaffParams;

public class ClefsDialogFragment extends DialogFragment {

    /**
     * Box i stands for CLEFS[i], so this order must match the order in which onCreateView fills
     * clefBoxes.
     */
    private Clef[] CLEFS = new Clef[]{
            Clef.TREBLE, Clef.BASS, Clef.ALTO, Clef.TENOR, Clef.FRENCH_VIOLIN, Clef.BARITONE_C, Clef.BARITONE_F,
            Clef.SUBBASS, Clef.SOPRANO, Clef.MEZZO_SOPRANO
    };

    /**
     * Sized for the ten entries of CLEFS; every loop here runs to CLEFS.length and indexes this
     * array in step with it.
     */
    private CheckBox[] clefBoxes = new CheckBox[10];

    /**
     * This must be set before onCreateView, which reads its clefs to pre-check the boxes. It and
     * visibleCount are kept in the saved state, so a dialog the system rebuilds reads them back.
     */
    StaffParams clefSettings;
    private static final String SETTINGS_KEY = "CLEF_SETTINGS";
    private static final String VISIBLE_COUNT_KEY = "VISIBLE_COUNT";
    /**
     * Number of boxes left visible, counted from the top; 0 or less shows all ten. For example, 4
     * keeps treble, bass, alto and tenor and hides indices 4 to 9.
     */
    int visibleCount;

    private void sendSelection() {
        // The target fragment must implement OptionsPanel.ClefRangeListener, or the cast below
        // throws. Hidden boxes are still read, so a pre-checked hidden clef stays in the result.
        Fragment t = getTargetFragment();
        List<Clef> clefs = new ArrayList<>();
        for (int i = 0; i < CLEFS.length; i++) {
            if (clefBoxes[i].isChecked())
                clefs.add(CLEFS[i]);
        }
        ((OptionsPanel.ClefRangeListener) t).onClefsChanged(clefs);
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // Removes the window's title bar. requestFeature has to be called before the window gets
        // its content, so it is done here on the new dialog.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.exercise_edit_common_params_clefs_dialog, container);

        clefBoxes[0] = v.findViewById(R.id.chkTreble);
        clefBoxes[1] = v.findViewById(R.id.chkBass);
        clefBoxes[2] = v.findViewById(R.id.chkAlto);
        clefBoxes[3] = v.findViewById(R.id.chkTenor);
        clefBoxes[4] = v.findViewById(R.id.chkFrenchViolin);
        clefBoxes[5] = v.findViewById(R.id.chkBaritoneC);
        clefBoxes[6] = v.findViewById(R.id.chkBaritoneF);
        clefBoxes[7] = v.findViewById(R.id.chkSubbass);
        clefBoxes[8] = v.findViewById(R.id.chkSoprano);
        clefBoxes[9] = v.findViewById(R.id.chkMezzosoprano);

        // When the dialog is rebuilt, the saved values replace the fields, which start out empty.
        if (savedInstanceState != null) {
            clefSettings = (StaffParams) savedInstanceState.getSerializable(SETTINGS_KEY);
            visibleCount = savedInstanceState.getInt(VISIBLE_COUNT_KEY);
        }
        if (visibleCount > 0) {
            for (int i = 0; i < CLEFS.length; i++) {
                // This is the same as i >= visibleCount, so only boxes past the count are hidden.
                if (i > visibleCount - 1)
                    clefBoxes[i].setVisibility(View.GONE);
            }
        }

        // This step needs clefSettings to be set. It only checks boxes and never clears them.
        for (int i = 0; i < CLEFS.length; i++) {
            if (clefSettings.clefs.contains(CLEFS[i]))
                clefBoxes[i].setChecked(true);
        }

        v.findViewById(R.id.btnOK).setOnClickListener(this::onOkClicked);
        v.findViewById(R.id.btnCancel).setOnClickListener(this::onCancelClicked);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SETTINGS_KEY, clefSettings);
        outState.putInt(VISIBLE_COUNT_KEY, visibleCount);
    }

    private void onOkClicked(View v) {
        sendSelection();
    }

    private void onCancelClicked(View v) {
        // Closes without calling the target, so the listener only hears about a choice made with
        // OK.
        closeDialog();
    }

    private void closeDialog() {
        dismiss();
    }
}
