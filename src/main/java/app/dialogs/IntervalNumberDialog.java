/*
 * Offers the fifteen interval numbers, unison through fifteenth, as check boxes and returns the
 * ticked ones to the target fragment. The intervalNumbers array and checkBoxes line up by index,
 * and labels come from the enum constant names. The initial ticks come from selectedNumbers, which
 * is saved and restored across recreation. OK builds the result from the boxes, passes it to the
 * target fragment, which must implement IntervalNumberListener, and dismisses; Cancel only
 * dismisses.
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
import androidx.fragment.app.Fragment;

import com.calrilia.musictheory.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.theory.Interval;

public class IntervalNumberDialog extends DialogFragment {

    public interface IntervalNumberListener {
        void onIntervalNumbersSelected(List<Interval.IntervalNumber> intervalNumbers);
    }

    /**
     * Row order: index i is shown on chk(i+1), so UNISON is on chk1 and FIFTEENTH is on chk15.
     */
    private Interval.IntervalNumber[] intervalNumbers = new Interval.IntervalNumber[]{
            Interval.IntervalNumber.UNISON,
            Interval.IntervalNumber.SECOND,
            Interval.IntervalNumber.THIRD,
            Interval.IntervalNumber.FOURTH,
            Interval.IntervalNumber.FIFTH,
            Interval.IntervalNumber.SIXTH,
            Interval.IntervalNumber.SEVENTH,
            Interval.IntervalNumber.OCTAVE,
            Interval.IntervalNumber.NINTH,
            Interval.IntervalNumber.TENTH,
            Interval.IntervalNumber.ELEVENTH,
            Interval.IntervalNumber.TWELFTH,
            Interval.IntervalNumber.THIRTEENTH,
            Interval.IntervalNumber.FOURTEENTH,
            Interval.IntervalNumber.FIFTEENTH};

    /**
     * Must be set before the view is created; onCreateView calls contains on it, so null throws.
     * It is kept in the saved state, so a dialog the system rebuilds reads it back.
     */
    public List<Interval.IntervalNumber> selectedNumbers;
    private static final String SELECTED_KEY = "SELECTED_NUMBERS";

    /**
     * One slot per entry in intervalNumbers. Both arrays must keep the same length because the
     * loops index checkBoxes by the position in intervalNumbers.
     */
    private CheckBox[] checkBoxes = new CheckBox[15];

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Has to come before the content view is set, which happens after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.exercise_edit_select_interval_numbers_dialog, container);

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

        // After recreation the saved list replaces the caller's list. The cast is unchecked.
        if (savedInstanceState != null) {
            selectedNumbers = (List<Interval.IntervalNumber>) savedInstanceState.getSerializable(SELECTED_KEY);
        }
        for (int i = 0; i < intervalNumbers.length; i++) {
            // The label is the constant name lowercased in English, e.g. THIRD becomes "third".
            checkBoxes[i].setText(intervalNumbers[i].name().toLowerCase(Locale.ENGLISH));
            // Matching is done with enum identity, so only the constants present in
            // selectedNumbers get a tick. The others keep the state the layout gave them.
            if (selectedNumbers.contains(intervalNumbers[i])) {
                checkBoxes[i].setChecked(true);
            }
        }

        view.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifySelection();
            }
        });

        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies into an ArrayList so the Bundle gets a Serializable list. Without this value, a
        // rebuilt dialog would have nothing to pre-check from.
        outState.putSerializable(SELECTED_KEY, new ArrayList<>(selectedNumbers));
    }

    private void notifySelection() {
        // The target must be set by the caller and must implement IntervalNumberListener.
        // Otherwise the call below fails with a NullPointerException or a ClassCastException.
        Fragment fragment = getTargetFragment();
        List<Interval.IntervalNumber> selected = new ArrayList<>();
        // Order follows intervalNumbers, so ticking TENTH and then SECOND returns [SECOND, TENTH].
        for (int i = 0; i < intervalNumbers.length; i++) {
            if (checkBoxes[i].isChecked()) {
                selected.add(intervalNumbers[i]);
            }
        }

        ((IntervalNumberListener) fragment).onIntervalNumbersSelected(selected);

        closeDialog();
    }

    private void closeDialog() {
        dismiss();
    }
}
