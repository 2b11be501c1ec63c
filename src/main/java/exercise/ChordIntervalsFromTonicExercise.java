/*
 * Runs the same chord-interval quiz as ChordIntervalsExercise and reads and writes the same "b"
 * list of chord codes. Its prompt asks for the intervals in the chord, and it checks for
 * accidentals through ChordListUtils.hasAltChords. All notation drawing goes to
 * ChordIntervalsExercise.createNotationView, so both exercises render the chord and mark wrong
 * answers in the same way.
 */
package exercise;

import android.content.Context;

import app.theory.Chord;
import app.theory.Clef;
import question.ChordDescriptor;
import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.notationlib.NotationRow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChordIntervalsFromTonicExercise extends Exercise{
    public final List<Chord> chords = new ArrayList<>();

    public ChordIntervalsFromTonicExercise(DBExercise dbExercise) throws JSONException {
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
     * Produces the params JSON that the constructor reads back: one ChordDescriptor code per chord
     * under "b".
     */
    public static String encodeChords(Chord[] chords) throws JSONException {
        JSONObject o = new JSONObject();
        JSONArray a = new JSONArray();
        for (var v : chords) {
            a.put ((new ChordDescriptor(v).getCode()));
        }
        o.put("b", a);
        return o.toString();
    }

    @Override
    public boolean isAnswerable() {
        return true;
    }

    public boolean hasAccidentals() {
        return ChordListUtils.hasAltChords(chords);
    }

    @Override
    public ExerciseAnswer generateQuestion(Context context, int tries) {
        Clef clef = Clef.TREBLE;

        // choices mirrors chords in order, so this index selects both the chord named in the
        // prompt and the correct choice.
        int index = random.nextInt(chords.size());
        List<ChordDescriptor> choices = new ArrayList<>();
        for (var chord : chords) {
            choices.add(new ChordDescriptor(chord));
        }
        String prompt = "What intervals are in\n" + chords.get(index).getQuality(context);

        // The clef is fixed to treble, and the returned answer carries that clef into
        // createNotationView.
        return new ExerciseAnswer(this, index, clef, choices, prompt, "Chord intervals from tonic");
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
    public AnswerMode getAnswerMode() {
        return AnswerMode.NOTATION_TO_BUTTONS;
    }

    @Override
    public NotationRow buildNotationView(Context context, ExerciseAnswer question) {
        return ChordIntervalsExercise.createNotationView(context, question);
    }
}
