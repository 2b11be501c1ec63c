/*
 * Turns a JSON list of chord codes into a quiz: a random chord from that list is named, and the
 * learner answers with the intervals between its notes. The notation shows that chord in treble
 * clef. After a wrong answer, the wrong pitches are added in the error color. The constructor and
 * encodeChords both use the key "b", so the output of one feeds the other. generateQuestion builds
 * the choice list in the same order as chords, so the chosen index also identifies the correct
 * choice. createNotationView is a package-level static method that ChordIntervalsFromTonicExercise
 * also uses.
 */
package exercise;

import android.content.Context;

import app.theory.Chord;
import app.theory.Clef;
import app.theory.IntervalUtils;
import app.theory.Pitch;
import app.ui.AppUtils;
import question.AnswerList;
import question.ChordDescriptor;
import question.ChordItem;
import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.notationlib.NotationRow;
import app.notation.NotationBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChordIntervalsExercise extends Exercise {

    /**
     * Filled by the constructor in the order of the "b" array, and that order defines the choice
     * indices used by generateQuestion.
     */
    public final List<Chord> chords = new ArrayList<>();

    public ChordIntervalsExercise(DBExercise dbExercise) throws JSONException {
        super(dbExercise);
        JSONObject root = new JSONObject(dbExercise.getParams());
        JSONArray arr = root.getJSONArray("b");
        for (int i = 0; i < arr.length(); i++) {
            var v = arr.getString(i);
            Chord chord = Chord.parse(v);
            chords.add(chord);
        }
    }

    /**
     * Writes each chord as its ChordDescriptor code under "b", which is the format the constructor
     * parses back with Chord.parse.
     */
    public static String encodeChords (Chord[] chords) throws JSONException {
        JSONObject o = new JSONObject();
        JSONArray a = new JSONArray();
        for (var v : chords) {
            a.put ((new ChordDescriptor(v).getCode()));
        }
        o.put("b", a);
        return o.toString();
    }

    @Override
    public ExerciseAnswer generateQuestion(Context context, int tries) {
        Clef clef = Clef.TREBLE;

        // Every chord becomes a choice in the same order, so this index into chords is also the
        // position of the correct ChordDescriptor in choices.
        int index = random.nextInt(chords.size());
        List<ChordDescriptor> choices = new ArrayList<>();
        for (var chord : chords) {
            choices.add(new ChordDescriptor(chord));
        }
        String prompt = "What intervals are\nbetween notes in " + chords.get(index).getQuality(context);

        return new ExerciseAnswer(this, index, clef, choices, prompt, "Chord intervals");
    }

    @Override
    public boolean isAnswerable() {
        return true;
    }

    @Override
    public AnswerMode getAnswerMode() {
        return AnswerMode.NOTATION_TO_BUTTONS;
    }

    @Override
    public String getHint(Context context, boolean includeKeySig) {
        return "";
    }

    @Override
    public String getPrompt(Context context, boolean includeKeySig) {
        return ChordListUtils.joinChordNames(context, chords);
    }

    @Override
    public NotationRow buildNotationView(Context context, ExerciseAnswer question) {
        return createNotationView(context, question);
    }

    static NotationRow createNotationView(Context context, ExerciseAnswer question) {

        if (question.answer == null) {
            return null;
        }

        // Null when the given answer equals the correct choice; otherwise the answer is drawn as
        // extra notes on top of the chord.
        var extraNote = question.getCorrectChoice().equals(question.answer) ? null : question.answer;

        ChordDescriptor chordDescr = ((ChordDescriptor)question.getCorrectChoice());
        // The chord shown is always built from the correct choice with Pitch.C4, whatever the
        // learner answered.
        ChordItem chord = new ChordItem(chordDescr.chord, Pitch.C4);

        List<Pitch> extraNotePitches = null;
        if (extraNote != null) {
            extraNotePitches = new ArrayList<>();
            if (extraNote instanceof ChordItem) {
                extraNotePitches.addAll(((ChordItem)extraNote).getNotes());
            } else if (extraNote instanceof AnswerList) {
                // For a list of pitches, only those whose pitch class is missing from the chord
                // are marked, so a correct note in another octave is not flagged as wrong.
                List<Pitch> chordPitches = chord.getNotes();
                for (Pitch p : ((AnswerList)extraNote).pitches) {
                    if (!IntervalUtils.containsPitchClass(chordPitches, p)) {
                        extraNotePitches.add(p);
                    }
                }
            }
        }
        // A ChordItem answer contributes all of its notes, while other answer types leave
        // extraNotePitches empty and nothing extra is drawn.
        return ChordIntervalsExercise.buildNotationView(context, question.clef, chord.getNotes(), extraNotePitches);
    }

    private static NotationRow buildNotationView (Context context, Clef clef, List<Pitch> chordNotes, List<Pitch> extraNotes) {
        NotationBuilder notationBuilder = new NotationBuilder();
        notationBuilder.init(context, 1);

        notationBuilder.addClef(clef, 0);
        notationBuilder.addNotes(chordNotes, null);
        // Chord notes use the default color (null), and wrong notes are added only when there is
        // at least one, in the error color.
        if (extraNotes != null && extraNotes.size() > 0) {
            notationBuilder.addNotes(extraNotes, AppUtils.getErrorColor());
        }
        notationBuilder.row.config.setLineSpacingFactor(1.5f);
        return notationBuilder.row;
    }

    public boolean hasAccidentals() {
        for (var chord : chords) {
            // Any chord with extensions makes this true; an empty chord list gives false.
            if (chord.hasExtensions()) {
                return true;
            }
        }
        return false;
    }
}
