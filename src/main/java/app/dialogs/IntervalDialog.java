/*
 * Lets the user tick any of 48 intervals, from minor second to perfect fifteenth, in a titleless
 * dialog. Three parallel arrays (intervals, intervalNames and checkBoxes) are tied together by
 * index, so position i is one row. The rows start checked for the entries in selectedIntervals,
 * which survives recreation through the saved state. OK gathers the checked intervals and passes
 * them to the target fragment, which must implement IntervalListener, and then dismisses; Cancel
 * only dismisses. The caller must set selectedIntervals and a target fragment before showing the
 * dialog.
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

import app.theory.Interval;

public class IntervalDialog extends DialogFragment {

    public interface IntervalListener {
        void onIntervalsSelected(List<Interval> intervals);
    }

    /**
     * Row order of the dialog. Index i is drawn by box chk(i+1) with label intervalNames[i]; for
     * example, index 8 is PERFECT_FOURTH, labeled "Perfect fourth" on chk9. All three parallel
     * arrays hold 48 entries, so reordering one of them without the others puts wrong labels on
     * the boxes.
     */
    private Interval[] intervals = new Interval[]{
            Interval.MINOR_SECOND,
            Interval.MAJOR_SECOND,
            Interval.AUGMENTED_SECOND,
            Interval.DIMINISHED_THIRD,
            Interval.MINOR_THIRD,
            Interval.MAJOR_THIRD,
            Interval.AUGMENTED_THIRD,
            Interval.DIMINISHED_FOURTH,
            Interval.PERFECT_FOURTH,
            Interval.AUGMENTED_FOURTH,
            Interval.DIMINISHED_FIFTH,
            Interval.PERFECT_FIFTH,
            Interval.AUGMENTED_FIFTH,
            Interval.DIMINISHED_SIXTH,
            Interval.MINOR_SIXTH,
            Interval.MAJOR_SIXTH,
            Interval.AUGMENTED_SIXTH,
            Interval.DIMINISHED_SEVENTH,
            Interval.MINOR_SEVENTH,
            Interval.MAJOR_SEVENTH,
            Interval.AUGMENTED_SEVENTH,
            Interval.DIMINISHED_OCTAVE,
            Interval.PERFECT_OCTAVE,
            Interval.AUGMENTED_OCTAVE,
            Interval.DIMINISHED_NINTH,
            Interval.MINOR_NINTH,
            Interval.MAJOR_NINTH,
            Interval.AUGMENTED_NINTH,
            Interval.DIMINISHED_TENTH,
            Interval.MINOR_TENTH,
            Interval.MAJOR_TENTH,
            Interval.AUGMENTED_TENTH,
            Interval.DIMINISHED_ELEVENTH,
            Interval.PERFECT_ELEVENTH,
            Interval.AUGMENTED_ELEVENTH,
            Interval.DIMINISHED_TWELFTH,
            Interval.PERFECT_TWELFTH,
            Interval.AUGMENTED_TWELFTH,
            Interval.DIMINISHED_THIRTEENTH,
            Interval.MINOR_THIRTEENTH,
            Interval.MAJOR_THIRTEENTH,
            Interval.AUGMENTED_THIRTEENTH,
            Interval.DIMINISHED_FOURTEENTH,
            Interval.MINOR_FOURTEENTH,
            Interval.MAJOR_FOURTEENTH,
            Interval.AUGMENTED_FOURTEENTH,
            Interval.DIMINISHED_FIFTEENTH,
            Interval.PERFECT_FIFTEENTH};

    /**
     * Fixed English labels rather than string resources, so they stay the same in every device
     * language. Only the first intervals.length entries are read, and each one must sit at the
     * same index as its interval.
     */
    public String[] intervalNames = new String[]{
            "Minor second",
            "Major second",
            "Augmented second",
            "Diminished third",
            "Minor third",
            "Major third",
            "Augmented third",
            "Diminished fourth",
            "Perfect fourth",
            "Augmented fourth",
            "Diminished fifth",
            "Perfect fifth",
            "Augmented fifth",
            "Diminished sixth",
            "Minor sixth",
            "Major sixth",
            "Augmented sixth",
            "Diminished seventh",
            "Minor seventh",
            "Major seventh",
            "Augmented seventh",
            "Diminished octave",
            "Perfect octave",
            "Augmented octave",
            "Diminished ninth",
            "Minor ninth",
            "Major ninth",
            "Augmented ninth",
            "Diminished tenth",
            "Minor tenth",
            "Major tenth",
            "Augmented tenth",
            "Diminished eleventh",
            "Perfect eleventh",
            "Augmented eleventh",
            "Diminished twelfth",
            "Perfect twelfth",
            "Augmented twelfth",
            "Diminished thirteenth",
            "Minor thirteenth",
            "Major thirteenth",
            "Augmented thirteenth",
            "Diminished fourteenth",
            "Minor fourteenth",
            "Major fourteenth",
            "Augmented fourteenth",
            "Diminished fifteenth",
            "Perfect fifteenth"};

    /**
     * Must be set before the view is created; onCreateView calls contains on it, so null throws.
     * It is kept in the saved state, so a dialog the system rebuilds reads it back.
     */
    public List<Interval> selectedIntervals;
    private static final String SELECTED_KEY = "SELECTED_INTERVALS";

    /**
     * Sized for the 48 chk ids in the layout. The loops index it up to intervals.length, so it can
     * be no shorter than intervals.
     */
    private CheckBox[] checkBoxes = new CheckBox[48];

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must run before the dialog's content is set, which DialogFragment does after
        // onCreateDialog returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.exercise_edit_select_intervals_dialog, container);

        // Each id is bound by hand to its slot. An id that is absent from the layout leaves null
        // in that slot, and setText below then throws.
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
        checkBoxes[15] = view.findViewById(R.id.chk16);
        checkBoxes[16] = view.findViewById(R.id.chk17);
        checkBoxes[17] = view.findViewById(R.id.chk18);
        checkBoxes[18] = view.findViewById(R.id.chk19);
        checkBoxes[19] = view.findViewById(R.id.chk20);
        checkBoxes[20] = view.findViewById(R.id.chk21);
        checkBoxes[21] = view.findViewById(R.id.chk22);
        checkBoxes[22] = view.findViewById(R.id.chk23);
        checkBoxes[23] = view.findViewById(R.id.chk24);
        checkBoxes[24] = view.findViewById(R.id.chk25);
        checkBoxes[25] = view.findViewById(R.id.chk26);
        checkBoxes[26] = view.findViewById(R.id.chk27);
        checkBoxes[27] = view.findViewById(R.id.chk28);
        checkBoxes[28] = view.findViewById(R.id.chk29);
        checkBoxes[29] = view.findViewById(R.id.chk30);
        checkBoxes[30] = view.findViewById(R.id.chk31);
        checkBoxes[31] = view.findViewById(R.id.chk32);
        checkBoxes[32] = view.findViewById(R.id.chk33);
        checkBoxes[33] = view.findViewById(R.id.chk34);
        checkBoxes[34] = view.findViewById(R.id.chk35);
        checkBoxes[35] = view.findViewById(R.id.chk36);
        checkBoxes[36] = view.findViewById(R.id.chk37);
        checkBoxes[37] = view.findViewById(R.id.chk38);
        checkBoxes[38] = view.findViewById(R.id.chk39);
        checkBoxes[39] = view.findViewById(R.id.chk40);
        checkBoxes[40] = view.findViewById(R.id.chk41);
        checkBoxes[41] = view.findViewById(R.id.chk42);
        checkBoxes[42] = view.findViewById(R.id.chk43);
        checkBoxes[43] = view.findViewById(R.id.chk44);
        checkBoxes[44] = view.findViewById(R.id.chk45);
        checkBoxes[45] = view.findViewById(R.id.chk46);
        checkBoxes[46] = view.findViewById(R.id.chk47);
        checkBoxes[47] = view.findViewById(R.id.chk48);

        // On recreation the saved copy replaces the list the caller set. The cast is unchecked
        // because the Bundle hands back a Serializable.
        if (savedInstanceState != null) {
            selectedIntervals = (List<Interval>) savedInstanceState.getSerializable(SELECTED_KEY);
        }
        // This loop only ever checks boxes. A box whose interval is not in the list keeps the
        // state it had from the layout. Matching relies on Interval's equals.
        for (int i = 0; i < intervals.length; i++) {
            checkBoxes[i].setText(intervalNames[i]);
            if (selectedIntervals.contains(intervals[i])) {
                checkBoxes[i].setChecked(true);
            }
        }

        // OK reads the boxes' current state, not selectedIntervals, so the user's edits are what
        // get sent.
        view.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifySelection();
            }
        });

        // Cancel sends nothing to the target, so the caller's own list is left as it was.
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
        // Stores a copy as an ArrayList, which is Serializable whatever List type the caller
        // supplied. A null selectedIntervals throws here.
        outState.putSerializable(SELECTED_KEY, new ArrayList<>(selectedIntervals));
    }

    private void notifySelection() {
        // The target is whatever the caller set with setTargetFragment. A null target gives a
        // NullPointerException at the call below, and a fragment that does not implement
        // IntervalListener gives a ClassCastException.
        Fragment fragment = getTargetFragment();
        List<Interval> selected = new ArrayList<>();
        // Results come out in array order, not click order. Checking Major third and then Minor
        // second yields [MINOR_SECOND, MAJOR_THIRD].
        for (int i = 0; i < intervals.length; i++) {
            if (checkBoxes[i].isChecked()) {
                selected.add(intervals[i]);
            }
        }

        ((IntervalListener) fragment).onIntervalsSelected(selected);

        // Dismisses only after the listener returns, so the listener runs while the dialog is
        // still attached.
        closeDialog();
    }

    private void closeDialog() {
        dismiss();
    }
}
