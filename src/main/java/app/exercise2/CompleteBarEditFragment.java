/*
 * Edits a complete-the-bar exercise: a time signature, the note and rest durations shown in
 * notation, and the answer durations, which are either all notes or all rests. onCreateView parses
 * the stored params, or the defaults, into fields. Spinners and clickable texts then change those
 * fields, and each text opens a NoteDurationDialog whose listener replaces one list and redraws
 * through refreshViews. validateExercise checks minimum counts and serializes the fields, putting
 * the answer list in the notes or rests slot according to answerType. After a rebuild, onCreate
 * finds open dialogs by tag and reattaches their listeners.
 */
package app.exercise2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;

import java.util.List;

import app.theory.Duration;
import app.theory.Fraction;
import app.ui2.Analytics;

import app.dialogs.NoteDurationDialog;

import exercise.CompleteBarExercise;
import exercise.Exercise;

import org.json.JSONException;

public class CompleteBarEditFragment extends BaseExerciseEditFragment {

    private static final String[] NOTE_REST_OPTIONS = new String[]{"notes", "rests"};
    /**
     * Parallel to TIME_SIGNATURES: spinner position i shows TIME_SIGNATURES[i] and stands for
     * TIME_SIGNATURE_OBJECTS[i], so both arrays must keep the same order and length.
     */
    private static final Fraction[] TIME_SIGNATURE_OBJECTS = new Fraction[]{
            new Fraction(4, 4),
            new Fraction(3, 4)};
    private static final String[] TIME_SIGNATURES = new String[]{"4/4", "3/4"};

    /**
     * noteDurations and restDurations are shown in notation; answerDurations are offered as
     * answers, as notes or as rests depending on answerType.
     */
    List<Duration> noteDurations, restDurations, answerDurations;
    Fraction timeSignature;
    /**
     * 0 for notes and 1 for rests, the same as the answerTypeSpinner position and the
     * NOTE_REST_OPTIONS index.
     */
    int answerType;

    Spinner answerTypeSpinner, timeSignatureSpinner;
    TextView noteDurationsText, restDurationsText, answerDurationsText;

    @Override
    protected String getDefaultParams() {
        // The defaults are 4/4, quarters and eighths as answer notes, no answer rests, and
        // quarters and eighths as both the notes and the rests shown in notation.
        Duration[] noteLengths = new Duration[]{Duration.QUARTER, Duration.EIGHTH};
        try {
            return CompleteBarExercise.toJsonParams(new Fraction(4, 4),
                    noteLengths, new Duration[0],
                    noteLengths, noteLengths);
        } catch (JSONException ex) {
            // Params built from constants are not expected to fail, so a failure is rethrown
            // unchecked.
            throw new RuntimeException(ex);
        }
    }

    @Override
    protected void refreshViews() {
        // Finds the spinner index of the current time signature by equals; for example, 3/4
        // selects position 1. A value not in the array leaves the spinner where it was.
        for (int i = 0; i < TIME_SIGNATURE_OBJECTS.length; i++) {
            if (TIME_SIGNATURE_OBJECTS[i].equals(timeSignature)) {
                timeSignatureSpinner.setSelection(i);
                break;
            }
        }
        // Each text shows the display names of its list, joined into one string.
        noteDurationsText.setText(ExerciseListFormatter.joinDisplayNames(getContext(), noteDurations));
        restDurationsText.setText(ExerciseListFormatter.joinDisplayNames(getContext(), restDurations));
        answerDurationsText.setText(ExerciseListFormatter.joinDisplayNames(getContext(), answerDurations));
        answerTypeSpinner.setSelection(answerType);
    }

