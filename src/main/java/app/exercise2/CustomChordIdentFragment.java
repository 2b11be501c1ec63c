/*
 * Edits the parameters of a chord identification exercise: the staff clefs and ledger-line range,
 * the voicing mode, and which chords are asked. onCreateView parses the stored exercise into a
 * ChordIdentExercise and copies its staff settings and voicing into fields. It then builds a
 * checked list whose rows are the custom chords followed by ChordTypes.ALL_CHORDS, and
 * validateExercise turns that list back into JSON params. A premium-only dialog builds extra
 * chords from a base chord plus ninth, eleventh and thirteenth alterations and inserts each one at
 * the end of the custom block. Custom chords are kept across recreation through the saved-instance
 * bundle, which onCreate reads before the rows are rebuilt.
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
import app.ui2.Analytics;

import app.theory.Chord;
import app.theory.ChordTypes;
import app.theory.Clef;
import app.theory.Interval;
import app.theory.Pitch;

import exercise.ChordIdentExercise;
import exercise.Exercise;
import exercise.StaffParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CustomChordIdentFragment extends BaseExerciseEditFragment implements OptionsPanel.ClefRangeListener {
	/**
	 * Base chords offered by the add-chord dialog's spinner. Spinner position i maps straight to
	 * element i, so the name array built from this list keeps the same order.
	 */
	final static List<Chord> baseChords = new ArrayList<>();
	static {
		baseChords.addAll(ChordTypes.SEVENTH_CHORDS);
		baseChords.add(ChordTypes.MAJOR_SIXTH);
		baseChords.add(ChordTypes.MINOR_SIXTH);
	}

	/**
	 * Its checked array is indexed like getAllChords(): custom chords first, then
	 * ChordTypes.ALL_CHORDS. Any change to customChords must be followed by a new adapter, as
	 * onOkClicked does.
	 */
	CheckedListAdapter chordAdapter;
	ListView chordListView;
	Spinner voicingSpinner;
	StaffParams settings;
	OptionsPanel optionsPanel ;
	/**
	 * The spinner's listener keeps this in step with voicingSpinner, and refreshViews pushes it
	 * back into the spinner.
	 */
	ChordIdentExercise.VoicingMode voicingMode;
	
	/**
	 * Spinner position is used as a VoicingMode ordinal in both directions, so these labels must
	 * follow the enum's declaration order.
	 */
	private static final String[] voicingOptions = new String[] {
		"only open"	, "only close", "open and close", 
	};
	
	/**
	 * The same key is used to write the custom chords in onSaveInstanceState and to read them back
	 * in onCreate.
	 */
	private static String savedCustomChordsKey = "SAVED_INSTANCE_CUSTOM_CHORDS";
	/**
	 * Chords shown ahead of the built-in list: those the stored exercise uses but
	 * ChordTypes.ALL_CHORDS lacks, plus any added through the dialog.
	 */
	private List<Chord> customChords = new ArrayList<Chord>();

	/**
	 * Chooses the answer mode used when parsing, and onCreateView writes it into the exercise. The
	 * no-argument constructor leaves it unset; onCreate fills it in from saved state.
	 */
	private Exercise.TrainingType trainingType;

	
	public CustomChordIdentFragment() {
		super();
	}
	
	public CustomChordIdentFragment(Exercise.TrainingType trainingType) {
		super();
		this.trainingType = trainingType;
	}
	
	@Override
	public void onClefsChanged(List<Clef> newClefs) {
		// StaffParams is rebuilt rather than changed. This keeps the ledger-line range and
		// replaces only the clefs; onRangeChanged does the reverse.
		settings = new StaffParams(settings.lowerLedgerLines, settings.upperLedgerLines, newClefs);
		refreshViews();
	}

	@Override
	public void onRangeChanged(int lower, int upper) {
		settings = new StaffParams(lower, upper, settings.clefs);
		refreshViews();
	}

	@Override
	protected String getDefaultParams() {
		try {
			// Defaults are one ledger line each way, treble and bass clefs, the major and minor
			// chords, and both open and close voicings.
			return ChordIdentExercise.paramsToJson(
					new StaffParams(1, 1, new Clef[] { Clef.TREBLE, Clef.BASS}),
					new Chord[] { ChordTypes.MAJOR, ChordTypes.MINOR},
					ChordIdentExercise.VoicingMode.OPEN_AND_CLOSE);
		} catch (JSONException e) {
			Analytics.getInstance(getContext()).recordException(e);
			// The failure is logged and null is returned in place of params.
			return null;
		}
	}

	@Override
	protected void refreshViews() {
		optionsPanel.bindViews(settings);
		// Spinner position equals the VoicingMode ordinal, and the spinner's listener maps it back
		// the same way.
		voicingSpinner.setSelection(voicingMode.ordinal());
	}
	
	@Override
	protected boolean validateExercise(boolean showError, DBExercise exercise, StringBuffer invalidFieldDescriptors) {
		applyCommonFields(exercise);
		// Row i of the list is chords.get(i), so checked flags are matched by index. This holds
		// because the adapter is rebuilt whenever customChords grows.
		List<Chord> chords = getAllChords();
		List<Chord> selectedChords = new ArrayList<>();
		for(int i = 0; i < chordAdapter.checked.length; ++i) {
			if (chordAdapter.checked[i]) {
				selectedChords.add(chords.get(i));
			}
		}
		
		// With fewer than two checked chords, the warning is appended for the caller and the
		// exercise params are left as they were.
		if (selectedChords.size() < 2) {
			invalidFieldDescriptors.append(getActivity().getResources().getString(R.string.at_least_two_chord_selected_warning));
			return false;
		}

		String params;
		try {
			params = ChordIdentExercise.paramsToJson(settings,
					selectedChords.toArray(new Chord[0]),
					voicingMode);
		} catch (JSONException e) {
			Analytics.getInstance(getContext()).recordException(e);
			return false;
		}
		// Params are written only once both the selection check and serialisation have succeeded.
		exercise.setParams(params);

		return true;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
		// Read back before onCreateView builds the rows from getAllChords(); the type comes from the
		// saved exercise, which onCreateView stamped with it.
		if(saved != null) {
			trainingType = Exercise.TrainingType.values()[exercise.getTrainingType()];
			String savedChords = saved.getString(savedCustomChordsKey);
			// An empty string means no custom chords were saved.
			if(savedChords.length() > 0) {
				// The string is parsed with the same formatter that onSaveInstanceState used to
				// join it.
				customChords = ExerciseListFormatter.parseChordList(savedChords, "I");				
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		FrameLayout fl = view.findViewById(R.id.exercise_edit_fragment_options);
		
		inflater.inflate(R.layout.exercise_edit_options_chords_ident, fl);
		
		voicingSpinner = fl.findViewById(R.id.spinnerVoicing);
		voicingSpinner.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_small, voicingOptions));
		voicingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The selected position indexes VoicingMode.values(), matching the mapping in
				// refreshViews.
				voicingMode = ChordIdentExercise.VoicingMode.values()[voicingSpinner.getSelectedItemPosition()];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				voicingMode = ChordIdentExercise.VoicingMode.values()[voicingSpinner.getSelectedItemPosition()];
			}
			
		});
		
		view.findViewById(R.id.buttonAddCustomChord).setOnClickListener(v -> onAddChordClicked(v));
		
		exercise.setTrainingType(trainingType.ordinal());
		ChordIdentExercise chordIdentExercise = null;
		try {
			// CHORDS_IDENT is parsed with button answers; every other training type is parsed as
			// answered on the instrument.
			chordIdentExercise = new ChordIdentExercise(exercise,
					this.trainingType == Exercise.TrainingType.CHORDS_IDENT ? Exercise.AnswerMode.NOTATION_TO_BUTTONS : Exercise.AnswerMode.NOTATION_TO_INSTRUMENT
					);
		} catch (JSONException e) {
			Analytics.getInstance(getContext()).recordException(e);
			// Params that can't be read: the editor opens on the defaults, as for a new exercise.
			exercise.setParams(getDefaultParams());
			try {
				chordIdentExercise = new ChordIdentExercise(exercise,
						this.trainingType == Exercise.TrainingType.CHORDS_IDENT ? Exercise.AnswerMode.NOTATION_TO_BUTTONS : Exercise.AnswerMode.NOTATION_TO_INSTRUMENT
						);
			} catch (JSONException e2) {
				// If even the default params cannot be parsed, the checked exception is rethrown
				// unchecked and view creation fails.
				throw new RuntimeException(e2);
			}
		}
		// From here on, edits change these fields rather than the exercise, until validateExercise
		// writes them back.
		settings = chordIdentExercise.keySpec;
		voicingMode = chordIdentExercise.voicingMode;

		optionsPanel = new OptionsPanel(this, fl);		
		
		List<Chord> chords = getAllChords();

		// Chords the exercise uses that the list lacks become custom rows. Because getAllChords()
		// already includes chords restored in onCreate, a restored chord is not added a second
		// time.
		for(Chord chord : chordIdentExercise.chords) {
			if(!chords.contains(chord)) {
				customChords.add(chord);
			}
		}

		// initiate the list
		List<Map<String, Object>> items = buildListItems();
		// Flags are computed only after customChords is complete, so their indexes line up with
		// the rows built just above.
		boolean[] checked = toSelectionFlags(chordIdentExercise.chords);
		chordAdapter = new CheckedListAdapter(getActivity(),
				items,
				checked, CheckedListAdapter.LayoutStyle.ONE_LINE);
		chordListView = fl.findViewById(R.id.list);
		chordListView.setAdapter(chordAdapter);
		
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);		
		// Only the custom chord list is written by this method; onCreate parses it back.
		outState.putString(savedCustomChordsKey, ExerciseListFormatter.joinChordList(customChords));
	}
	
	/**
	 * Sets flag i when the given chords contain getAllChords().get(i), so the result has one flag
	 * per row. For example, with no custom chords and the chords MAJOR and MINOR, only the two
	 * rows holding those chords are set.
	 */
	protected boolean[] toSelectionFlags(List<Chord> chords) {
		List<Chord> chordList = getAllChords();
		boolean[] flags = new boolean[chordList.size()];
		for(int i = 0; i < flags.length; ++i) {
			if(chords.contains(chordList.get(i))) {
				flags[i] = true;
			}
		}
		return flags;
	}

	/**
	 * Builds one map per row, in getAllChords() order, holding the chord's quality name under
	 * DATA_KEY_TITLE.
	 */
	protected List<Map<String, Object>> buildListItems() {
		List<Chord> chords = getAllChords();
		List<Map<String, Object>> items = new ArrayList<Map<String,Object>>();
		for(Chord chord : chords){
			Map<String, Object>item = new HashMap<>();			
			item.put("DATA_KEY_TITLE", chord.getQuality(getActivity()));	
			
			items.add(item);
		}
		
		return items;
	}
	
	private List<Chord> getAllChords() {
		// A fresh list is built on each call with custom chords first, so the indexes of the
		// built-in rows shift whenever a custom chord is added.
		List<Chord> chords = new ArrayList<>();
		chords.addAll(customChords);
		chords.addAll(ChordTypes.ALL_CHORDS);
		return chords;
	}

	private void onAddChordClicked(View v) {
		showAddChordDialog();
	}

	private void showAddChordDialog() {
		// Without premium, the user is sent to the upgrade screen and no dialog opens.
		if (PurchasePrefs.isPremium(getContext()) == false) {
			AppUtils.redirectToUpgrade(getActivity(), "Extended chords (edit)");
			return;
		}
		
		final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.custom_chord, null);
		
		// base chords spinner
		String baseChordNames[] = new String[baseChords.size()];
		for(int i = 0; i < baseChords.size(); ++i) {
			baseChordNames[i] = baseChords.get(i).getQuality(getActivity());
		}
		
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), 
				android.R.layout.simple_spinner_item, baseChordNames );		
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		Spinner spinner = dialogView.findViewById(R.id.spinnerBaseChords);		
		spinner.setAdapter(spinnerAdapter);
		
		// setup button behaviour
		View.OnClickListener noneAccidentalClick = v -> onNoneAccidentalClicked(dialogView, v);
		// Choosing an alteration fills in any missing lower extensions; choosing "none" only
		// refreshes the preview.
		View.OnClickListener accidentalClick = v -> onAccidentalClicked(dialogView, v);
		
		// 9ths
		dialogView.findViewById(R.id.radioButton9none).setOnClickListener(noneAccidentalClick);
		dialogView.findViewById(R.id.radioButton9flat).setOnClickListener( accidentalClick);
		dialogView.findViewById(R.id.radioButton9).setOnClickListener(accidentalClick);
		dialogView.findViewById(R.id.radioButton9sharp).setOnClickListener(accidentalClick);
		
		// 11ths
		dialogView.findViewById(R.id.radioButton11none).setOnClickListener(noneAccidentalClick);
		dialogView.findViewById(R.id.radioButton11flat).setOnClickListener( accidentalClick);
		dialogView.findViewById(R.id.radioButton11).setOnClickListener(accidentalClick);
		dialogView.findViewById(R.id.radioButton11sharp).setOnClickListener(accidentalClick);

		// 13ths
		dialogView.findViewById(R.id.radioButton13none).setOnClickListener(noneAccidentalClick);
		dialogView.findViewById(R.id.radioButton13flat).setOnClickListener( accidentalClick);
		dialogView.findViewById(R.id.radioButton13).setOnClickListener(accidentalClick);
		dialogView.findViewById(R.id.radioButton13sharp).setOnClickListener(accidentalClick);		
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Changing the base chord refreshes the chord name and the example preview.
				readChordFromForm(dialogView, false);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
			
		});
		

		
		// show preview
		readChordFromForm(dialogView, false);
		
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());			
		b.setView(dialogView);		
		// OK and Cancel belong to the custom view rather than the builder, so each one closes the
		// dialog itself.
		AlertDialog dialog = b.create();
		
		
		// on cancel
		dialogView.findViewById(R.id.btnCancel).setOnClickListener(v -> dismissDialog(dialog, v));
		
		// on ok
		dialogView.findViewById(R.id.btnOK).setOnClickListener(v -> onOkClicked(dialogView, dialog, v));
			
		dialog.show();
		
	}

	private void onOkClicked(final View dialogView, AlertDialog dialog, View v) {
		// The chord is read again from the form, so it reflects the final selections.
		Chord chord = readChordFromForm(dialogView, false);
		// A duplicate is rejected with a toast and the dialog stays open. The check relies on
		// Chord equality as used by List.contains.
		if (customChords.contains(chord) || getAllChords().contains(chord)) {
			Toast.makeText(getActivity(), getResources().getString(R.string.custom_chord_already_in_list), Toast.LENGTH_LONG).show();
			return;
		}
		
		customChords.add(chord);
		boolean[] checked = getChordSelectionFlags();
		boolean newSelectedflags[] = new boolean[checked.length + 1];
		// The new chord becomes the last custom row, at index customChords.size() - 1. Flags
		// before it are copied as they are and flags after it move down by one. For example, with
		// 2 custom chords before, the new chord lands at index 2, old flags 0 and 1 stay, and old
		// flag 2 moves to 3; the new chord starts checked.
		newSelectedflags[customChords.size() - 1] = true;
		for(int i = 0; i < customChords.size() - 1; ++i) {
			newSelectedflags[i] = checked[i];
		}
		for(int i = customChords.size() - 1; i < checked.length; ++i) {
			newSelectedflags[i + 1] = checked[i];
		}
		
		// A new adapter is needed because the row count and titles changed, and validateExercise
		// relies on the rows matching getAllChords().
		chordAdapter = new CheckedListAdapter(getActivity(),
				buildListItems(),
				newSelectedflags, CheckedListAdapter.LayoutStyle.ONE_LINE);
		chordListView.setAdapter(chordAdapter);
		
		dialog.dismiss();
		
	}

	
	private boolean[] getChordSelectionFlags() {
		// Returns the adapter's own array, whose indexes follow the rows as they were before
		// onOkClicked added a chord.
		return chordAdapter.checked;
	}

	private void onNoneAccidentalClicked(final View dialogView, View v) { 
		readChordFromForm(dialogView, false);
	}

	private Chord readChordFromForm(final View dialogView, boolean updateSelectedAccidentals) {
		RadioGroup grp9 = dialogView.findViewById(R.id.radioButtonGroup9);
		RadioGroup grp11 = dialogView.findViewById(R.id.radioButtonGroup11);
		RadioGroup grp13 = dialogView.findViewById(R.id.radioButtonGroup13);
		
		// When updateSelectedAccidentals is true, a chosen 13th forces an 11th and a chosen 11th
		// forces a 9th; each is set to the unaltered option if it was at "none". The 13th is
		// checked first so that an 11th set by it also pulls in the 9th. For example, choosing
		// flat 13 with 9 and 11 at "none" ends as natural 9, natural 11 and flat 13.
		if (updateSelectedAccidentals) {
			if(grp13.getCheckedRadioButtonId() != R.id.radioButton13none) {
				if (grp11.getCheckedRadioButtonId() == R.id.radioButton11none) {
					((RadioButton)dialogView.findViewById(R.id.radioButton11)).setChecked(true);
				}
			}
			
			if (grp11.getCheckedRadioButtonId() != R.id.radioButton11none) {
				if (grp9.getCheckedRadioButtonId() == R.id.radioButton9none) {
					((RadioButton)dialogView.findViewById(R.id.radioButton9)).setChecked(true);
				}
			}
			
		}
		
		
		Spinner spinner = dialogView.findViewById(R.id.spinnerBaseChords);
		int position = spinner.getSelectedItemPosition();
		// Spinner position indexes baseChords directly. The base chord's intervals start the list,
		// and the extensions follow in 9, 11, 13 order.
		Chord baseChord = baseChords.get(position);	
		List<Interval> chordIntervals = new ArrayList<>();
		chordIntervals.addAll(Arrays.asList(baseChord.intervals));
		
		// A group left at "none" matches no branch and adds no interval.
		int checked9 = grp9.getCheckedRadioButtonId();
		if (checked9 == R.id.radioButton9flat) {
			chordIntervals.add(Interval.MINOR_NINTH);
		} else if (checked9 == R.id.radioButton9) {
			chordIntervals.add(Interval.MAJOR_NINTH);
		} else if (checked9 == R.id.radioButton9sharp) {
			chordIntervals.add(Interval.AUGMENTED_NINTH);
		}
		
		int checked11 = grp11.getCheckedRadioButtonId();
		if (checked11 == R.id.radioButton11flat) {
			chordIntervals.add(Interval.DIMINISHED_ELEVENTH);
		} else if (checked11 == R.id.radioButton11) {
			chordIntervals.add(Interval.PERFECT_ELEVENTH);
		} else if (checked11 == R.id.radioButton11sharp) {
			chordIntervals.add(Interval.AUGMENTED_ELEVENTH);
		}
		
		
		int checked13 = grp13.getCheckedRadioButtonId();
		if (checked13 == R.id.radioButton13flat) {
			chordIntervals.add(Interval.MINOR_THIRTEENTH);
		} else if (checked13 == R.id.radioButton13) {
			chordIntervals.add(Interval.MAJOR_THIRTEENTH);
		} else if (checked13 == R.id.radioButton13sharp) {
			chordIntervals.add(Interval.AUGMENTED_THIRTEENTH);
		}
		
		Chord chord = new Chord(chordIntervals.toArray(new Interval[]{}));
		((TextView) dialogView.findViewById(R.id.textViewChordName)).setText(chord.getQuality(getActivity()));
		// The preview spells the chord on C4, listing each note with its accidental next to the
		// chord symbol.
		List<Pitch> expNotes = chord.getNotes(Pitch.C4);
		List<String> noteNames = new ArrayList<>();
		for(Pitch note : expNotes) {
			noteNames.add(note.getNameWithAccidental(null));
		}
		
		String text = getActivity().getResources().getString(R.string.custom_chord_example);
		text = text + " " + chord.getSymbol(getActivity(), Pitch.C4) + " (" + AppUtils.join(noteNames,  ",") + ")";
		((TextView) dialogView.findViewById(R.id.textViewChordConcrete)).setText(text);		
		
		// The chord is returned so that onOkClicked can reuse this same reading of the form.
		return chord;
	}


	private void onAccidentalClicked(final View dialogView, View v) {
		// Alteration clicks pass true, so missing lower extensions are filled in before the chord
		// is read.
		readChordFromForm(dialogView, true);
	}


	private static void dismissDialog(AlertDialog dialog, View v) {
		dialog.dismiss();
	}

}
