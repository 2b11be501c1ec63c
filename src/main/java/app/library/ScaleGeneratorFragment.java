/*
 * Lets the user pick a scale, one of its modes, a starting note and a clef from four spinners,
 * then draws the resulting notes on a NotationView and plays them when tapped. Three static lists
 * hold the choices, and each spinner's position is used directly as an index into its list, so
 * list order and adapter order must match. Every spinner change calls updateNotation, which
 * rebuilds the notation and stores the pitches that playCurrentNotes later sounds. A change of
 * scale first refills the mode spinner.
 */
package app.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.calrilia.musictheory.R;
import com.calrilia.notationlib.NotationView;

import java.util.ArrayList;
import java.util.List;

import piano.SoundPlayer;
import app.notation.NotationBuilder;
import app.settings.SettingsFragment;
import app.theory.Accidental;
import app.theory.Clef;
import app.theory.NoteLetter;
import app.theory.Pitch;
import app.theory.Scale;
import app.theory.Scales;
import app.ui2.Analytics;

public class ScaleGeneratorFragment extends Fragment {
    /**
     * Shared by all instances and filled once in the static block; the type spinner's titles are
     * built in this same order, which lets getSelectedScale index it by spinner position.
     */
    private static List<Scale> scales = new ArrayList<>();
    /**
     * Seven letters, each flat, natural and sharp, all in octave 4, for 21 entries; index 1 is
     * natural C, which onCreateView selects first.
     */
    private static List<Pitch> pitches = new ArrayList<>();
    /**
     * Indexed by the clef spinner position in updateNotation, with spinner titles built in the
     * same order.
     */
    private static List<Clef> clefs = new ArrayList<>();

    static
    {
        scales.add(Scales.major);
        scales.add(Scales.majorModes.get(5));
        scales.add(Scales.harmonicMinor);
        scales.add(Scales.melodicMinor);
        scales.add(Scales.majorPentatonic);
        scales.add(Scales.majorPentatonicModes.get(4));
        scales.add(Scales.neapolitan);
        scales.add(Scales.neapolitanMinor);
        scales.add(Scales.harmonicMajor);
        scales.add(Scales.doubleHarmonic);
        scales.add(Scales.wholeTone);
        scales.add(Scales.wholeToneHalfTone);
        scales.add(Scales.hungarian);

        pitches.add(new Pitch(NoteLetter.C, 4, Accidental.FLAT));
        pitches.add(new Pitch(NoteLetter.C, 4, null));
        pitches.add(new Pitch(NoteLetter.C, 4, Accidental.SHARP));

        pitches.add(new Pitch(NoteLetter.D, 4, Accidental.FLAT));
        pitches.add(new Pitch(NoteLetter.D, 4, null));
        pitches.add(new Pitch(NoteLetter.D, 4, Accidental.SHARP));

        pitches.add(new Pitch(NoteLetter.E, 4, Accidental.FLAT));
        pitches.add(new Pitch(NoteLetter.E, 4, null));
        pitches.add(new Pitch(NoteLetter.E, 4, Accidental.SHARP));

        pitches.add(new Pitch(NoteLetter.F, 4, Accidental.FLAT));
        pitches.add(new Pitch(NoteLetter.F, 4, null));
        pitches.add(new Pitch(NoteLetter.F, 4, Accidental.SHARP));

        pitches.add(new Pitch(NoteLetter.G, 4, Accidental.FLAT));
        pitches.add(new Pitch(NoteLetter.G, 4, null));
        pitches.add(new Pitch(NoteLetter.G, 4, Accidental.SHARP));

        pitches.add(new Pitch(NoteLetter.A, 4, Accidental.FLAT));
        pitches.add(new Pitch(NoteLetter.A, 4, null));
        pitches.add(new Pitch(NoteLetter.A, 4, Accidental.SHARP));

        pitches.add(new Pitch(NoteLetter.B, 4, Accidental.FLAT));
        pitches.add(new Pitch(NoteLetter.B, 4, null));
        pitches.add(new Pitch(NoteLetter.B, 4, Accidental.SHARP));

        clefs.add(Clef.TREBLE);
        clefs.add(Clef.BASS);
        clefs.add(Clef.ALTO);
        clefs.add(Clef.TENOR);
        clefs.add(Clef.BARITONE_C);
        clefs.add(Clef.SOPRANO);
        clefs.add(Clef.MEZZO_SOPRANO);
        clefs.add(Clef.FRENCH_VIOLIN);
        clefs.add(Clef.SUBBASS);
        clefs.add(Clef.TREBLE_SUB_OCTAVE);
    }