    @Override
    protected boolean validateExercise(boolean showError, DBExercise exercise, StringBuffer errors) {
        applyCommonFields(exercise);
        // A bar needs a note value. Notes and rests are counted together, so one note plus one
        // rest passes.
        if (noteDurations.size() < 1 || noteDurations.size() + restDurations.size() < 2) {
            // With no note durations the check fails even if three rests are chosen, and one note
            // with no rests fails because 1 + 0 < 2.
            errors.append("Select at least two items to be shown in notation");
            return false;
        }
        // At least two answer durations are needed so that the answer is a real choice.
        if (answerDurations.size() < 2) {
            errors.append("Select at least two items for answer");
            return false;
        }
        String params;
        // This empty array serves both as the toArray type and as the value for whichever answer
        // slot goes unused.
        Duration[] emptyDurations = new Duration[0];
        try {
            // Notes answers go in the first duration slot with the rests slot empty, and rests
            // answers the other way round. onCreateView undoes this by checking which slot is
            // non-empty.
            if (answerType == 0)
                params = CompleteBarExercise.toJsonParams(timeSignature, answerDurations.toArray(emptyDurations), emptyDurations,
                        noteDurations.toArray(emptyDurations), restDurations.toArray(emptyDurations));
            else
                params = CompleteBarExercise.toJsonParams(timeSignature, emptyDurations, answerDurations.toArray(emptyDurations),
                        noteDurations.toArray(emptyDurations), restDurations.toArray(emptyDurations));
        } catch (JSONException ex) {
            // On a serialization failure the old params stay in place and validation fails.
            Analytics.getInstance(getContext()).recordException(ex);
            return false;
        }
        exercise.setParams(params);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout optionsLayout = view.findViewById(R.id.exercise_edit_fragment_options);

        inflater.inflate(R.layout.exercise_edit_options_complete_bar, optionsLayout);

        timeSignatureSpinner = optionsLayout.findViewById(R.id.spinnerTimeSignature);
        noteDurationsText = optionsLayout.findViewById(R.id.textViewNoteDurationsInNotation);
        restDurationsText = optionsLayout.findViewById(R.id.textViewRestDurationsInNotation);
        answerDurationsText = optionsLayout.findViewById(R.id.textViewAnswerDurations);
        answerTypeSpinner = optionsLayout.findViewById(R.id.spinnerTypeOfAnswer);

        // Each text opens the duration dialog for its own list.
        noteDurationsText.setOnClickListener(v -> onNoteDurationsClicked(v));
        restDurationsText.setOnClickListener(v -> onRestDurationsClicked(v));
        answerDurationsText.setOnClickListener(v -> onAnswerDurationsClicked(v));

        timeSignatureSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, TIME_SIGNATURES));
        timeSignatureSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is turned into the Fraction that the params store.
                timeSignature = TIME_SIGNATURE_OBJECTS[timeSignatureSpinner.getSelectedItemPosition()];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                timeSignature = TIME_SIGNATURE_OBJECTS[timeSignatureSpinner.getSelectedItemPosition()];
            }

        });
        answerTypeSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, NOTE_REST_OPTIONS));
        answerTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                answerType = answerTypeSpinner.getSelectedItemPosition();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                answerType = answerTypeSpinner.getSelectedItemPosition();
            }
        });

        // Stamps the training type before the params are parsed.
        exercise.setTrainingType(Exercise.TrainingType.COMPLETE_BAR.ordinal());
        CompleteBarExercise barExercise = null;
        try {
            barExercise = new CompleteBarExercise(exercise);
        } catch (JSONException ex) {
            Analytics.getInstance(getContext()).recordException(ex);
            // Params that can't be read: the editor opens on the defaults, as for a new exercise.
            exercise.setParams(getDefaultParams());
            try {
                barExercise = new CompleteBarExercise(exercise);
            } catch (JSONException ex2) {
                // If even the default params can't be parsed, the editor can't be built, so the
                // error is rethrown unchecked.
                throw new RuntimeException(ex2);
            }
        }
        timeSignature = barExercise.timeSignature;
        noteDurations = barExercise.pieceNotes;
        restDurations = barExercise.pieceRests;
        // Non-empty bar notes mean a notes answer. Otherwise the bar rests are taken, even if they
        // are empty too, and answerType becomes 1.
        if (barExercise.barNotes.size() > 0) {
            answerDurations = barExercise.barNotes;
            answerType = 0;
        } else {
            answerDurations = barExercise.barRests;
            answerType = 1;
        }

        return view;
    }

    private void onNoteDurationsClicked(View view) {
        showNoteDurationsDialog();
    }

    private void onRestDurationsClicked(View view) {
        showRestDurationsDialog();
    }

    private void onAnswerDurationsClicked(View view) {
        showAnswerDurationsDialog();
    }

    private void showAnswerDurationsDialog() {
        // The dialog starts from the current answer list, and its listener replaces the field with
        // whatever list it returns.
        NoteDurationDialog dialog = new NoteDurationDialog();
        dialog.selectedDurations = answerDurations;
        dialog.listener = (durations) -> setAnswerDurations(durations);
        // This tag must match the lookup in onCreate, or a rebuilt dialog stays without a
        // listener.
        dialog.show(getActivity().getSupportFragmentManager(), "answerDurations_dialog");
    }

    private void showNoteDurationsDialog() {
        NoteDurationDialog dialog = new NoteDurationDialog();
        dialog.selectedDurations = noteDurations;
        dialog.listener = (durations) -> setNoteDurations(durations);
        dialog.show(getActivity().getSupportFragmentManager(), "noteDurationsInNotation_dialog");
    }

    private void showRestDurationsDialog() {
        NoteDurationDialog dialog = new NoteDurationDialog();
        dialog.selectedDurations = restDurations;
        dialog.listener = (durations) -> setRestDurations(durations);
        dialog.show(getActivity().getSupportFragmentManager(), "restDurationsInNotation_dialog");
    }

    private void setAnswerDurations(List<Duration> newDurations) {
        // The list is replaced, then refreshViews redraws all three texts and resets both spinners
        // from the fields.
        answerDurations = newDurations;
        refreshViews();
    }

    private void setNoteDurations(List<Duration> newDurations) {
        noteDurations = newDurations;
        refreshViews();
    }

    private void setRestDurations(List<Duration> newDurations) {
        restDurations = newDurations;
        refreshViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A duration dialog the system rebuilt comes back without its listener.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // A found fragment is cast to NoteDurationDialog, so each tag must be used only for that
        // dialog type.
        NoteDurationDialog dialog = (NoteDurationDialog) fm.findFragmentByTag("answerDurations_dialog");
        if (dialog != null) dialog.listener = (durations) -> setAnswerDurations(durations);
        dialog = (NoteDurationDialog) fm.findFragmentByTag("noteDurationsInNotation_dialog");
        if (dialog != null) dialog.listener = (durations) -> setNoteDurations(durations);
        dialog = (NoteDurationDialog) fm.findFragmentByTag("restDurationsInNotation_dialog");
        if (dialog != null) dialog.listener = (durations) -> setRestDurations(durations);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the base state is saved here; nothing more is added.
        super.onSaveInstanceState(outState);
    }
}
