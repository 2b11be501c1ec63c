/*
 * Edits the options of a note identification exercise whose answer mode comes from the overridable
 * noteMode hook. onCreateView maps that mode to the stored training type and parses the params in
 * that mode. It keeps only the staff settings, which the clef and range panel then edits through
 * the two listener callbacks. validateExercise requires at least one clef and writes the settings
 * back as params.
 */
package app.exercise2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.theory.Clef;
import app.ui2.Analytics;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;

import exercise.Exercise;
import exercise.NoteIdentExercise;
import exercise.StaffParams;

import java.util.List;

import org.json.JSONException;

public class NoteIdentFragment extends BaseExerciseEditFragment implements OptionsPanel.ClefRangeListener {

    StaffParams settings;
    OptionsPanel clefRange;

    /**
     * This is a hook for subclasses. onCreateView uses it to pick the training type and to parse
     * the params in that answer mode.
     */
    public Exercise.AnswerMode noteMode() {
        return Exercise.AnswerMode.NOTATION_TO_BUTTONS;
    }

    @Override
    public void onClefsChanged(List<Clef> clefs) {
        StaffParams old = settings;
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
            // The defaults are treble and bass clefs with one ledger line each way.
            return NoteIdentExercise.toParams(new StaffParams(1, 1, new Clef[] {Clef.TREBLE, Clef.BASS}));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void refreshViews() {
        clefRange.bindViews(settings);
    }

    @Override
    protected boolean validateExercise(boolean verbose, DBExercise exercise, StringBuffer error) {

        applyCommonFields(exercise);

        // Zero clefs fails with a message. Common fields were already applied above.
        if (settings.clefs.size() < 1) {
            error.append(getActivity().getResources().getString(R.string.at_least_one_clef_selected_warning));
            return false;
        }

        String params;
        try {
            params = NoteIdentExercise.toParams(settings);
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
        inflater.inflate(R.layout.exercise_edit_options_note_ident, exerciseEditFrame);

        // Only NOTATION_TO_BUTTONS maps to NOTES_IDENT. Any other mode, such as the subclass's
        // NOTATION_TO_INSTRUMENT, is stored as NOTES_PIANO.
        Exercise.TrainingType trainingType = Exercise.AnswerMode.NOTATION_TO_BUTTONS == noteMode() ?
                Exercise.TrainingType.NOTES_IDENT : Exercise.TrainingType.NOTES_PIANO;
        exercise.setTrainingType(trainingType.ordinal());
        try {
            // Only the range is kept; the parsed exercise object is dropped.
            settings = new NoteIdentExercise(exercise, noteMode()).range;
        } catch (JSONException e) {
            Analytics.getInstance(getContext()).recordException(e);
            // Params that can't be read: the editor opens on the defaults, as for a new exercise.
            exercise.setParams(getDefaultParams());
            try {
                settings = new NoteIdentExercise(exercise, noteMode()).range;
            } catch (JSONException e2) {
                throw new RuntimeException(e2);
            }
        }

        clefRange = new OptionsPanel(this, exerciseEditFrame);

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