    private Spinner typeSpinner;
    private Spinner baseNoteSpinner;
    private Spinner clefSpinner;
    private Spinner modeSpinner;
    private NotationView notationView;
    private ImageButton playButton;
    /**
     * Notes of the scale last drawn; null until updateNotation first runs, which is why
     * playCurrentNotes checks it.
     */
    private List<Pitch> currentPitches;

    /**
     * Returns null when the selected scale has no entry in Scales.modesByScale; both callers treat
     * that as a scale without modes.
     */
    private List<Scale> getModes() {
        return Scales.modesByScale.get(getSelectedScale());
    }

    private void playCurrentNotes() {
        if (currentPitches != null) {
            SoundPlayer player = SoundPlayer.getInstance(getContext());
            player.playNotes(0, currentPitches, 100);
            player.setOnFinished(null, 0);
        }
    }

    private void fillBaseNoteSpinner() {
        String[] titles = new String[pitches.size()];

        for (int i = 0; i < pitches.size(); i++) {
            Pitch note = pitches.get(i);
            // Names follow the note-naming choice from settings, read again each time the spinner
            // is filled.
            titles[i] = note.getNameWithAccidental(SettingsFragment.getNoteNames(getContext()));
        }

        baseNoteSpinner.setAdapter(new ArrayAdapter(getActivity(), R.layout.spinner_small, titles));
    }

    private void fillClefSpinner() {
        String[] titles = new String[clefs.size()];

        for (int i = 0; i < clefs.size(); i++) {
            Clef clef = clefs.get(i);
            titles[i] = clef.getName(getContext());
        }

        clefSpinner.setAdapter(new ArrayAdapter(getActivity(), R.layout.spinner_small, titles));
    }

    private void fillModeSpinner() {
        List<Scale> modes = getModes();

        // Without modes the spinner still gets one placeholder item and is disabled, while
        // updateNotation falls back to drawing the scale itself.
        if (modes == null) {
            modeSpinner.setAdapter(new ArrayAdapter(getActivity(), R.layout.spinner_small, new String[] { "N/A" }));
            modeSpinner.setEnabled(false);
        } else {
            String[] titles = new String[modes.size()];
            for (int i = 0; i < modes.size(); i++) {
                Scale scale = modes.get(i);
                // Titles are numbered from 1, so the third mode reads "3. " plus its display name,
                // while the spinner position stays zero-based.
                titles[i] = (i + 1) + ". " + scale.getDisplayName(getContext());
            }
            modeSpinner.setAdapter(new ArrayAdapter(getActivity(), R.layout.spinner_small, titles));
            modeSpinner.setEnabled(true);
        }
    }

