/*
 * Runs an exercise in which the user names the note a given interval above or below a stated note.
 * The stored JSON params hold the allowed intervals, an accidental limit and a direction setting,
 * which paramsToJson writes and the constructor reads under the same keys. generateQuestion always
 * uses the treble clef, places the start note in one of two octaves, applies a random allowed
 * interval and picks ascending or descending, then turns the pair into a ChordQuestion plus a
 * worded question. buildNotationView shows the root note and adds the second note once an answer
 * exists.
 */
package exercise;

import android.content.Context;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;
import com.calrilia.notationlib.NotationRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.theory.Clef;
import app.theory.Interval;
import app.theory.IntervalUtils;
import app.theory.Pitch;
import app.ui.AppUtils;
import app.settings.SettingsFragment;

import question.ChordQuestion;
import app.notation.NotationBuilder;

public class IntervalNoteExercise extends Exercise {
    public List<Interval> intervals;
    public int maxAccidental;
    public int direction;

    /**
     * Key "a" holds the interval short names, "b" the accidental limit and "c" the direction: -1
     * means descending only, 1 ascending only, and any other value allows either.
     */
    public static String paramsToJson(Interval[] intervals, int maxAccidental, int direction)
            throws JSONException {
        JSONObject o = new JSONObject();
        JSONArray ints = new JSONArray();
        for (Interval i : intervals)
            ints.put(i.getShortName(false));
        o.put("a", ints);
        o.put("b", maxAccidental);
        o.put("c", direction);
        return o.toString();
    }

    public IntervalNoteExercise(DBExercise exercise) throws JSONException {
        super(exercise);

        // A malformed params string or a missing key throws JSONException, which Exercise.create
        // catches and turns into a null exercise.
        JSONObject o = new JSONObject(exercise.getParams());
        JSONArray ints = o.getJSONArray("a");
        this.intervals = new ArrayList<>();
        for (int i = 0; i < ints.length(); i++) {
            String interval = ints.getString(i);
            this.intervals.add(Interval.parse(interval));
        }
        this.maxAccidental = o.getInt("b");
        this.direction = o.getInt("c");
    }

    private NotationRow buildNotationScore(
            Context context,
            Clef clef,
            List<Pitch> primPitches, List<Pitch> secPitches) {
        NotationBuilder builder = new NotationBuilder();
        builder.init(context,1);
        builder.addClef(clef, 0);

        for (Pitch pitch :  primPitches) {
            builder.addNote(pitch, secPitches == null ? null :AppUtils.getSuccessColor());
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
    public String getPrompt(Context context, boolean includeKeySig) {
        String prompt = context.getString(R.string.exercise_params_intervals) + ": ";

        prompt += IntervalIdentExercise.joinIntervalNames(context, intervals);

        // The direction suffixes are fixed English text appended after the joined names; for
        // example, direction -1 gives "Intervals: A, B. Only descending".
        if (direction == -1)
            prompt +=". Only descending";
        else if (direction == 1)
            prompt +=". Only ascending";

        return prompt;
    }

    @Override
    public String getHint(Context context, boolean includeKeySig) {
        // Returns only the accidental label, with no clef text; throws for values outside 0 to 3.
        return AccidentalLabels.Companion.getAccidentalText(context, maxAccidental);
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
        Clef clef = Clef.TREBLE;
        // Exits only by returning a valid question, drawing a fresh interval after each run of 11
        // failed start notes.
        while (true) {
            Interval interval = intervals.get(random.nextInt(intervals.size()));
            boolean isValid;
            int x = 0;
            Pitch pitch;
            Pitch startPitch;
            Pitch otherPitch;
            do {
                // Zero ledger lines in both directions confine the draw to the range between the
                // clef's fifth-below and fifth-above pitches, and the start note gets at most one
                // accidental whatever maxAccidental is.
                pitch = randomPitch(context, 0, 0, clef, maxAccidental == 0 ? 0 : 1);
                // Only the letter and accidental of the drawn pitch are kept: letters whose
                // semitone value is 9 or more go to octave 3 and the rest to octave 4, so the
                // octave depends on the letter, not on the draw.
                if (pitch.letter.getSemitones() >= 9)
                    startPitch = new Pitch(pitch.letter, 3, pitch.accidental);
                else
                    startPitch = new Pitch(pitch.letter, 4, pitch.accidental);
                otherPitch = interval.applyTo(startPitch);
                // Only the accidental limit is checked here; there is no range check on the second
                // note.
                isValid = otherPitch.accidental == null || Math.abs(otherPitch.accidental.getSemitones()) <= maxAccidental;

            } while (!isValid && x++ < 10);

            if (isValid) {
                Interval.Direction dir;
                if (direction == -1)
                    dir = Interval.Direction.DESCENDING;
                else if (direction == 1)
                    dir = Interval.Direction.ASCENDING;
                else if (random.nextBoolean())
                    dir = Interval.Direction.ASCENDING;
                else
                    dir = Interval.Direction.DESCENDING;
                // Rebuilds the interval with the chosen direction, keeping its number and quality.
                interval = new Interval(interval.number, interval.quality, dir);

                // The question's root is the note named in the prompt: startPitch when ascending,
                // otherPitch when descending.
                Pitch rootPitch = dir == Interval.Direction.ASCENDING ? startPitch : otherPitch;
                ChordQuestion correctAnswer = new ChordQuestion(interval, rootPitch);

                // Builds the question from fixed English words, the localized interval name and
                // the note name in the user's note-name setting; a descending question asks for
                // the note below otherPitch, so its answer is startPitch.
                String msg = "What note is\n";
                msg += interval.getLocalizedName(context, Locale.getDefault());
                if (dir == Interval.Direction.ASCENDING )
                    msg += " above " + startPitch.getNameWithAccidental(SettingsFragment.getNoteNames(context)) + "?";
                else
                    msg += " below " + otherPitch.getNameWithAccidental(SettingsFragment.getNoteNames(context)) + "?";
                return new ExerciseAnswer(this, 0, clef, Arrays.asList(correctAnswer), msg, "Interval ident");
            }
        }
    }

    @Override
    public NotationRow buildNotationView(Context context, ExerciseAnswer exerciseAnswer) {
        ChordQuestion correctAnswer = (ChordQuestion)exerciseAnswer.getCorrectChoice();
        List<Pitch> primPitches = new ArrayList<>();

        primPitches.add(correctAnswer.rootPitch);

        // Before an answer only the root is shown; once an answer is set the second note is added
        // too, and the null secondary list keeps default colors in both cases.
        if (exerciseAnswer.answer != null)
            primPitches.add(correctAnswer.getOtherPitch());

        return buildNotationScore(context, exerciseAnswer.clef, primPitches, null);
    }

    /**
     * Returns whatever IntervalUtils.containsCompound reports for the configured intervals.
     */
    public boolean hasDistinctIntervals() {
        return IntervalUtils.containsCompound(intervals);
    }
}
