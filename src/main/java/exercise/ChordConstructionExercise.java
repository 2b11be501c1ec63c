/*
 * Builds chord-construction questions, in which one chord is named and the user must build it.
 * paramsToJson writes the chord codes, the accidental limit and the inversion flag under keys "b",
 * "c" and "d", and the constructor reads the same keys back. generateQuestion draws a treble-clef
 * root and voices every configured chord on it in close position. It then picks one chord as the
 * target and redraws until the target's accidentals fit maxAccidental. getHint and getPrompt read
 * the same fields to describe the exercise.
 */
package exercise;

import android.content.Context;

import app.theory.Chord;
import app.theory.Clef;
import app.theory.Pitch;

import question.ChordDescriptor;
import question.ChordItem;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.notationlib.NotationRow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChordConstructionExercise extends Exercise {


    /**
     * Compared with the absolute semitone size of each note's accidental in generateQuestion. The
     * value 1 also makes the last argument to randomPitch 0 instead of 1.
     */
    public int maxAccidental;          //in semitones
    /**
     * Keeps the order of the stored JSON array, and generateQuestion builds one choice per entry
     * in this order, so chordID is an index into it.
     */
    public final List<Chord> chords = new ArrayList<>();

    public boolean includeInversions;

    /**
     * The keys must match the constructor. Each chord is written as its ChordDescriptor code,
     * while the constructor reads entries back with Chord.parse.
     */
    public static String paramsToJson(Chord[] chords, int maxAccidental, boolean includeInversions)
                throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray a = new JSONArray();
        for (Chord chord: chords)
            a.put((new ChordDescriptor(chord)).getCode());
        json.put("b", a);
        json.put("c", maxAccidental);
        json.put("d", includeInversions);
        return json.toString();
    }

    /**
     * getJSONArray, getInt and getBoolean throw JSONException when a key is missing or has the
     * wrong type, so a malformed params string fails here.
     */
    public ChordConstructionExercise(DBExercise e) throws JSONException {
        super(e);

        JSONObject json = new JSONObject(e.getParams());

        JSONArray a = json.getJSONArray("b");
        for (int i=0; i<a.length(); i++)
            this.chords.add(Chord.parse(a.getString(i)));

        this.maxAccidental = json.getInt("c");
        this.includeInversions = json.getBoolean("d");
    }

    @Override
    public String getHint(Context context, boolean includeKeySig) {
        // The inversion notice appears only when includeInversions is set, followed by the
        // accidental description for maxAccidental.
        String s = includeInversions
                ? context.getString(R.string.exercise_params_includes_inversions) + ". "
                : "";
        s += AccidentalLabels.Companion.getAccidentalText(context, this.maxAccidental);
        return s;
    }

    @Override
    public String getPrompt(Context context, boolean includeKeySig) {
        return "" + ChordListUtils.joinChordNames(context, chords);
    }

    @Override
    public ExerciseAnswer generateQuestion(Context context, int tries) {
        Clef c;
        Pitch root;
        List<ChordItem> chordItems;
        int chordID;
        boolean rangeOK;
        ExerciseAnswer answer;

        // The loop has no retry limit, so maxAccidental must allow at least one root and inversion
        // to pass.
        do {
            c = Clef.TREBLE;
            root = randomPitch(context, 1, 0, c, this.maxAccidental == 1 ? 0 : 1);

            chordItems = new ArrayList<>();
            // Every choice shares the same root, so the choices differ only in chord quality and,
            // when inversions are on, in an independently drawn inversion from 0 to 2.
            for (Chord chord: this.chords) {
                Chord voicedChord = new Chord(
                        chord.intervals,
                        Chord.Voicing.CLOSE,
                        this.includeInversions ? random.nextInt(3) : 0,
                        false);
                ChordItem chordItem = new ChordItem(voicedChord, root);
                chordItems.add(chordItem);
            }

            // The target is drawn before the accidental check, so a rejected attempt discards the
            // whole list and a fresh root is drawn.
            chordID = random.nextInt(chordItems.size());

            // retry while any note needs an accidental larger than maxAccidental
            rangeOK = true;
            ChordItem ci = chordItems.get(chordID);
            for (Pitch p: ci.getNotes()) {
                // With maxAccidental 1, a note with a two-semitone accidental rejects the question
                // and a new root is drawn.
                if (p.accidental != null && Math.abs(p.accidental.getSemitones()) > maxAccidental)
                    rangeOK = false;
            }

            String chordDescr = ci.describe(context, this);
            // Root position adds nothing. For inversion 1 the caption line becomes the chord
            // description, a space, then getInversionName().
            if (ci.chord.inversion != 0)
                chordDescr += " " + ci.chord.getInversionName();

            // The caption has three lines: the first instruction string, the chord description,
            // then the second instruction string.
            StringBuilder sb = new StringBuilder();

            sb.append(context.getString(R.string.exercise_activity_caption_chord_construction1))
                    .append("\n").append(chordDescr).append("\n")
                    .append(context.getString(R.string.exercise_activity_caption_chord_construction2));

            // An answer is built on every pass, but only the one from the first passing attempt
            // leaves the loop.
            answer = new ExerciseAnswer(this, chordID, c, chordItems,
                    sb.toString(), "Chord constr");
        } while (!rangeOK);

        return answer;
    }

    @Override
    public AnswerMode getAnswerMode() {
        return AnswerMode.NOTATION_TO_BUTTONS;
    }

    @Override
    public NotationRow buildNotationView(Context context, ExerciseAnswer a) {
        // No notation row is built for this exercise, so callers receive null.
        return null;
    }

    @Override
    public boolean isAnswerable() {
        return true;
    }

    /**
     * True as soon as one configured chord reports extensions.
     */
    public boolean hasAltChords() {
        return ChordListUtils.hasAltChords(chords);
    }
}
