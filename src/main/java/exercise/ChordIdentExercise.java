/*
 * Builds chord-identification questions from stored parameters: staff settings under "a",
 * serialized chords under "b" and the VoicingMode ordinal under "c". generateQuestion picks a clef
 * and a root within the ledger-line limits. It voices every chord on that root with one shared
 * voicing and alt flag but separate random inversions, caps the list at 15 and picks a target. It
 * retries until the target fits under the top ledger-line pitch. notationMode, given to the
 * constructor, selects both the answer mode and the caption. buildNotationView draws the correct
 * chord and, after a wrong answer, the wrongly chosen notes in the error colour.
 */
package exercise;

import android.content.Context;

import app.theory.Chord;
import app.theory.Clef;
import app.theory.IntervalUtils;
import app.theory.Pitch;

import app.ui.AppUtils;

import question.AnswerList;
import question.ChordItem;
import question.Question;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.notationlib.NotationRow;

import app.notation.NotationBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChordIdentExercise extends Exercise {

    /**
     * Stored by ordinal under "c", so reordering these constants changes what saved parameters
     * mean.
     */
    public enum VoicingMode {
        ONLY_OPEN,
        ONLY_CLOSE,
        OPEN_AND_CLOSE
    }

    public VoicingMode voicingMode;
    public StaffParams keySpec;
    public final List<Chord> chords = new ArrayList<>();

    /**
     * Not part of the JSON. It comes from the caller of the constructor and is returned by
     * getAnswerMode.
     */
    AnswerMode notationMode;

    /**
     * Keys "a", "b" and "c" must match the constructor. The voicing mode is saved as its ordinal.
     */
    public static String paramsToJson(StaffParams keySpec, Chord[] chords, VoicingMode idm)
            throws JSONException {
        JSONObject json = new JSONObject();

        keySpec.toJson(json, "a");

        JSONArray a = new JSONArray();
        for (Chord chord: chords)
            a.put(chord.serialize());
        json.put("b", a);

        json.put("c", idm.ordinal());

        return json.toString();
    }

    /**
     * An ordinal under "c" outside the enum range throws ArrayIndexOutOfBoundsException from
     * values()[...].
     */
    public ChordIdentExercise(DBExercise e, AnswerMode mode) throws JSONException {
        super(e);

        JSONObject json = new JSONObject(e.getParams());

        this.keySpec = StaffParams.fromJson(json, "a");
        JSONArray ja = json.getJSONArray("b");
        for (int i=0; i<ja.length(); i++)
            this.chords.add(Chord.parse(ja.getString(i)));
        this.voicingMode = VoicingMode.values()[json.getInt("c")];

        this.notationMode = mode;
    }

    @Override
    public String getPrompt(Context context, boolean includeKeySig) {
        // The chord names come first, then a phrase for the voicing mode. OPEN_AND_CLOSE reaches
        // the final else.
        String s = ChordListUtils.joinChordNames(context, chords) + ". ";
        if (voicingMode == VoicingMode.ONLY_CLOSE)
            s += context.getString(R.string.exercise_params_harmony_close);
        else if (voicingMode == VoicingMode.ONLY_OPEN)
            s += context.getString(R.string.exercise_params_harmony_open);
        else
            s += context.getString(R.string.exercise_params_harmony_open_close);
        return s;
    }

    @Override
    public String getHint(Context context, boolean includeKeySig) {
        return keySpec.describeClefs(context);
    }

    @Override
    public ExerciseAnswer generateQuestion(Context context, int tries) {
        Clef c;
        Pitch pHigh, root;
        List<ChordItem> chordItems;
        int chordID;
        boolean rangeOK;
        ExerciseAnswer answer;

        // The loop has no retry limit, so some root and voicing must keep every note at or below
        // pHigh.
        do {
            c = randomElement(this.keySpec.clefs);
            // The pitch at the upper ledger-line limit of the chosen clef serves as the ceiling in
            // the range check below.
            pHigh = pitchAt(c, this.keySpec.upperLedgerLines);

            // The root is bounded by both ledger-line limits of the chosen clef. The final
            // argument is always 0 here.
            root = randomPitch(context, keySpec.lowerLedgerLines, keySpec.upperLedgerLines, c, 0);

            Chord.Voicing voicing;
            // The voicing is chosen once per attempt and shared by all choices, so the user cannot
            // tell chords apart by voicing alone.
            if (voicingMode == VoicingMode.ONLY_OPEN)
                voicing = Chord.Voicing.OPEN;
            else if (voicingMode == VoicingMode.ONLY_CLOSE)
                voicing = Chord.Voicing.CLOSE;
            else
                voicing = random.nextBoolean() ? Chord.Voicing.OPEN : Chord.Voicing.CLOSE;

            // inverzija in alt daisy, za vsak slucaj randomiziramo tudi za open chords

            chordItems = new ArrayList<>();
            // Under ONLY_CLOSE the alt flag is always false. Otherwise one coin flip applies to
            // every chord in this attempt.
            boolean altVoicing = voicingMode == VoicingMode.ONLY_CLOSE ? false : random.nextBoolean();
            for (Chord chord: this.chords) {
                // Each chord draws its own inversion from 0 to 2, independent of the others.
                Chord voicedChord = new Chord(
                        chord.intervals,
                        voicing,
                        random.nextInt(3),
                        altVoicing);
                ChordItem chordItem = new ChordItem(voicedChord, root);
                chordItems.add(chordItem);
            }

            // trimList with limit 15 runs before the target is drawn, so chordID indexes the
            // trimmed list.
            chordItems = trimList(chordItems, 15);
            chordID = random.nextInt(chordItems.size());

            Question ai = chordItems.get(chordID);
            rangeOK = true;

            // retry while any note lies above the highest allowed ledger line
            ChordItem ci = chordItems.get(chordID);
            for (Pitch p : ci.getNotes()) {
                if (p.compareIgnoringAccidentals(pHigh) < 0)
                    rangeOK = false;
            }

            // The description is used only in the caption for modes other than
            // NOTATION_TO_BUTTONS.
            String cs = ai.describe(context, this);

            // In NOTATION_TO_BUTTONS the caption is just the instruction. In any other mode the
            // chord description is appended after a newline.
            String cc = notationMode == AnswerMode.NOTATION_TO_BUTTONS
                ? context.getString(R.string.exercise_activity_caption_chord_ident) + "\n"
                : context.getString(R.string.exercise_activity_caption_chord_piano) + "\n" + cs;

            answer = new ExerciseAnswer(this, chordID, c, chordItems, cc, "Chord ident");
        } while (!rangeOK);

        return answer;
    }

    /**
     * Builds a single row containing the clef and the correct notes. Those notes get the success
     * colour only when error notes exist, so a right answer is drawn uncoloured. Error notes are
     * added after them in the error colour.
     */
    private NotationRow buildNotation(Context context, Clef clef,
                                      List<Pitch> highlightedNotes, List<Pitch> errorNotes) {
        NotationBuilder b = new NotationBuilder();

        b.init(context, 1);

        b.addClef(clef, 0);
        b.addNotes(highlightedNotes, errorNotes == null ? null : AppUtils.getSuccessColor());
        if (errorNotes != null)
            b.addNotes(errorNotes, AppUtils.getErrorColor());
        b.row.config.setLineSpacingFactor(1.5f);

        return b.row;
    }

    @Override
    public NotationRow buildNotationView(Context context, ExerciseAnswer a) {
        // Correctness is judged with equals, and wrongAnswer stays null for a right answer, so
        // errorNotes stays null and no colouring happens.
        boolean correct = a.getCorrectChoice().equals(a.answer);
        Question wrongAnswer = correct ? null : a.answer;

        ChordItem chord = (ChordItem)a.getCorrectChoice();
        List<Pitch> errorNotes = null;
        if (wrongAnswer != null)  {
            errorNotes = new ArrayList<>();
            // A wrong ChordItem marks all of its notes. For an AnswerList only pitches whose pitch
            // class is missing from the correct chord are marked: with C-E-G correct and C, E, A
            // entered, only A is marked.
            if (wrongAnswer instanceof ChordItem)
                errorNotes.addAll(((ChordItem)wrongAnswer).getNotes());
            else if (wrongAnswer instanceof AnswerList) {
                AnswerList answerList = (AnswerList)wrongAnswer;
                List<Pitch> highlightedNotes = chord.getNotes();
                for (Pitch p: answerList.pitches)
                    if (!IntervalUtils.containsPitchClass(highlightedNotes, p))
                        errorNotes.add(p);
            }
        }

        // The correct chord is drawn in every case, whether or not the answer was right.
        return buildNotation(context, a.clef, chord.getNotes(), errorNotes);
    }

    public boolean hasAltChords() {
        return ChordListUtils.hasAltChords(chords);
    }

    @Override
    public AnswerMode getAnswerMode() {
        // Returns the mode passed to the constructor, which also chose the caption in
        // generateQuestion.
        return notationMode;
    }

    @Override
    public boolean isAnswerable() {
        return true;
    }
}
