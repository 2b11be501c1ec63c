/*
 * Builds diatonic chord-identification questions. Parameters are stored under keys "a" to "f":
 * staff settings, maximum accidentals, scales as interval strings, the inversion flag, degrees and
 * the ChordType ordinal. generateQuestion picks a clef, a scale and a matching random key
 * signature. It makes one candidate per degree and allowed inversion on the key's tonic, trims the
 * list to 9 and moves each candidate by whole octaves near a clef-based low pitch. One candidate
 * is then drawn as correct. buildNotationView redraws the correct chord with its key signature and
 * marks the notes of a wrongly chosen chord.
 */
package exercise;

import android.content.Context;

import app.settings.SettingsFragment;
import app.theory.Clef;
import app.theory.KeySignature;
import app.theory.Pitch;
import app.theory.Scale;

import app.ui.AppUtils;

import question.ChordCandidate;
import question.Question;

import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.notationlib.NotationRow;

import app.notation.NotationBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiatonicChordIdentExercise extends Exercise {

    /**
     * Stored by ordinal under "f", and also used by DiatonicChordInputExercise, so reordering it
     * changes saved parameters for both classes.
     */
    public enum ChordType {
        TRIADS,
        SEVENTHS
    }

    public StaffParams keySpec;
    public int maxAccidentals;
    public boolean withInversions;
    public int[] degrees;
    public ChordType chordType;
    public List<Scale> scales;

    /**
     * Only the scale and seventh flag of cnd are used. Root-position candidates are built on
     * Pitch.C1 for degrees 1 through intervals.length + 1, so a scale with 6 intervals yields 7
     * candidates.
     */
    public static List<ChordCandidate> rootPositionChords(ChordCandidate cnd) {
        Scale scale = cnd.scale;
        boolean sevenths = cnd.seventh;
        List<ChordCandidate> candidates = new ArrayList<>();

        for (int degree = 1; degree <= scale.intervals.length+1; degree++) {
            ChordCandidate cc = new ChordCandidate(scale, Pitch.C1, degree, 0, sevenths);
            candidates.add(cc);
        }

        return candidates;
    }

    /**
     * The keys must match the constructor. org.json objects are keyed, not ordered, so writing "f"
     * before "d" has no effect. An empty degrees argument stores an empty array.
     */
    public static String paramsToJson(StaffParams keySpec, int maxAccidentals,
                                      Scale[] scales, ChordType chordType,
                                      boolean withInversions, int... degrees)
            throws JSONException {
        JSONObject json = new JSONObject();

        keySpec.toJson(json, "a");
        json.put("b", maxAccidentals);

        JSONArray scalesArray = new JSONArray();
        for (Scale s : scales) scalesArray.put(s.toIntervalString());
        json.put("c", scalesArray);
        json.put("f", chordType.ordinal());
        json.put("d", withInversions);

        JSONArray degreesArray = new JSONArray();
        for (int d : degrees) degreesArray.put(d);
        json.put("e", degreesArray);

        return json.toString();
    }

    /**
     * Mirrors paramsToJson. A ChordType ordinal out of range throws
     * ArrayIndexOutOfBoundsException, and each scale string goes through Scale.parse.
     */
    public DiatonicChordIdentExercise(DBExercise e) throws JSONException {
        super(e);

        JSONObject json = new JSONObject(e.getParams());
        this.keySpec = StaffParams.fromJson(json, "a");
        this.maxAccidentals = json.getInt("b");

        JSONArray scalesArray = json.getJSONArray("c");
        this.scales = new ArrayList<>();
        for (int i = 0; i < scalesArray.length(); i++) {
            Scale s = Scale.parse(scalesArray.getString(i));
            this.scales.add(s);
        }

        int ct = json.getInt("f");
        this.chordType = ChordType.values()[ct];
        this.withInversions = json.getBoolean("d");

        JSONArray degreesArray = json.getJSONArray("e");
        degrees = new int[degreesArray.length()];
        for (int i=0; i<degreesArray.length(); i++)
            this.degrees[i] = degreesArray.getInt(i);
    }

    /**
     * Same drawing as the chord-ident view, with the key signature placed after the clef. Correct
     * notes are coloured only when error notes exist.
     */
    private NotationRow buildNotation(Context context, Clef clef, KeySignature keySignature,
                                      List<Pitch> highlightedNotes, List<Pitch> errorNotes) {
        NotationBuilder b = new NotationBuilder();

        b.init(context, 1);

        b.addClef(clef, 0);
        b.setKeySignature(keySignature, 0, clef);
        b.addNotes(highlightedNotes, errorNotes == null ? null : AppUtils.getSuccessColor());
        if (errorNotes != null)
            b.addNotes(errorNotes, AppUtils.getErrorColor());
        b.row.config.setLineSpacingFactor(1.5f);

        return b.row;
    }

    @Override
    public String getHint(Context context, boolean includeKeySig) {
        // The hint text is fixed English, followed by the clef description from keySpec.
        String s = "Keys with max " + maxAccidentals + " sharps or flats. ";
        s += keySpec.describeClefs(context);
        return s;
    }

    @Override
    public String getPrompt(Context context, boolean includeKeySig) {
        // The degrees are joined with ", " and the last separator is cut. An empty degrees array
        // makes substring throw. For example, {1, 4, 5} gives "Degrees 1, 4, 5 of ".
        String s = "Degrees ";
        for (int d: degrees) s += d + ", ";
        s = s.substring(0, s.length()-2) + " of ";

        List<String> scaleNames = new ArrayList<>();
        for (Scale scale : scales)
            scaleNames.add(scale.getShortName(context).toLowerCase());
        s += AppUtils.joinWithConjunction(scaleNames, ", ", " or ");
        // Chooses singular or plural from the scale count after the names are joined.
        s += scales.size() == 1 ? " scale" : " scales";

        s += ". ";
        if (chordType == ChordType.TRIADS) s += "Triads";
        else if (chordType == ChordType.SEVENTHS) s += "Seventh chords";

        if (withInversions)
            s += " with inversions";
        else
            s += " only root position";

        return s;
    }

    @Override
    public ExerciseAnswer generateQuestion(Context context, int tries) {
        Clef c = randomElement(this.keySpec.clefs);
        Scale selScale = this.scales.get(random.nextInt(scales.size()));
        // The key signature matches the chosen scale's major or minor character and has at most
        // maxAccidentals sharps or flats.
        KeySignature keySignature = randomKeySignature(selScale.isMajor(), maxAccidentals);
        boolean sevenths = chordType == ChordType.SEVENTHS;

        // Sevenths have four notes and so three inversions, triads two, and 0 means root position
        // only. For example, 3 degrees with seventh inversions give 12 candidates before trimming.
        int maxInversion = !withInversions ? 0 : sevenths ? 3 : 2;
        List<ChordCandidate> candidates = new ArrayList<>();
        for (int degree : this.degrees)
            for (int inv = 0; inv <= maxInversion; inv++) {
                ChordCandidate cnd = new ChordCandidate(selScale, keySignature.getTonic(), degree, inv, sevenths);
                candidates.add(cnd);
            }

        // Trimming happens before the octave shift, so only the kept candidates are moved.
        candidates = trimList(candidates, 9);

        // move each chord by whole octaves so its lowest note lies just above pLow
        Pitch pLow = c.getFifthBelow().transposeByLetters(-2);
        List<ChordCandidate> shiftedCandidates = new ArrayList<>();
        for (ChordCandidate chord: candidates) {
            List<Pitch> notes = chord.getNotes();
            Pitch.sort(notes);
            // Integer division truncates toward zero, and the +1 covers a negative delta, so the
            // lowest note lands 0 to 12 semitones above pLow. A delta of 30 gives an offset of -2,
            // leaving 6. A delta of -5 gives +1, leaving 7. A delta of -24 gives +3, leaving 12.
            int delta = notes.get(0).getSemitones() - pLow.getSemitones();
            int octaveOffset = -delta / 12;
            if (delta < 0) octaveOffset += 1;
            // Only the root is shifted. The candidate's notes are derived from it again, so the
            // whole chord moves by the same octaves.
            ChordCandidate shifted = new ChordCandidate(chord.scale,
                    chord.root.shiftOctave(octaveOffset),
                    chord.degree, chord.inversion, chord.seventh);
            shiftedCandidates.add(shifted);
        }

        candidates = shiftedCandidates;

        // Indexes the shifted list, which keeps the order of the trimmed candidates.
        int correctId = random.nextInt(candidates.size());

        String s = "What chord is it?\n";
        // The tonic is spelled using the note-name setting read through SettingsFragment.
        s +=  "The key is " + keySignature.getTonic().getNameWithAccidental(SettingsFragment.getNoteNames(context));
        s += " " + selScale.getShortName(context).toLowerCase(Locale.getDefault());
        return new ExerciseAnswer(this, correctId, c, candidates, s, "Chord diatonic ident");
    }

    @Override
    public NotationRow buildNotationView(Context context, ExerciseAnswer a) {
        // wrongAnswer holds the user's answer only when it differs from the correct choice; it is
        // null when the answer is right.
        boolean correct = a.getCorrectChoice().equals(a.answer);
        Question wrongAnswer = correct ? null : a.answer;

        // generateQuestion builds only ChordCandidate choices, which is why the correct choice is
        // cast to that type.
        ChordCandidate chord = (ChordCandidate) a.getCorrectChoice();
        List<Pitch> errorNotes = null;
        if (wrongAnswer != null) {
            errorNotes = new ArrayList<>();
            // Any other wrong answer type leaves errorNotes empty but not null, so the correct
            // notes still take the success colour.
            if (wrongAnswer instanceof ChordCandidate)
                errorNotes.addAll(((ChordCandidate)wrongAnswer).getNotes());
        }
        // chord.root is the question's tonic after the octave shift, paired with the chord's scale
        // to rebuild the key signature.
        KeySignature keySignature = new KeySignature(chord.scale, chord.root);

        return buildNotation(context, a.clef, keySignature, chord.getNotes(), errorNotes);
    }

    @Override
    public AnswerMode getAnswerMode() {
        return AnswerMode.NOTATION_TO_BUTTONS;
    }

    @Override
    public boolean isAnswerable() {
        return true;
    }
}
