/*
 * Edits a chord-construction exercise: the user checks chords in a list, picks a maximum
 * accidental in a spinner and decides whether inversions are included, and validateExercise writes
 * these choices back as JSON params. onCreateView parses the exercise's stored params, or the
 * defaults if they can't be read, to seed the controls. The list rows, their check flags and the
 * validation loop all index the one list built by getAllChords, so they must agree on its order.
 * User-added chords are kept across a rebuild by onSaveInstanceState and onActivityCreated.
 */
package app.exercise2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;

import app.ui.CheckedListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.theory.Chord;
import app.theory.ChordTypes;
import app.ui2.Analytics;

import exercise.ChordConstructionExercise;
import exercise.Exercise;

import org.json.JSONException;

public class ChordsEditFragment extends BaseExerciseEditFragment {
    /**
     * Bundle key for the custom chords, stored as one joined string.
     */
    private static String CHORDS_STATE_KEY = "SAVED_INSTANCE_CUSTOM_CHORDS";
    /**
     * The spinner position is stored directly as maxAccidental: 0 for none, 1 for simple, 2 for
     * double flats and sharps.
     */
    private static final String[] ACCIDENTAL_OPTIONS = new String[]{"no accidentals", "simple accidentals", "double flats/sharps"};

    ListView chordList;
    Spinner accidentalSpinner;
    private CheckBox inversionsCheckBox;
    CheckedListAdapter chordAdapter;
    /**
     * Holds the accidental spinner position (0 to 2); it is seeded from the parsed exercise and
     * written into the params.
     */
    int maxAccidental;
    /**
     * Training type stamped onto the exercise in onCreateView; it comes from the one-argument
     * constructor or, after a rebuild, from onCreate.
     */
    private Exercise.TrainingType chordMode;
    /**
     * Chords the user added beyond ChordTypes.ALL_CHORDS; they come first in getAllChords.
     */
    private List<Chord> customChords = new ArrayList<Chord>();

    public ChordsEditFragment(Exercise.TrainingType chordMode) {
        this.chordMode = chordMode;
    }

    /**
     * Used when the system rebuilds the fragment; onCreate reads the mode back from the saved
     * state.
     */
    public ChordsEditFragment() {
    }

    /**
     * Custom chords come first, then ALL_CHORDS. Position i in this list is row i of the adapter
     * and index i of chordAdapter.checked, so the order must stay the same from building the rows
     * to validating them. For example, with two custom chords, ALL_CHORDS entry 0 is row 2.
     */
    private List<Chord> getAllChords() {
        List<Chord> chords = new ArrayList<>();
        chords.addAll(customChords);
        chords.addAll(ChordTypes.ALL_CHORDS);
        return chords;
    }

    @Override
    protected String getDefaultParams() {
        try {
            // A new exercise starts with major and minor selected, simple accidentals (1) and
            // inversions on.
            return ChordConstructionExercise.paramsToJson(new Chord[]{ChordTypes.MAJOR, ChordTypes.MINOR}, 1, true);
        } catch (JSONException ex) {
            Analytics.getInstance(getContext()).recordException(ex);
            // The failure is reported, and null is returned in place of params.
            return null;
        }
    }

    @Override
    protected void refreshViews() {
        // The inversions checkbox keeps the user's choice; onCreateView sets it from the stored
        // params.
        accidentalSpinner.setSelection(maxAccidental);
    }

