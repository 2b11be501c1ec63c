/*
 * Builds questions that name a scale degree in a key and ask the user to enter that chord's notes.
 * It uses the same parameter keys and ChordType as DiatonicChordIdentExercise, and the same
 * candidate generation, trimming to 9 and octave shift. The caption states the degree, tonic and
 * scale, plus the inversion when inversions are on. Notation appears only after a correct answer
 * and is drawn without colours. describeAnswer produces the feedback text and lists the expected
 * notes after a wrong answer.
 */
package exercise;

import android.content.Context;

import app.settings.SettingsFragment;
import app.theory.Clef;
import app.theory.KeySignature;
import app.theory.Pitch;
import app.theory.Scale;

import question.ChordCandidate;

import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.notationlib.NotationRow;

import app.notation.NotationBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiatonicChordInputExercise extends Exercise {
    public StaffParams keySpec;
    public int maxAccidentals;
    public boolean withInversions;
    public int[] degrees;
    /**
     * Reuses the identification exercise's enum, stored by ordinal under "f".
     */
    public DiatonicChordIdentExercise.ChordType chordType;
    public List<Scale> scales;

    /**
     * Writes the same keys and encodings as DiatonicChordIdentExercise.paramsToJson.
     */
    public static String paramsToJson(StaffParams keySpec, int maxAccidentals,
                                      Scale[] scales, DiatonicChordIdentExercise.ChordType chordType,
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
     * Only exactly 1, 2 and 3 get special suffixes. So 2 gives "2nd degree", while 11 and 21 both
     * end in "th", for example "21th degree".
     */
    public static String ordinalSuffix(int i) {
        String s = "" + i;
        if (i == 1) s += "st";
        else if (i == 2) s += "nd";
        else if (i == 3) s += "rd";
        else s += "th";
        return s + " degree";
    }

    /**
     * Mirrors paramsToJson. A bad ChordType ordinal throws ArrayIndexOutOfBoundsException.
     */
    public DiatonicChordInputExercise(DBExercise e) throws JSONException {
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
        this.chordType = DiatonicChordIdentExercise.ChordType.values()[ct];
        this.withInversions = json.getBoolean("d");

        JSONArray degreesArray = json.getJSONArray("e");
        degrees = new int[degreesArray.length()];
        for (int i=0; i<degreesArray.length(); i++)
            this.degrees[i] = degreesArray.getInt(i);
    }

    /**
     * errorNotes is accepted but never drawn. Notes are added with a null colour.
     */
    private NotationRow buildNotation(Context context, Clef clef, KeySignature keySignature,
                                      List<Pitch> highlightedNotes, List<Pitch> errorNotes) {
        NotationBuilder b = new NotationBuilder();

        b.init(context, 1);

        b.addClef(clef, 0);
        b.setKeySignature(keySignature, 0, clef);
        b.addNotes(highlightedNotes, null);
        b.row.config.setLineSpacingFactor(1.5f);

        return b.row;
    }

    @Override
    public String getHint(Context context, boolean includeKeySig) {
        // The text is fixed English, followed by the clef description.
        String s = "Keys with max " + maxAccidentals + " sharps or flats. ";
        s += keySpec.describeClefs(context);
        return s;
    }

    @Override
    public String getPrompt(Context context, boolean includeKeySig) {
        // An empty degrees array makes the substring call throw. For example, {2, 5} gives
        // "Degrees 2, 5 of ".
        String s = "Degrees ";
        for (int d: degrees) s += d + ", ";
        s = s.substring(0, s.length()-2) + " of ";

        // One scale gives "<name> scale". Several are comma-joined with the last ", " cut and
        // "scales" appended, with no "or".
        if (scales.size() == 1)
            s += scales.get(0).getShortName(context).toLowerCase() + " scale";
        else {
            for (Scale scale : scales)
                s += scale.getShortName(context).toLowerCase() + ", ";

            s = s.substring(0, s.length() - 2) + " scales";
        }

        s += ". ";
        if (chordType == DiatonicChordIdentExercise.ChordType.TRIADS) s += "Triads";
        else if (chordType == DiatonicChordIdentExercise.ChordType.SEVENTHS) s += "Seventh chords";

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
        KeySignature keySignature = randomKeySignature(selScale.isMajor(), maxAccidentals);
        boolean sevenths = chordType == DiatonicChordIdentExercise.ChordType.SEVENTHS;
        // Sevenths allow inversions 0 to 3 and triads 0 to 2. Without inversions only root
        // position is generated.
        int maxInversion = !withInversions ? 0 : sevenths ? 3 : 2;

        // generiraj all possible i inverzije
        List<ChordCandidate> candidates = new ArrayList<>();
        for (int degree : this.degrees)
            for (int inv = 0; inv <= maxInversion; inv++) {
                ChordCandidate cnd = new ChordCandidate(selScale, keySignature.getTonic(), degree, inv, sevenths);
                candidates.add(cnd);
            }

        // zmanjsaj seznam (skrajsaj)

        candidates = trimList(candidates, 9);

        // move each chord by whole octaves so its lowest note lies just above pLow
        Pitch pLow = c.getFifthBelow().transposeByLetters(-2);

        List<ChordCandidate> shiftedCandidates = new ArrayList<>();
        for (ChordCandidate chord: candidates) {
            List<Pitch> notes = chord.getNotes();
            Pitch.sort(notes);
            // Delta is truncated toward zero, with +1 for negatives, so the lowest note ends 0 to
            // 12 semitones above pLow. For example, a delta of 30 gives an offset of -2, leaving
            // 6, and a delta of -5 gives +1, leaving 7.
            int delta = notes.get(0).getSemitones() - pLow.getSemitones();
            int octaveOffset = -delta / 12;
            if (delta < 0) octaveOffset += 1;
            ChordCandidate shifted = new ChordCandidate(chord.scale,
                    chord.root.shiftOctave(octaveOffset),
                    chord.degree, chord.inversion, chord.seventh);
            shiftedCandidates.add(shifted);
        }

        candidates = shiftedCandidates;

        int correctId = random.nextInt(candidates.size());
        // Supplies the degree and, with inversions on, the voicing text for the caption.
        ChordCandidate correctCandidate = candidates.get(correctId);

        // build caption

        String s = "Input notes of chord:\n";
        // For degree 5 in a major key this builds "5th degree on " followed by the tonic name and
        // the lower-cased scale name with " scale".
        s += ordinalSuffix(correctCandidate.degree);
        s += " on ";
        s += keySignature.getTonic().getNameWithAccidental(SettingsFragment.getNoteNames(context));
        s += " " + selScale.getShortName(context).toLowerCase(Locale.getDefault()) + " scale";
        // Without inversions every candidate is in root position, so no voicing is stated.
        if (withInversions)
            s += ", " + correctCandidate.describeVoicing();

        // Uses the same label string as DiatonicChordIdentExercise.
        return new ExerciseAnswer(this, correctId, c, candidates, s, "Chord diatonic ident");
    }

    @Override
    public NotationRow buildNotationView(Context context, ExerciseAnswer a) {
        // A wrong answer gets no notation. describeAnswer lists the expected notes as text
        // instead.
        if (!a.isCorrect()) return null;

        ChordCandidate chord = (ChordCandidate) a.getCorrectChoice();
        KeySignature keySignature = new KeySignature(chord.scale, chord.root);

        List<Pitch> highlightedNotes = chord.getNotes();

        return buildNotation(context, a.clef, keySignature, highlightedNotes, null);
    }

    @Override
    public AnswerMode getAnswerMode() {
        return AnswerMode.NOTATION_TO_BUTTONS;
    }

    /**
     * The text is "Correct." or "Wrong!", then the degree, the chord label in parentheses, the
     * root spelled with the note-name setting and the scale. The voicing is added when inversions
     * are on. The expected notes follow only for a wrong answer.
     */
    public String describeAnswer(Context context, ExerciseAnswer a) {
        ChordCandidate chord = (ChordCandidate) a.getCorrectChoice();
        String s = (a.isCorrect() ? "Correct.\n" : "Wrong!\n");
        s += ordinalSuffix(chord.degree);
        s += "(" + chord.getLabel(false) + ") of ";
        s += chord.root.getNameWithAccidental(SettingsFragment.getNoteNames(context));
        s += " " + chord.scale.getShortName(context).toLowerCase(Locale.getDefault()) + " scale";

        if (withInversions)
            s += ", " + chord.describeVoicing();
        if (!a.isCorrect()) {
            s += " is:\n";
            for (Pitch p : chord.getNotes()) {
                String pname = p.getNameWithAccidental(SettingsFragment.getNoteNames(context));
                s += pname + " - ";
            }
            // The separator " - " has three characters but only two are cut, so C, E, G becomes "C
            // - E - G " with a trailing space.
            s = s.substring(0, s.length() - 2);
        }
        return s;
    }

    @Override
    public boolean isAnswerable() {
        return true;
    }
}
