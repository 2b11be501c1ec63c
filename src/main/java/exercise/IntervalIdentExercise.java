/*
 * Runs an interval-identification exercise. The stored JSON params give a staff range, the allowed
 * intervals and an accidental limit, and the constructor reads them under the same keys that
 * paramsToJson writes. generateQuestion picks a clef and an interval, then searches for a start
 * pitch whose second note passes the range and accidental checks, producing an ExerciseAnswer with
 * one correct choice. buildNotationView later draws both notes and overlays a wrong user answer in
 * the error color, while getPrompt and getHint describe the allowed intervals, accidentals and
 * clefs.
 */
package exercise;

import android.content.Context;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.notationlib.NotationRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.theory.Clef;
import app.theory.Interval;
import app.theory.IntervalUtils;
import app.theory.Pitch;
import app.ui.AppUtils;

import question.AnswerList;
import question.ChordQuestion;
import question.Question;
import app.notation.NotationBuilder;

public class IntervalIdentExercise extends Exercise {
    public StaffParams keyRange;
    public int maxAccidental;
    public List<Interval> answers;


    /**
     * Key "a" holds the staff range, "b" the intervals by short name and "c" the accidental limit;
     * the constructor reads the same keys, so the two must change together.
     */
    public static String paramsToJson(StaffParams keyRange, Interval[] answers, int maxAccidental) throws JSONException {
        JSONObject o = new JSONObject();
        keyRange.toJson(o, "a");
        JSONArray ints = new JSONArray();
        for (Interval i : answers)
            ints.put(i.getShortName(false));
        o.put("b", ints);
        o.put("c", maxAccidental);
        return o.toString();
    }

    public IntervalIdentExercise(DBExercise exercise) throws JSONException {
        super(exercise);
        // A malformed params string or a missing key throws JSONException, which Exercise.create
        // catches and turns into a null exercise.
        JSONObject o = new JSONObject(exercise.getParams());
        keyRange = StaffParams.fromJson(o, "a");
        JSONArray ints = o.getJSONArray("b");
        this.answers = new ArrayList<>();
        for (int i = 0; i < ints.length(); i++) {
            String interval = ints.getString(i);
            this.answers.add(Interval.parse(interval));
        }

        this.maxAccidental = o.getInt("c");
    }

    /**
     * Adds one clef, then each note in order. With no secondary notes every note keeps its default
     * color; otherwise the primary notes get the success color and the secondary ones the error
     * color.
     */
    private NotationRow buildNotationScore(
            Context context,
            Clef clef,
            List<Pitch> primPitches, List<Pitch> secPitches) {
        NotationBuilder builder = new NotationBuilder();
        builder.init(context, 1);
        builder.addClef(clef, 0);

        for (Pitch pitch : primPitches) {
            builder.addNote(pitch, secPitches == null ? null : AppUtils.getSuccessColor());
        }

        if (secPitches != null) {
            for (Pitch pitch :  secPitches) {
                builder.addNote(pitch, AppUtils.getErrorColor());
            }
        }

        builder.row.config.setLineSpacingFactor(1.0F);
        return builder.row;
    }

    @Override
    public String getHint(Context context, boolean includeKeySig) {
        // Throws for a maxAccidental outside 0 to 3, through getAccidentalText.
        String res = AccidentalLabels.Companion.getAccidentalText(context, maxAccidental);
        res += ". " + keyRange.describeClefs(context);
        return res;
    }

    @Override
    public String getPrompt(Context context, boolean includeKeySig) {
        String prompt = context.getString(R.string.exercise_params_intervals) + ": ";

        prompt += joinIntervalNames(context, answers);

        return prompt;
    }

    /**
     * Appends ", " after each name and then cuts the final two characters, so names A and B give
     * "A, B, " and then "A, B"; the empty case returns before the cut, which needs at least two
     * characters.
     */
    public static String joinIntervalNames(Context context, List<Interval> intervals) {
        if (intervals.size() == 0)
            return "";

        String str = "";
        for (Interval i : intervals) {
            str += i.getName(context) + ", ";
        }
        return str.substring(0, str.length() - 2);
    }

    @Override
    public AnswerMode getAnswerMode() {
        return AnswerMode.NOTATION_TO_BUTTONS;
    }

    @Override
    public boolean isAnswerable() {
        return true;
    }


    @Override
    public ExerciseAnswer generateQuestion(Context context, int tries) {
        Clef clef = randomElement(keyRange.clefs);
        // The top of the clef's range, reached through the upper ledger lines; it bounds only the
        // second note.
        Pitch highestPitch = pitchAt(clef, keyRange.upperLedgerLines);

        while (true) {
            // The outer loop exits only by returning a valid pair, so it keeps drawing intervals
            // until one fits.
            Interval interval = answers.get(random.nextInt(answers.size()));
            boolean isValid;
            int x = 0;
            Pitch pitch;
            // Each interval gets up to 11 start pitches: the condition checks x at 0 through 10,
            // and only the check at 10 stops the loop.
            do {
                // The start note gets at most one sharp or flat even when maxAccidental is 2 or 3;
                // the larger limit applies only to the computed note.
                pitch = randomPitch(context, keyRange.lowerLedgerLines, keyRange.upperLedgerLines, clef, maxAccidental == 0 ? 0 : 1);
                Pitch otherPitch = interval.applyTo(pitch);
                // Valid when the computed note is not above highestPitch by letter and octave
                // (accidentals ignored) and its accidental does not exceed maxAccidental.
                isValid = otherPitch.compareIgnoringAccidentals(highestPitch) >= 0 && (otherPitch.accidental == null || Math.abs(otherPitch.accidental.getSemitones()) <= maxAccidental);

            } while (!isValid && x++ < 10);

            if (isValid) {
                // The single correct choice pairs the interval with the start pitch as its root.
                ChordQuestion correctAnswer = new ChordQuestion(interval, pitch);
                return new ExerciseAnswer(this, 0, clef, Arrays.asList(correctAnswer), context.getString(R.string.exercise_activity_caption_interval_ident) + "\n", "Interval ident");
            }
        }
    }

    @Override
    public NotationRow buildNotationView(Context context, ExerciseAnswer exerciseAnswer) {
        Question correctAnswer = exerciseAnswer.getCorrectChoice();
        // This is null when the answer equals the correct choice and also when there is no answer
        // yet, so only a wrong answer is overlaid.
        Question userAnswer = correctAnswer.equals(exerciseAnswer.answer) ? null : exerciseAnswer.answer;

        List<Pitch> primPitches = null;
        List<Pitch> secPitches = null;

        ChordQuestion correct = (ChordQuestion)correctAnswer;
        primPitches = new ArrayList<>();
        primPitches.add(correct.rootPitch);
        primPitches.add(correct.getOtherPitch());

        if (userAnswer != null) {
            secPitches = new ArrayList<>();
            // A ChordQuestion answer contributes its two notes and an AnswerList its pitches; any
            // other type leaves the list empty but non-null, which still switches the correct
            // notes to the success color.
            if (userAnswer instanceof ChordQuestion) {
                ChordQuestion answer = (ChordQuestion)userAnswer;
                secPitches.add(answer.rootPitch);
                secPitches.add(answer.getOtherPitch());
            } else if (userAnswer instanceof AnswerList) {
                secPitches.addAll(((AnswerList)userAnswer).pitches);
            }
        }

        return buildNotationScore(context, exerciseAnswer.clef, primPitches, secPitches);
    }

    /**
     * Returns whatever IntervalUtils.containsCompound reports for the allowed intervals.
     */
    public boolean hasDistinctIntervals() {
        return IntervalUtils.containsCompound(answers);
    }
}
