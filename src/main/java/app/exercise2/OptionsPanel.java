/*
 * Drives the shared clef and range rows in an exercise editor's options frame. bindViews shows a
 * StaffParams and wires the four rows to open the clefs or range dialog with that same object.
 * Each dialog reports back to the owning fragment, which builds a new StaffParams and calls
 * bindViews again. The listeners are rebound on every call, so later clicks open the dialogs on
 * the settings last bound.
 */
package app.exercise2;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.calrilia.musictheory.R;

import app.theory.Clef;

import exercise.StaffParams;

import java.util.List;

public class OptionsPanel {
    private View view;
    private BaseExerciseEditFragment fragment;
    /**
     * Handed to the clefs dialog as visibleCount. The two-argument constructor sets it to 0.
     */
    private int clefCount;

    /**
     * The editors in this package that create a panel implement this interface. Each of them
     * builds new settings and calls refreshViews.
     */
    interface ClefRangeListener {
        void onClefsChanged(List<Clef> clefs);
        void onRangeChanged(int lower, int upper);
    }

    public OptionsPanel(BaseExerciseEditFragment fragment, View view) {
        this(fragment, view, 0);
    }

    public OptionsPanel(BaseExerciseEditFragment fragment, View view, int clefCount) {
        this.view = view;
        this.fragment = fragment;
        this.clefCount = clefCount;
    }

    private void showClefsDialog(StaffParams settings) {
        // The settings and the visible clef count go onto the dialog's fields before show, and the
        // owning fragment is set as the dialog's target.
        FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
        ClefsDialogFragment clefsDialog = new ClefsDialogFragment();
        clefsDialog.clefSettings = settings;
        clefsDialog.visibleCount = clefCount;
        clefsDialog.setTargetFragment(fragment, 0);
        clefsDialog.show(fm, "clefsDialog");
    }

    private void showRangeDialog(StaffParams settings) {
        FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
        // The range dialog reads these settings for its starting spinner positions. When OK is
        // pressed, it casts this target to ClefRangeListener.
        RangeDialogFragment rangeDialog = new RangeDialogFragment();
        rangeDialog.settings = settings;
        rangeDialog.setTargetFragment(fragment, 0);
        rangeDialog.show(fm, "rangeDialog");
    }

    private void onClefsTitleClick(StaffParams settings, View view) {
        this.showClefsDialog(settings);
    }

    private void onClefsClick(StaffParams settings, View view) {
        this.showClefsDialog(settings);
    }

    private void onRangeTitleClick(StaffParams settings, View view) {
        this.showRangeDialog(settings);
    }

    private void onRangeClick(StaffParams settings, View view) {
        this.showRangeDialog(settings);
    }

    public void bindViews(StaffParams settings) {
        // The views are looked up on each call, from the frame passed to the constructor, rather
        // than cached.
        TextView textViewClefsTitle = view.findViewById(R.id.textViewClefsTitle);
        TextView textViewClefs = view.findViewById(R.id.textViewClefs);
        TextView textViewRangeTitle = view.findViewById(R.id.textViewRangeTitle);
        TextView textViewRange = view.findViewById(R.id.textViewRange);

        textViewClefs.setText(settings.clefNames(fragment.getContext()));
        // "up" shows upperLedgerLines and "down" shows lowerLedgerLines. This is the same pairing
        // the range dialog's spinners use.
        textViewRange.setText(settings.upperLedgerLines + " up, " + settings.lowerLedgerLines + " down");

        // Each lambda captures this call's settings, so rebinding after a change replaces the old
        // listeners together with the object they held.
        textViewClefsTitle.setOnClickListener(v -> onClefsTitleClick(settings, v));
        textViewClefs.setOnClickListener(v -> onClefsClick(settings, v));
        textViewRangeTitle.setOnClickListener(v -> onRangeTitleClick(settings ,v));
        textViewRange.setOnClickListener(v -> onRangeClick(settings, v));
    }
}
