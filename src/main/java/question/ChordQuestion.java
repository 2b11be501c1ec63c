package question;

import android.content.Context;

import java.util.Locale;

import app.theory.Interval;
import app.theory.Pitch;
import app.ui.AppUtils;
import exercise.Exercise;
import exercise.IntervalNumberIdentExercise;

/**
 * An interval on a given first note. The interval's direction decides whether the other note
 * lies above or below rootPitch.
 */
public class ChordQuestion extends Question {
    public final Interval answers;
    public final Pitch rootPitch;

    public ChordQuestion(Interval interval, Pitch rootPitch) {
        this.answers = interval;
        this.rootPitch = rootPitch;
    }

    public Pitch getOtherPitch() {
        return answers.applyTo(rootPitch);
    }

    /**
     * The interval-number exercise asks only for the number, the others for the full interval.
     */
    @Override
    public String getDisplayName(Context context, Exercise exercise) {
        if (exercise instanceof IntervalNumberIdentExercise)
            return AppUtils.capitalize(answers.number.getLocalizedName(context), true);
        return answers.getLocalizedName(context, Locale.getDefault());
    }

    @Override
    public String toDbValue() {
        return answers.getShortName(true) + " " + rootPitch.getSpelling();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChordQuestion)) return false;
        ChordQuestion other = (ChordQuestion) o;
        return other.answers.equals(answers) && other.rootPitch.equals(rootPitch);
    }

    @Override
    public int hashCode() {
        return answers.hashCode() * 31 + rootPitch.hashCode();
    }
}
