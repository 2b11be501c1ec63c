/*
 * Holds an interval applied to a root pitch as an answer element. getOtherPitch derives the second
 * note with Interval.applyTo, and the caption depends on which exercise asks. The stored value is
 * the interval's short name followed by the root's spelling, which Question.parse reads back for
 * the three interval training types.
 */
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
    public final Interval interval;
    public final Pitch rootPitch;

    public ChordQuestion(Interval interval, Pitch rootPitch) {
        this.interval = interval;
        this.rootPitch = rootPitch;
    }

    public Pitch getOtherPitch() {
        return interval.applyTo(rootPitch);
    }

    /**
     * The interval-number exercise asks only for the number, the others for the full interval.
     */
    @Override
    public String getDisplayName(Context context, Exercise exercise) {
        // Only this branch passes the name through AppUtils.capitalize.
        if (exercise instanceof IntervalNumberIdentExercise)
            return AppUtils.capitalize(interval.number.getLocalizedName(context), true);
        // Every other exercise gets the full localized interval name in the device's default
        // locale.
        return interval.getLocalizedName(context, Locale.getDefault());
    }

    @Override
    public String toDbValue() {
        return interval.getShortName(true) + " " + rootPitch.getSpelling();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChordQuestion)) return false;
        ChordQuestion other = (ChordQuestion) o;
        return other.interval.equals(interval) && other.rootPitch.equals(rootPitch);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, so equal questions hash alike.
        return interval.hashCode() * 31 + rootPitch.hashCode();
    }
}
