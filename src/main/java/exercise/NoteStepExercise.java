/*
 * Runs a drill that shows one note on a staff and asks for the note a semitone or whole tone above
 * or below it, offered as one letter with a range of accidentals. The constructor reads its
 * settings from stored JSON params under the same short keys toParams writes. generateQuestion
 * uses those settings to pick a clef, base note and answer spelling. buildNotationView draws the
 * base note, and adds the answer once one is recorded. getPrompt, getHint and describeAnswer turn
 * the settings or the chosen interval into text.
 */
package exercise;

import android.content.Context;

import app.theory.Accidental;
import app.theory.Clef;
import app.theory.Pitch;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.notationlib.NotationRow;

import java.util.ArrayList;
import java.util.List;

import app.notation.NotationBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import question.IntervalQuestion;

import app.settings.SettingsFragment;

public class NoteStepExercise extends Exercise {
    public enum StepType {
        ONLY_SEMITONES, ONLY_TONES, SEMITONES_AND_TONES
    };

    public StaffParams staffParams;
    public StepType stepType;
    /**
     * Largest accidental, in semitones, the answer may carry; generateQuestion rejects answers
     * beyond it and only builds choice lists for 0 to 3.
     */
    public int maxAccidental;
    /**
     * Each attempt moves the answer 0 to maxSteps letter names away from the base before
     * respelling.
     */
    public int maxSteps;
    public int direction;

    public NoteStepExercise(DBExercise exercise) throws JSONException {
        super(exercise);

        JSONObject params = new JSONObject(exercise.getParams());
        staffParams = StaffParams.fromJson(params, "a");
        int stepTypeOrdinal = params.getInt("b");
        // The step type is stored by ordinal, so reordering StepType changes what saved params
        // mean.
        stepType = NoteStepExercise.StepType.values()[stepTypeOrdinal];
        maxAccidental = params.getInt("c");
        maxSteps = params.getInt("e");
        direction = params.getInt("d");
    }

    /**
     * Writes exactly the keys the constructor reads (d is direction, e is maxSteps), so the two
     * must change together.
     */
    public static String toParams(StaffParams staffParams, StepType stepType, int maxAccidental, int maxSteps, int direction) throws JSONException {
        JSONObject params = new JSONObject();
        staffParams.toJson(params, "a");
        params.put("b", stepType.ordinal());
        params.put("c", maxAccidental);
        params.put("d", direction);
        params.put("e", maxSteps);
        return params.toString();
    }

    private NotationRow buildNotation(Context context, Clef clef, List<Pitch> notes) {
        NotationBuilder builder = new NotationBuilder();
        builder.init(context, 1);
        builder.addClef(clef, 0);
        for (Pitch note : notes)
            builder.addNote(note, null);
        builder.row.config.showBounds = true;
        builder.row.config.setLineSpacingFactor(1.2f);
        return builder.row;
    }

    public String describeAnswer(Context context, ExerciseAnswer question) {
        IntervalQuestion iq = (IntervalQuestion) question.getCorrectChoice();
        // The signed semitone distance picks both words: a distance of 1 gives "Semitone above",
        // -2 gives "Tone below"; any magnitude other than 1 is called a tone.
        int semitoneSteps = iq.target.getSemitones() - iq.base.getSemitones();
        String answer = "";
        if (Math.abs(semitoneSteps) == 1)
            answer += "Semitone";
        else
            answer += "Tone";
        answer += " ";
        if (semitoneSteps > 0)
            answer += "above";
        else
            answer += "below";
        answer += " ";
        answer += iq.base.getNameWithAccidental(SettingsFragment.getNoteNames(context));
        answer += " is ";
        answer += iq.target.getNameWithAccidental(SettingsFragment.getNoteNames(context));
        answer += ".";
        return answer;
    }

    @Override
    public String getHint(Context context, boolean includeKeySig) {
        String message = "";

        // The one-letter-step note appears only when maxSteps is 1; the accidental limit and clefs
        // are always described.
        if (maxSteps == 1)
            message += context.getString(R.string.exercise_params_max_one_height_step) + " ";
        message += AccidentalLabels.Companion.getAccidentalText(context, maxAccidental) + ". ";

        message += staffParams.describeClefs(context);
        return message;
    }

    @Override
    public String getPrompt(Context context, boolean includeKeySig) {
        String message = "";
        if (stepType == StepType.ONLY_SEMITONES)
            message += context.getString(R.string.exercise_params_semitone);
        else if (stepType == StepType.ONLY_TONES)
            message += context.getString(R.string.exercise_params_whole_tone);
        else if (stepType == StepType.SEMITONES_AND_TONES)
            message += context.getString(R.string.exercise_params_semitone_or_whole_tone);
        message += " ";
        // 0 = any direction, 1 = above, -1 = below
        if (direction == 0)
            message += context.getString(R.string.exercise_params_in_any_direction);
        else if (direction == 1)
            message += context.getString(R.string.exercise_params_above_given_note);
        else if (direction == -1)
            message += context.getString(R.string.exercise_params_below_given_note);
        return message;
    }

