/*
 * Presents fifteen note durations, five note types each with zero, one or two dots, as check
 * boxes. It reports the checked ones to listener when OK is pressed. ALL_DURATIONS is built once
 * per class load and fixes which box means which duration. The boxes are pre-checked from
 * selectedDurations, which the caller sets and which is saved for recreation. Cancel dismisses
 * without calling listener.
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

import app.theory.Duration;
import app.theory.DurationType;

public class NoteDurationDialog extends DialogFragment {

    public interface DurationListener {
        void onDurationsSelected(List<Duration> durations);
    }

    /**
     * Must be set before OK is pressed. It lives only in this instance and is not written to the
     * saved state.
     */
    public DurationListener listener;

    public static final Duration[] ALL_DURATIONS;

    static {
        // Dots form the outer loop, so the types repeat in blocks of five. Indices 0 to 4 have no
        // dot, 5 to 9 have one dot, and 10 to 14 have two dots. For example, index 7 is 5 + 2,
        // which is EIGHTH with one dot, shown on chk8.
        DurationType[] allTypes = new DurationType[]{DurationType.HALF, DurationType.QUARTER, DurationType.EIGHTH, DurationType.SIXTEENTH, DurationType.THIRTYSECOND};
        List<Duration> allDurationList = new ArrayList<>();
        for (int dots = 0; dots < 3; dots++) {
            for (int j = 0; j < 5; j++) {
                allDurationList.add(new Duration(allTypes[j], dots));
            }
        }
        ALL_DURATIONS = allDurationList.toArray(new Duration[0]);
    }

    /**
     * Must be set before the view is created. It is matched with contains, so an entry pre-checks
     * a box only when Duration.equals accepts it. It is kept in the saved state, so a dialog the
     * system rebuilds reads it back.
     */
    public List<Duration> selectedDurations;
    private static final String SELECTED_KEY = "SELECTED_DURATIONS";

    /**
     * Fifteen slots, matching the 3 × 5 entries of ALL_DURATIONS.
     */
    private CheckBox[] checkBoxes = new CheckBox[15];

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exercise_edit_select_note_durations_dialog, container);

        checkBoxes[0] = view.findViewById(R.id.chk1);
        checkBoxes[1] = view.findViewById(R.id.chk2);
        checkBoxes[2] = view.findViewById(R.id.chk3);
        checkBoxes[3] = view.findViewById(R.id.chk4);
        checkBoxes[4] = view.findViewById(R.id.chk5);
        checkBoxes[5] = view.findViewById(R.id.chk6);
        checkBoxes[6] = view.findViewById(R.id.chk7);
        checkBoxes[7] = view.findViewById(R.id.chk8);
        checkBoxes[8] = view.findViewById(R.id.chk9);
        checkBoxes[9] = view.findViewById(R.id.chk10);
        checkBoxes[10] = view.findViewById(R.id.chk11);
        checkBoxes[11] = view.findViewById(R.id.chk12);
        checkBoxes[12] = view.findViewById(R.id.chk13);
        checkBoxes[13] = view.findViewById(R.id.chk14);
        checkBoxes[14] = view.findViewById(R.id.chk15);

        // On recreation the saved list takes the place of the caller's list. The cast is
        // unchecked.
        if (savedInstanceState != null) {
            selectedDurations = (List<Duration>) savedInstanceState.getSerializable(SELECTED_KEY);
        }
        for (int i = 0; i < ALL_DURATIONS.length; i++) {
            // The label comes from Duration.getDisplayName with this fragment's context, so it
            // follows the app's resources.
            checkBoxes[i].setText(ALL_DURATIONS[i].getDisplayName(getContext()));
            if (selectedDurations.contains(ALL_DURATIONS[i])) {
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
        outState.putSerializable(SELECTED_KEY, new ArrayList<>(selectedDurations));
    }

    private void onOkClicked(View view) {
        notifySelection();
    }

    private void onCancelClicked(View view) {
        closeDialog();
    }

    /**
     * The result keeps ALL_DURATIONS order: all undotted types first, then single-dotted, then
     * double-dotted. It is empty, never null, when nothing is checked.
     */
    private void notifySelection() {
        List<Duration> selected = new ArrayList<>();
        for (int i = 0; i < ALL_DURATIONS.length; i++) {
            if (checkBoxes[i].isChecked()) {
                selected.add(ALL_DURATIONS[i]);
            }
        }

        listener.onDurationsSelected(selected);

        closeDialog();
    }

    private void closeDialog(){
        dismiss();
    }
}
