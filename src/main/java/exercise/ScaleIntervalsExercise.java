/*
 * Runs a quiz that names one of the configured scales and asks what intervals it has, with one
 * choice per configured scale, each built on C4. The constructor reads the scale list from params
 * key b, which toParams writes. generateQuestion builds the choices and picks the correct one at
 * random. buildNotationView draws the correct scale's pitches on a treble staff, but only once an
 * answer exists. getPrompt lists the scale names.
 */
package exercise;

import android.content.Context;

import app.theory.Clef;
import app.theory.Pitch;
import app.theory.Scale;

import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.notationlib.NotationRow;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.notation.NotationBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import question.ArpeggioQuestion;

public class ScaleIntervalsExercise extends Exercise {
    public final List<Scale> scales = new ArrayList<>();

    public ScaleIntervalsExercise(DBExercise exercise) throws JSONException {
        super(exercise);

        // Scales keep the order of the JSON array, and that order becomes the order of the
        // choices.
        JSONObject params = new JSONObject(exercise.getParams());
        JSONArray jsonIntervals = params.getJSONArray("b");
        for (int i = 0; i < jsonIntervals.length(); i++)
            scales.add(Scale.parse(jsonIntervals.getString(i)));
    }

    private void fillChoices(Context context, List<ArpeggioQuestion> choices, List<String> choiceNames, Pitch base) {
        for (Scale scale : scales) {
            choiceNames.add(scale.getShortName(context));
            choices.add(new ArpeggioQuestion(scale, base));
        }
    }

    public static String joinNames(Context context, List<Scale> scales) {
        String names = "";
        for (Scale scale : scales)
            names += scale.getShortName(context) + ", ";
        // Cuts the trailing comma and space; an empty list leaves a negative end index, so
        // substring throws.
        return names.substring(0, names.length() - 2);
    }

    /**
     * Each scale is stored as its interval string, the form Scale.parse reads back in the
     * constructor.
     */
    public static String toParams(Scale[] scales) throws JSONException {
        JSONObject params = new JSONObject();
        JSONArray jsonIntervals = new JSONArray();
        for (Scale i : scales)
            jsonIntervals.put(i.toIntervalString());
        params.put("b", jsonIntervals);
        return params.toString();
    }

    private NotationRow buildNotation(Context context, Clef clef, List<Pitch> exampleNotes) {
        NotationBuilder builder = new NotationBuilder();
        builder.init(context, 1);
        builder.addClef(clef, 0);
        for (Pitch note : exampleNotes)
            builder.addNote(note, null);
        builder.row.config.setLineSpacingFactor(1);
        return builder.row;
    }

    @Override
    public ExerciseAnswer generateQuestion(Context context, int tries) {
        Clef clef = Clef.TREBLE;
        // Clef and base are fixed, so every question shows treble clef and every scale starts on
        // C4.
        Pitch base = Pitch.C4;

        List<String> choiceNames = new ArrayList<>();
        List<ArpeggioQuestion> choices = new ArrayList<>();
        fillChoices(context, choices, choiceNames, base);

        // The correct scale is drawn uniformly from the list; an empty scale list makes nextInt
        // throw.
        int correctChoice = Exercise.random.nextInt(choiceNames.size());
        // The name is lower-cased in the device locale to fit mid-sentence in the prompt.
        String scaleName = choices.get(correctChoice).getDisplayName(context, this).toLowerCase(Locale.getDefault());
        String prompt = "What intervals are in\n" + scaleName + " scale?";
        return new ExerciseAnswer(this, correctChoice, clef, choices, prompt, "Scale intervals");
    }

    @Override
    public NotationRow buildNotationView(Context context, ExerciseAnswer question) {
        // Notation is only shown once the question has been answered
        if (question.answer == null)
            return null;

        ArpeggioQuestion correct = (ArpeggioQuestion) question.getCorrectChoice();
        return buildNotation(context, question.clef, correct.getPitches());
    }

    @Override
    public String getHint(Context context, boolean includeKeySig) {
        return "";
    }

    @Override
    public String getPrompt(Context context, boolean includeKeySig) {
        return joinNames(context, scales);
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