    @Override
    public ExerciseAnswer generateQuestion(Context context, int tries) {
        Clef clef = Exercise.randomElement(staffParams.clefs);
        // Reference pitch from the clef and the upper ledger-line count, compared by letter with
        // every candidate answer.
        Pitch highestNote = Exercise.pitchAt(clef, staffParams.upperLedgerLines);
        while (true) {
            // Direction and step are redrawn on each outer pass, so with direction 0 a retry can
            // flip between above and below.
            int dir = direction;
            if (dir == 0)
                dir = random.nextBoolean() ? 1 : -1;
            // Step size in semitones: 1 for a semitone, 2 for a whole tone, and 1 or 2 at random
            // when both are allowed.
            int steps;
            if (stepType == StepType.ONLY_SEMITONES)
                steps = 1;
            else if (stepType == StepType.ONLY_TONES)
                steps = 2;
            else
                steps = random.nextInt(2) + 1;

            int attempts = 0;
            while (true) {
                Pitch base = randomPitch(context,
                        staffParams.lowerLedgerLines, staffParams.upperLedgerLines,
                        clef, maxAccidental == 0 ? 0 : 1);
                // The letter moves first, then respell seeks a spelling on that letter that lands
                // steps semitones from the base, e.g. base E moved one letter up to F with target
                // E plus 1 gives F natural; the null check below covers respell finding none.
                Pitch answer = base.transposeByLetters(random.nextInt(maxSteps + 1) * dir);
                answer = answer.respell(base.getSemitones() + steps * dir);
                // Kept only if a spelling exists, the note is not above the highest allowed pitch
                // by letter, and its accidental is within maxAccidental.
                boolean found = answer != null && answer.compareIgnoringAccidentals(highestNote) >= 0 && (
                        answer.accidental == null || Math.abs(answer.accidental.getSemitones()) <= maxAccidental);

                // Retry with the same direction and step a few times before choosing new ones
                if (!found && attempts++ < 10)
                    continue;

                if (found) {
                    // Choices are the answer's letter with every accidental allowed, null meaning natural
                    Accidental[] accidentals;
                    // Only 0 to 3 are handled; 0 (natural answers only) offers the choices of 1.
                    if (maxAccidental <= 1)
                        accidentals = new Accidental[] {Accidental.FLAT, null, Accidental.SHARP};
                    else if (maxAccidental == 2)
                        accidentals = new Accidental[] {Accidental.DOUBLE_FLAT, Accidental.FLAT, null, Accidental.SHARP, Accidental.DOUBLE_SHARP};
                    else if (maxAccidental == 3)
                        accidentals = new Accidental[] {Accidental.TRIPPLE_FLAT, Accidental.DOUBLE_FLAT, Accidental.FLAT, null, Accidental.SHARP, Accidental.DOUBLE_SHARP, Accidental.TRIPPLE_SHARP};
                    else
                        throw new RuntimeException("maxAccidental=" + maxAccidental);

                    // One option per accidental, all sharing the base and the answer's letter and
                    // octave; with maxAccidental 1 and answer F sharp the options are F flat, F, F
                    // sharp and correctChoice is 2.
                    List<IntervalQuestion> choices = new ArrayList<>();
                    int correctChoice = -1;
                    for (int i = 0; i < accidentals.length; i++) {
                        Accidental accidental = accidentals[i];
                        IntervalQuestion option = new IntervalQuestion(base, new Pitch(answer.letter, answer.octave, accidental));
                        if (accidental == answer.accidental)
                            correctChoice = i;
                        choices.add(option);
                    }

                    // For steps 2 and dir -1 this reads "What note is a whole tone", then "below
                    // the given note?" on a second line.
                    String prompt = "What note is a ";
                    prompt += steps == 1 ? "semitone" : "whole tone";
                    prompt += "\n";
                    prompt += dir > 0 ? "above" : "below";
                    prompt += " the given note?";

                    return new ExerciseAnswer(this, correctChoice, clef, choices, prompt, "semitones and tones");
                }
                // Reached after the eleventh failed attempt; the outer loop then draws a new
                // direction and step, and it only exits by returning a found question.
                break;
            }
        }
    }

    @Override
    public NotationRow buildNotationView(Context context, ExerciseAnswer question) {
        IntervalQuestion option = (IntervalQuestion) question.getCorrectChoice();
        List<Pitch> notes = new ArrayList<>();
        notes.add(option.base);
        // The target is added only after an answer is recorded, so an unanswered question shows
        // just the base note.
        if (question.answer != null)
            notes.add(option.target);
        return buildNotation(context, question.clef, notes);
    }

    @Override
    public AnswerMode getAnswerMode() {
        return AnswerMode.NOTATION_TO_BUTTONS;
    }

    @Override
    public boolean isAnswerable() {
        return false;
    }
}
