/*
 * Edits the chord set of a chord-interval exercise of either training type. The list rows come
 * from getAllChords: custom chords first, then ChordTypes.ALL_CHORDS. The adapter's checked array
 * uses the same indices, so any change to customChords has to rebuild both the rows and the array.
 * Premium users add chords in a dialog that builds one from a preset base plus optional ninth,
 * eleventh and thirteenth. validateExercise turns the checked rows back into chords, requires at
 * least two, and encodes them into the params. Custom chords survive a rebuild as a joined string
 * in the saved state.
 */
package app.exercise2;

import app.settings.PurchasePrefs;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;

import app.ui.AppUtils;
import app.ui.CheckedListAdapter;
import app.theory.Chord;
import app.theory.ChordTypes;
import app.theory.Interval;
import app.theory.Pitch;
import app.ui2.Analytics;
import exercise.ChordIntervalsExercise;
import exercise.ChordIntervalsFromTonicExercise;
import exercise.Exercise;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CustomChordsFragment extends BaseExerciseEditFragment {

    /**
     * Base chords offered in the add dialog's spinner. readChord uses the spinner position as an
     * index into this list, so both follow the same order: seventh chords first, then the major
     * and minor sixth.
     */
    static final List<Chord> PRESET_CHORDS = new ArrayList<>();

    static {
        PRESET_CHORDS.addAll(ChordTypes.SEVENTH_CHORDS);
        PRESET_CHORDS.add(ChordTypes.MAJOR_SIXTH);
        PRESET_CHORDS.add(ChordTypes.MINOR_SIXTH);
    }

    private static String SAVED_CHORDS_KEY = "SAVED_INSTANCE_CUSTOM_CHORDS";
    /**
     * Chords that are not in ChordTypes.ALL_CHORDS. They fill the first rows of the list in the
     * order they were added.
     */
    private List<Chord> customChords = new ArrayList<>();

    CheckedListAdapter adapter;
    ListView listView;

    /**
     * Chooses which exercise class decodes and encodes the params. The no-argument constructor
     * leaves it null, and onCreate fills it only when restoring, so onCreateView's call to
     * ordinal() needs one of those two paths.
     */
    private Exercise.TrainingType exerciseType;

    public CustomChordsFragment() {
    }

    public CustomChordsFragment(Exercise.TrainingType exerciseType) {
        this.exerciseType = exerciseType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read back before onCreateView builds the rows: the type from the saved exercise, which
        // onCreateView stamped with it. An empty saved string means no custom chords.
        if (savedInstanceState != null) {
            exerciseType = Exercise.TrainingType.values()[exercise.getTrainingType()];
            String s = savedInstanceState.getString(SAVED_CHORDS_KEY);
            // onSaveInstanceState always writes this key from customChords. A restored fragment
            // therefore finds the string, possibly empty.
            if (s.length() > 0)
                customChords = ExerciseListFormatter.parseChordList(s, "I");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        FrameLayout fl = v.findViewById(R.id.exercise_edit_fragment_options);
        inflater.inflate(R.layout.exercise_edit_options_chords_intervals, fl);

        v.findViewById(R.id.buttonAddCustomChord).setOnClickListener(this::onAddChordClicked);

        exercise.setTrainingType(exerciseType.ordinal());
        // Params that can't be read leave no chord selected.
        List<Chord> selectedChords = new ArrayList<>();
        try {
            // Both exercise classes expose a chords list; the training type only chooses which one
            // parses the params.
            selectedChords = (exerciseType == Exercise.TrainingType.CHORD_INTERVALS) ? new ChordIntervalsExercise(exercise).chords : new ChordIntervalsFromTonicExercise(exercise).chords;
        } catch (JSONException e) {
            Analytics.getInstance(getContext()).recordException(e);
        }
        List<Chord> displayedChords = getAllChords();

        // On a restore, the custom chords are already back in customChords, so they appear in
        // displayedChords and are not added twice.
        for (Chord c : selectedChords) {
            if (!displayedChords.contains(c))
                customChords.add(c);
        }

        List<Map<String, Object>> data = buildChordListData();
        // One flag per row, in the same order as data.
        boolean[] checked = selectionFor(selectedChords);
        adapter = new CheckedListAdapter(getActivity(), data, checked, CheckedListAdapter.LayoutStyle.ONE_LINE);
        listView = fl.findViewById(R.id.list);
        listView.setAdapter(adapter);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVED_CHORDS_KEY, ExerciseListFormatter.joinChordList(customChords));
    }

    /**
     * Walks getAllChords and flags every row whose chord is in selectedChords. For example, with
     * one custom chord X and selected chords [X, Y], index 0 is set, as is one plus Y's position
     * in ALL_CHORDS.
     */
    protected boolean[] selectionFor(List<Chord> selectedChords) {
        List<Chord> allChords = getAllChords();
        boolean[] selection = new boolean[allChords.size()];
        for (int i = 0; i < allChords.size(); i++) {
            if (selectedChords.contains(allChords.get(i)))
                selection[i] = true;
        }
        return selection;
    }

    /**
     * Row i names chord i of getAllChords, which is the index validateExercise and selectionFor
     * rely on. Each row map carries only a title.
     */
    protected List<Map<String, Object>> buildChordListData() {
        List<Chord> chords = getAllChords();
        List<Map<String, Object>> data = new ArrayList<>();
        Map<String, Object> m;
        for (Chord ch : chords) {
            m = new HashMap<>();
            m.put("DATA_KEY_TITLE", ch.getQuality(getActivity()));
            data.add(m);
        }
        return data;
    }

    /**
     * A "none" button re-reads the chord without forcing any lower extension on.
     */
    private void onNoneClicked(View root, View v) {
        readChord(root, false);
    }

    /**
     * The accidental buttons pass true, so readChord fills in missing lower extensions before
     * building the chord.
     */
    private void onAccidentalClicked(View root, View v) {
        readChord(root, true);
    }

    private void showAddChordDialog() {
        // Users who are not premium are sent to the upgrade screen, and no dialog is built.
        if (!PurchasePrefs.isPremium(getContext())) {
            AppUtils.redirectToUpgrade(getActivity(), "Extended chords (edit)");
            return;
        }
        View root = getActivity().getLayoutInflater().inflate(R.layout.custom_chord, null);

        // Spinner items follow PRESET_CHORDS order, so readChord can map the position straight
        // back to a base chord.
        String[] arr = new String[PRESET_CHORDS.size()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = PRESET_CHORDS.get(i).getQuality(getActivity());
        }
        ArrayAdapter<String> aa = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, arr);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = root.findViewById(R.id.spinnerBaseChords);
        spinner.setAdapter(aa);
        // Each base-chord change recomputes the preview texts.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                readChord(root, false);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        root.findViewById(R.id.radioButton9none).setOnClickListener(v -> onNoneClicked(root, v));
        root.findViewById(R.id.radioButton9flat).setOnClickListener(v -> onAccidentalClicked(root, v));
        root.findViewById(R.id.radioButton9).setOnClickListener(v -> onAccidentalClicked(root, v));
        root.findViewById(R.id.radioButton9sharp).setOnClickListener(v -> onAccidentalClicked(root, v));

        root.findViewById(R.id.radioButton11none).setOnClickListener(v -> onNoneClicked(root, v));
        root.findViewById(R.id.radioButton11flat).setOnClickListener(v -> onAccidentalClicked(root, v));
        root.findViewById(R.id.radioButton11).setOnClickListener(v -> onAccidentalClicked(root, v));
        root.findViewById(R.id.radioButton11sharp).setOnClickListener(v -> onAccidentalClicked(root, v));

        root.findViewById(R.id.radioButton13none).setOnClickListener(v -> onNoneClicked(root, v));
        root.findViewById(R.id.radioButton13flat).setOnClickListener(v -> onAccidentalClicked(root, v));
        root.findViewById(R.id.radioButton13).setOnClickListener(v -> onAccidentalClicked(root, v));
        root.findViewById(R.id.radioButton13sharp).setOnClickListener(v -> onAccidentalClicked(root, v));

        // Fills in the chord name and example before the dialog first shows.
        readChord(root, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(root);
        AlertDialog dlg = builder.create();

        root.findViewById(R.id.btnCancel).setOnClickListener(v -> dismissDialog(dlg, v));
        // The OK handler closes the dialog only when the chord was added, so a duplicate leaves it
        // open after the toast.
        root.findViewById(R.id.btnOK).setOnClickListener(v -> addCustomChord(root, dlg, v));
        dlg.show();
    }

    private static void dismissDialog(AlertDialog dlg, View v) {
        dlg.dismiss();
    }

    private void addCustomChord(View root, AlertDialog dlg, View v) {
        Chord c = readChord(root, false);
        // Rebuilds the chord from the current controls. A chord already in the list, custom or
        // built-in, is rejected.
        if (customChords.contains(c) || getAllChords().contains(c)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.custom_chord_already_in_list), Toast.LENGTH_LONG).show();
        } else {
            customChords.add(c);

            // the new chord sits after the previous custom chords; later selections shift by one
            boolean[] prevChecked = getCheckedItems();
            // The new chord goes at index customChords.size()-1. With two earlier custom chords
            // and n old flags, checked[2] is set, flags 0 and 1 are copied, and old flags 2 to n-1
            // move to 3 to n.
            boolean[] checked = new boolean[prevChecked.length + 1];
            checked[customChords.size() - 1] = true;
            for (int i = 0; i < customChords.size() - 1; i++) {
                checked[i] = prevChecked[i];
            }
            for (int i = customChords.size() - 1; i < prevChecked.length; i++) {
                checked[i + 1] = prevChecked[i];
            }
            // The adapter is replaced rather than updated, because the row count and the checked
            // array both grew by one.
            adapter = new CheckedListAdapter(getActivity(), buildChordListData(), checked, CheckedListAdapter.LayoutStyle.ONE_LINE);
            listView.setAdapter(adapter);

            dlg.dismiss();
        }
    }

    private void onAddChordClicked(View v) {
        showAddChordDialog();
    }

    /**
     * Builds a chord from the spinner's base plus the three radio groups, writes its name and a C4
     * example into the dialog, and returns it. With updateNoAccidentalsOnSelection, a chosen
     * thirteenth turns on a natural eleventh if none is set, and a chosen eleventh turns on a
     * natural ninth. The thirteenth is checked first so a forced eleventh then forces the ninth:
     * base plus flat 13 alone becomes base plus 9, 11 and flat 13.
     */
    private Chord readChord(View root, boolean updateNoAccidentalsOnSelection) {
        RadioGroup rg9 = root.findViewById(R.id.radioButtonGroup9);
        RadioGroup rg11 = root.findViewById(R.id.radioButtonGroup11);
        RadioGroup rg13 = root.findViewById(R.id.radioButtonGroup13);

        if (updateNoAccidentalsOnSelection) {
            if (rg13.getCheckedRadioButtonId() != R.id.radioButton13none &&
                    rg11.getCheckedRadioButtonId() == R.id.radioButton11none) {
                ((RadioButton) root.findViewById(R.id.radioButton11)).setChecked(true);
            }
            if (rg11.getCheckedRadioButtonId() != R.id.radioButton11none &&
                    rg9.getCheckedRadioButtonId() == R.id.radioButton9none) {
                ((RadioButton) root.findViewById(R.id.radioButton9)).setChecked(true);
            }
        }

        Spinner spinner = root.findViewById(R.id.spinnerBaseChords);
        int pos = spinner.getSelectedItemPosition();
        Chord baseChord = PRESET_CHORDS.get(pos);

        // Base intervals come first, then the ninth, eleventh and thirteenth in that order; a
        // "none" button adds nothing for its degree.
        List<Interval> intervals = new ArrayList<>();
        intervals.addAll(Arrays.asList(baseChord.intervals));
        int checked9 = rg9.getCheckedRadioButtonId();
        if (checked9 == R.id.radioButton9flat) {
            intervals.add(Interval.MINOR_NINTH);
        } else if (checked9 == R.id.radioButton9) {
            intervals.add(Interval.MAJOR_NINTH);
        } else if (checked9 == R.id.radioButton9sharp) {
            intervals.add(Interval.AUGMENTED_NINTH);
        }
        int checked11 = rg11.getCheckedRadioButtonId();
        if (checked11 == R.id.radioButton11flat) {
            intervals.add(Interval.DIMINISHED_ELEVENTH);
        } else if (checked11 == R.id.radioButton11) {
            intervals.add(Interval.PERFECT_ELEVENTH);
        } else if (checked11 == R.id.radioButton11sharp) {
            intervals.add(Interval.AUGMENTED_ELEVENTH);
        }
        int checked13 = rg13.getCheckedRadioButtonId();
        if (checked13 == R.id.radioButton13flat) {
            intervals.add(Interval.MINOR_THIRTEENTH);
        } else if (checked13 == R.id.radioButton13) {
            intervals.add(Interval.MAJOR_THIRTEENTH);
        } else if (checked13 == R.id.radioButton13sharp) {
            intervals.add(Interval.AUGMENTED_THIRTEENTH);
        }
        Chord c = new Chord(intervals.toArray(new Interval[0]));

        TextView tv = root.findViewById(R.id.textViewChordName);
        tv.setText(c.getQuality(getActivity()));

        List<Pitch> list = c.getNotes(Pitch.C4);
        List<String> notes = new ArrayList<>();
        for (Pitch p : list) {
            notes.add(p.getNameWithAccidental(null));
        }
        // Produces the example label, the chord's symbol on C4, and its note names joined by
        // commas in parentheses.
        String text = getActivity().getResources().getString(R.string.custom_chord_example) +
                " " + c.getSymbol(getActivity(), Pitch.C4) + " (" +
                AppUtils.join(notes, ",") + ")";

        tv = root.findViewById(R.id.textViewChordConcrete);
        tv.setText(text);

        return c;
    }

    /**
     * Custom chords come before ALL_CHORDS. Every index-based array in this class depends on that
     * order.
     */
    private List<Chord> getAllChords() {
        List<Chord> allChords = new ArrayList();
        allChords.addAll(customChords);
        allChords.addAll(ChordTypes.ALL_CHORDS);
        return allChords;
    }

    private boolean[] getCheckedItems() {
        // Returns the adapter's own array reference, not a copy.
        return adapter.checked;
    }

    @Override
    protected String getDefaultParams() {
        try {
            return exerciseType == Exercise.TrainingType.CHORD_INTERVALS ?
                    ChordIntervalsExercise.encodeChords(new Chord[]{ChordTypes.MAJOR, ChordTypes.MINOR}) :
                    ChordIntervalsFromTonicExercise.encodeChords(new Chord[]{ChordTypes.MAJOR, ChordTypes.MINOR});
        } catch (JSONException e) {
            Analytics.getInstance(getContext()).recordException(e);
        }
        return null;
    }

    @Override
    protected void refreshViews() {
    }

    @Override
    protected boolean validateExercise(boolean showError, DBExercise exercise, StringBuffer sbErrors) {
        applyCommonFields(exercise);

        List<Chord> chords = new ArrayList<>();

        List<Chord> allChords = getAllChords();

        // Assumes adapter.checked has one flag per entry of getAllChords; addCustomChord keeps the
        // two lengths equal.
        for (int i = 0; i < adapter.checked.length; i++) {
            if (adapter.checked[i]) {
                chords.add(allChords.get(i));
            }
        }

        if (chords.size() < 2) {
            sbErrors.append(getActivity().getResources().getString(R.string.at_least_two_chord_selected_warning));
            return false;
        }

        String s = null;
        try {
            s = exerciseType == Exercise.TrainingType.CHORD_INTERVALS ?
                    ChordIntervalsExercise.encodeChords(chords.toArray(new Chord[0])) :
                    ChordIntervalsFromTonicExercise.encodeChords(chords.toArray(new Chord[0]));
        } catch (JSONException e) {
            Analytics.getInstance(getContext()).recordException(e);
            // A JSON failure returns false without adding any message to sbErrors.
            return false;
        }
        exercise.setParams(s);

        return true;
    }
}
