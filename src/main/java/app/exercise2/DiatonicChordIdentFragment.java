/*
 * Edits the parameters of diatonic chord exercises, for both the identification and the input
 * training types. onCreateView parses the stored exercise with DiatonicChordIdentExercise and
 * copies its staff settings, chord type, scales, accidental limit and inversions into fields and
 * controls. It also lists the seven scale degrees as checkable rows. validateExercise requires at
 * least one scale and two degrees, then serialises with the ident or input paramsToJson according
 * to trainingType. Scales are chosen in a DiatonicChordScaleDialog whose listener feeds
 * setSelectedScales, and after recreation onCreate reattaches that listener by the dialog's tag.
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
import android.widget.TextView;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;

import app.ui.CheckedListAdapter;
import app.ui2.Analytics;
import app.dialogs.DiatonicChordScaleDialog;

import app.theory.Clef;
import app.theory.Scale;
import app.theory.Scales;

import exercise.DiatonicChordIdentExercise;
import exercise.DiatonicChordInputExercise;
import exercise.Exercise;
import exercise.StaffParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class DiatonicChordIdentFragment extends BaseExerciseEditFragment implements OptionsPanel.ClefRangeListener {
	
	/**
	 * Spinner position is used as a ChordType ordinal, so these labels must follow the enum's
	 * declaration order.
	 */
	private static final String[] chordTypeNames = new String[] { 
		"triads", "sevenths", 
	};
	
	/**
	 * Position i is labelled with the count i, so the selected position is stored directly as the
	 * accidental limit, from 0 to 7.
	 */
	private static final String[] accidentalCountLabels = new String[] { 
		" 0 ", " 1 ", " 2 ", " 3 ", " 4 ", " 5 ", " 6 ", " 7 ", 
	};

	StaffParams settings;
	OptionsPanel optionsPanel ;
	Spinner chordTypeSpinner;
	DiatonicChordIdentExercise.ChordType chordType;
	private CheckBox inversionsCheck;
	private TextView scalesText;
	/**
	 * Replaced rather than edited by the scale dialog's listener; validateExercise rejects an
	 * empty list.
	 */
	private List<Scale> selectedScales;
	private Spinner maxAccidentalsSpinner;
	private int maxAccidentals;
	
	CheckedListAdapter degreeAdapter;
	ListView degreeListView;
	/**
	 * Chooses which exercise class serialises the params; both types are parsed through
	 * DiatonicChordIdentExercise.
	 */
	private Exercise.TrainingType trainingType;

	public DiatonicChordIdentFragment(Exercise.TrainingType trainingType) {
		super();
		this.trainingType = trainingType;
	}

	/**
	 * Used when the system rebuilds the fragment; onCreate reads the type back from the saved
	 * state.
	 */
	public DiatonicChordIdentFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// A rebuilt editor takes its type from the saved exercise, which onCreateView stamped with it.
			trainingType = Exercise.TrainingType.values()[exercise.getTrainingType()];
			// A scale dialog the system rebuilt comes back without its listener.
			DiatonicChordScaleDialog dscd = (DiatonicChordScaleDialog) getActivity().getSupportFragmentManager().findFragmentByTag("diatonicChordScales_dialog");
			// The dialog is found by the same tag that showScalePicker shows it under.
			if (dscd != null) {
				dscd.listener = s -> setSelectedScales(s);
			}
		}
	}
	
	private void setSelectedScales(List<Scale> scales) {
		selectedScales = scales;
		// Refreshing makes the scale names text follow the new list.
		refreshViews();
	}
	
	private void showScalePicker() {
		DiatonicChordScaleDialog dscd = new DiatonicChordScaleDialog();
		// The dialog starts from the current selection and reports the chosen list back through
		// the listener.
		dscd.chordScales = selectedScales;
		dscd.listener = s -> setSelectedScales(s);
		dscd.show(getActivity().getSupportFragmentManager(), "diatonicChordScales_dialog");
	}	
	
	@Override
	public void onClefsChanged(List<Clef> newClefs) {
		// Only the clefs change; the ledger-line range is carried over into a new StaffParams.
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
			// Both branches use the same defaults: one ledger line each way, treble and bass, up
			// to 2 accidentals, the major scale, triads, inversions on, and degrees 1, 4 and 5.
			// Only the serialising class differs.
			if (this.trainingType == Exercise.TrainingType.CHORD_DIATONIC_IDENT) {
				return DiatonicChordIdentExercise.paramsToJson(
						new StaffParams(1, 1, new Clef[] { Clef.TREBLE, Clef.BASS }),
						2,
						new Scale[] {Scales.major},
						DiatonicChordIdentExercise.ChordType.TRIADS,
						true,
						new int[]{1,4,5});
			} else {
				return DiatonicChordInputExercise.paramsToJson(
						new StaffParams(1, 1, new Clef[] { Clef.TREBLE, Clef.BASS }),
						2,
						new Scale[] {Scales.major},
						DiatonicChordIdentExercise.ChordType.TRIADS,
						true,
						new int[]{1,4,5});
			}
		} catch (JSONException e) {
			Analytics.getInstance(getContext()).recordException(e);
			return null;
		}		
	}

	@Override
	protected void refreshViews() {
		// The inversions checkbox keeps the user's choice; onCreateView sets it from the stored
		// params. The other controls are set from this fragment's fields.
		optionsPanel.bindViews(settings);
		chordTypeSpinner.setSelection(chordType.ordinal());
		// The selected position equals the accidental count, because the labels run from 0 to 7.
		maxAccidentalsSpinner.setSelection(maxAccidentals);
		scalesText.setText(ExerciseListFormatter.joinNamedItems(getContext(), selectedScales));
	}
	
	@Override
	protected boolean validateExercise(boolean showError, DBExercise exercise, StringBuffer invalidFieldDescriptors) {
		applyCommonFields(exercise);
		
		if (selectedScales.size() < 1) {
			invalidFieldDescriptors.append(getActivity().getResources().getString(R.string.at_least_one_scale_selected_warning));
			return false;
		}
				
		List<Integer> degrees = new ArrayList<>();
		// Row i stands for degree i + 1. For example, rows 0, 3 and 4 checked give degrees 1, 4
		// and 5.
		for(int i = 0; i < 7; ++i) {
			if (degreeAdapter.checked[i]) {
				degrees.add(i+1);
			}
		}
		
		// With fewer than two degrees checked, the warning is appended and the params stay as they
		// were.
		if (degrees.size() < 2) {
			invalidFieldDescriptors.append(getActivity().getResources().getString(R.string.at_least_two_scale_degree_warning));				
			return false;
		}
		
		int dgr[] = new int[degrees.size()];
		for(int i = 0; i < degrees.size(); ++i) {
			dgr[i] = degrees.get(i);
		}

		String params;
		try {
			// The identification type uses DiatonicChordIdentExercise's format; any other type
			// uses DiatonicChordInputExercise's format.
			if (this.trainingType == Exercise.TrainingType.CHORD_DIATONIC_IDENT) {
				params = DiatonicChordIdentExercise.paramsToJson(settings,
						maxAccidentals,
						selectedScales.toArray(new Scale[]{}),
						chordType,
						inversionsCheck.isChecked(),
						dgr);				
			} else {
				params = DiatonicChordInputExercise.paramsToJson(settings,
						maxAccidentals,
						selectedScales.toArray(new Scale[]{}),
						chordType,
						inversionsCheck.isChecked(),
						dgr);
			}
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
		FrameLayout fl = view.findViewById(R.id.exercise_edit_fragment_options);
		
		inflater.inflate(R.layout.exercise_edit_options_diatonic_chord_ident, fl);
		
		chordTypeSpinner = fl.findViewById(R.id.spinnerChordType);
		chordTypeSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, chordTypeNames));
		chordTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The selected position indexes ChordType.values(), matching the mapping in
				// refreshViews.
				chordType = DiatonicChordIdentExercise.ChordType.values()[chordTypeSpinner.getSelectedItemPosition()];				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				chordType = DiatonicChordIdentExercise.ChordType.values()[chordTypeSpinner.getSelectedItemPosition()];				
			}
		});
		
		maxAccidentalsSpinner = fl.findViewById(R.id.spinnerMaxAccsCount);
		maxAccidentalsSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, accidentalCountLabels));
		maxAccidentalsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position is the count itself, as the labels run from 0 to 7.
				maxAccidentals = maxAccidentalsSpinner.getSelectedItemPosition();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				maxAccidentals = maxAccidentalsSpinner.getSelectedItemPosition();
			}
		});
		
		inversionsCheck = fl.findViewById(R.id.chckInversions);
		
		scalesText = fl.findViewById(R.id.textViewScales);
		scalesText.setOnClickListener(v -> onScalesClicked(v));

		// The type is written before parsing, and a failed parse falls back to the defaults for
		// that type.
		exercise.setTrainingType(this.trainingType.ordinal());
		DiatonicChordIdentExercise diatonicChordIdentExercise = null;
		try {
			diatonicChordIdentExercise = new DiatonicChordIdentExercise(exercise);
		} catch (JSONException e) {
			Analytics.getInstance(getContext()).recordException(e);
			// Params that can't be read: the editor opens on the defaults, as for a new exercise.
			exercise.setParams(getDefaultParams());
			try {
				diatonicChordIdentExercise = new DiatonicChordIdentExercise(exercise);
			} catch (JSONException e2) {
				// If the defaults cannot be parsed either, view creation fails with an unchecked
				// exception.
				throw new RuntimeException(e2);
			}
		}
		settings = diatonicChordIdentExercise.keySpec;
		chordType = diatonicChordIdentExercise.chordType;
		selectedScales = diatonicChordIdentExercise.scales;
		maxAccidentals = diatonicChordIdentExercise.maxAccidentals;
		inversionsCheck.setChecked(diatonicChordIdentExercise.withInversions);
		

		optionsPanel = new OptionsPanel(this, fl, 3);

		// initiate the list
		List<Map<String, Object>> items = buildDegreeItems();
		// Degree flags come from the parsed exercise, and the row order matches the i + 1 mapping
		// in validateExercise.
		boolean[] checked = toDegreeFlags(diatonicChordIdentExercise.degrees);
		degreeAdapter = new CheckedListAdapter(getActivity(),
				items,
				checked, CheckedListAdapter.LayoutStyle.ONE_LINE);
		degreeListView = fl.findViewById(R.id.list);		
		degreeListView.setAdapter(degreeAdapter);		
		
		return view;
	}

	/**
	 * convert list of degrees ( 1 - 7, 1 - indexed ) into a list of flags with size 7, 
	 * @param degrees
	 * @return array of 7 boolean elements indicating if the corresponding degree exists
	 */
	protected boolean[] toDegreeFlags(int degrees[]) {
		// Degree d sets index d - 1, so {1, 4, 5} sets indexes 0, 3 and 4. Degrees must lie in 1
		// to 7; any other value indexes outside the array and throws.
		boolean[] flags = new boolean[7];
		for(int i : degrees) {
			flags[i-1] = true;
		}
		return flags;
	}

	protected List<Map<String, Object>> buildDegreeItems() {
		List<Map<String, Object>> items = new ArrayList<>();
		// Rows are titled 1 to 7 under DATA_KEY_TITLE, so row i stands for degree i + 1.
		for (int i = 1; i <= 7; ++i) {
			Map<String, Object>item = new HashMap<>();			
			item.put("DATA_KEY_TITLE", String.format("%d", i));
			
			items.add(item);
		}		
		
		return items;
	}

	private void onScalesClicked(View v) {
		showScalePicker();
	}
}