    private void updateNotation(boolean scaleChanged) {
        Scale scale = getSelectedScale();

        List<Scale> modes = getModes();
        Scale mode;
        if (modes != null) {
            // Clamps a mode position left over from a scale with more modes: position 6 against a
            // five-mode list picks index 4, the last mode.
            mode = modes.get(Math.min(modeSpinner.getSelectedItemPosition(),modes.size() - 1));
        }
        else {
            mode = scale;
        }

        // Positions map straight onto the static lists, so these spinners must hold adapters built
        // from pitches and clefs.
        Pitch basePitch = pitches.get(baseNoteSpinner.getSelectedItemPosition());
        Clef clef = clefs.get(clefSpinner.getSelectedItemPosition());
        // A fresh builder and row are made on every call, so notes from the previous selection
        // never carry over.
        NotationBuilder builder = new NotationBuilder();
        builder.init(getContext(), 1);
        builder.addClef(clef, 0);
        // Measures the base pitch against the chosen clef; the next step divides this by 3 and
        // rounds, so an offset of 4.5 shifts by -1 octave, while an offset of 1 rounds to 0 and
        // leaves the pitch unchanged.
        float basePitchStaffOffset = builder.getStaffOffset(basePitch, 0);
        // move the base note by whole octaves so the scale stays near the staff
        int shiftBaseOctave = Math.round(-basePitchStaffOffset / 3);
        basePitch = basePitch.shiftOctave(shiftBaseOctave);

        builder.row.config.setLineSpacingFactor(1.0f);
        // The view holds builder.row itself, so notes added below still appear once
        // invalidate runs.
        notationView.notation = builder.row;

        float widthRatio = 0.9f;
        int mediumFontSize = getContext().getResources().getDimensionPixelSize(R.dimen.notation_size_medium);
        // Scrolling starts 0.9 times the medium notation font size in pixels from the left edge.
        notationView.scrollStart = mediumFontSize * widthRatio;

        // Stored so playback sounds exactly the drawn pitches, after the octave shift.
        currentPitches = mode.getNotes(basePitch, false);

        for(Pitch note : currentPitches) {
            builder.addNote(note, null, false, true);
        }

        notationView.invalidate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts into menu callbacks so that onCreateOptionsMenu runs and empties the menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.library_scale_generator_fragment, container, false);
        typeSpinner = v.findViewById(R.id.scaleTypeSpinner);
        modeSpinner = v.findViewById(R.id.scaleModeSpinner);
        baseNoteSpinner = v.findViewById(R.id.scaleBaseNoteSpinner);
        clefSpinner = v.findViewById(R.id.scaleClefSpinner);
        notationView = v.findViewById(R.id.notationView);
        playButton = v.findViewById(R.id.btnPlay);

        fillBaseNoteSpinner();
        // Selects natural C without animation, before any listener is attached to this spinner.
        baseNoteSpinner.setSelection(1, false);

        String[] titles = new String[scales.size()];
        int i = 0;

        for(Scale scale : scales) {
            titles[i] = scale.getLongName(getActivity());
            i++;
        }

        // The type adapter has to be set before fillModeSpinner, which reads the type selection
        // through getModes.
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.spinner_small, titles);
        typeSpinner.setAdapter(adapter);
        fillModeSpinner();
        fillClefSpinner();

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The mode list is refilled first, so updateNotation reads the modes of the newly
                // chosen scale.
                fillModeSpinner();
                updateNotation(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                fillModeSpinner();
                updateNotation(true);
            }
        });

        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateNotation(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                updateNotation(false);
            }
        });

        baseNoteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateNotation(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                updateNotation(false);
            }
        });

        clefSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateNotation(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                updateNotation(false);
            }
        });

        notationView.touchEnabled = false;
        playButton.setOnClickListener((View view) -> onPlayClicked(view));
        // Tapping the notation plays the scale, the same as the play button.
        notationView.setOnClickListener((View view) -> onNotationClicked(view));

        // Draws the initial scale once every spinner has an adapter, so currentPitches is set even
        // if no selection event has run yet.
        updateNotation(false);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, not only when the fragment is first created.
        Analytics.getInstance(getContext()).logScreenView("LibraryScaleGeneratorFragment");
    }

    private Scale getSelectedScale() {
        return scales.get(typeSpinner.getSelectedItemPosition());
    }

    private void onPlayClicked(View view) {
        playCurrentNotes();
    }

    private void onNotationClicked(View view) {
        playCurrentNotes();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item from the options menu that this fragment opted into.
        menu.clear();
    }
}