    @Override
    protected boolean validateExercise(boolean showError, DBExercise exercise, StringBuffer errors) {
        applyCommonFields(exercise);

        // Takes the chord at each checked index from the same list the rows were built from.
        List<Chord> allChords = getAllChords();
        List<Chord> selectedChords = new ArrayList<>();
        for (int i = 0; i < chordAdapter.checked.length; i++) {
            if (chordAdapter.checked[i])
                selectedChords.add(allChords.get(i));
        }
        // With nothing checked, the warning is appended to errors and the exercise is rejected.
        if (selectedChords.size() < 1) {
            errors.append(getActivity().getResources().getString(R.string.at_least_one_chord_selected_warning));
            return false;
        }

        String params;
        try {
            // Selected chords are written in list order, together with the current spinner value
            // and checkbox state.
            params = ChordConstructionExercise.paramsToJson(selectedChords.toArray(new Chord[0]), maxAccidental, inversionsCheckBox.isChecked());
        } catch (JSONException ex) {
            Analytics.getInstance(getContext()).recordException(ex);
            // On a serialization failure the exercise keeps its old params and validation fails.
            return false;
        }
        exercise.setParams(params);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            String storedCustomChords = savedInstanceState.getString(CHORDS_STATE_KEY);
            // An empty saved string means there were no custom chords, so the current list is left
            // as it is.
            if (storedCustomChords.length() > 0) {
                customChords = ExerciseListFormatter.parseChordList(storedCustomChords, "I");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout layout = view.findViewById(R.id.exercise_edit_fragment_options);

        inflater.inflate(R.layout.exercise_edit_options_chords_constr, layout);

        accidentalSpinner = layout.findViewById(R.id.spinnerMaxAccidental);
        accidentalSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_small, ACCIDENTAL_OPTIONS));
        accidentalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the position is kept; it is read back in validateExercise.
                maxAccidental = accidentalSpinner.getSelectedItemPosition();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                maxAccidental = accidentalSpinner.getSelectedItemPosition();
            }
        });

        inversionsCheckBox = layout.findViewById(R.id.chckInversions);

        // The mode is stamped before parsing and stays on the exercise, so onCreate can recover
        // chordMode after a rebuild.
        exercise.setTrainingType(chordMode.ordinal());
        ChordConstructionExercise chordExercise = null;
        try {
            chordExercise = new ChordConstructionExercise(exercise);
        } catch (JSONException ex) {
            Analytics.getInstance(getContext()).recordException(ex);
            // Params that can't be read: the editor opens on the defaults, as for a new exercise.
            exercise.setParams(getDefaultParams());
            try {
                chordExercise = new ChordConstructionExercise(exercise);
            } catch (JSONException e2) {
                // If even the default params can't be parsed, the editor can't be built, so the
                // error is rethrown unchecked.
                throw new RuntimeException(e2);
            }
        }
        // The exercise's maxAccidental seeds the accidental spinner value.
        maxAccidental = chordExercise.maxAccidental;
        // The checkbox is set only here; refreshViews leaves it alone.
        inversionsCheckBox.setChecked(chordExercise.includeInversions);
        List<Map<String, Object>> chords = buildChordItems();
        boolean[] selectedChords = getSelectedFlags(chordExercise.chords);
        // Titles and flags both come from getAllChords, so they have the same length and order.
        chordAdapter = new CheckedListAdapter(getActivity(), chords, selectedChords, CheckedListAdapter.LayoutStyle.ONE_LINE);
        chordList = layout.findViewById(R.id.list);
        chordList.setAdapter(chordAdapter);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved with joinChordList and restored by parseChordList in onActivityCreated; both
        // formats must match.
        outState.putString(CHORDS_STATE_KEY, ExerciseListFormatter.joinChordList(customChords));
    }

    /**
     * Marks index i when sourceValues contains, by equals, the chord at position i of
     * getAllChords. For example, stored MAJOR and MINOR with no custom chords flag exactly those
     * two rows. Stored chords not found in the list produce no flag.
     */
    protected boolean[] getSelectedFlags(List<Chord> sourceValues) {
        List<Chord> allValues = getAllChords();
        int length = allValues.size();
        boolean[] flags = new boolean[length];
        for (int i = 0; i < length; i++) {
            Chord chord = allValues.get(i);
            if (sourceValues.contains(chord)) {
                flags[i] = true;
            }
        }
        return flags;
    }

    protected List<Map<String, Object>> buildChordItems() {
        List<Chord> chordTypes = getAllChords();
        List<Map<String, Object>> items = new ArrayList<>();
        for (Chord chord : chordTypes) {
            Map<String, Object> item = new HashMap<>();
            // Each row holds only its title, the chord quality text, under the DATA_KEY_TITLE key.
            item.put("DATA_KEY_TITLE", chord.getQuality(getActivity()));
            items.add(item);
        }

        return items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A rebuilt editor takes its type from the saved exercise, which onCreateView stamped with it.
            chordMode = Exercise.TrainingType.values()[exercise.getTrainingType()];
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
