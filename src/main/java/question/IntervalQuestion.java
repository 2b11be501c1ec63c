/*
 * Pairs a base pitch with a target pitch, but only the target appears on the button. The stored
 * value keeps both spellings with a space between, the form Question.parse reads for the
 * semitones-and-tones training type. Equality and hash use both pitches, so the same target
 * reached from another base is a different element.
 */
package question;

import android.content.Context;

import app.settings.SettingsFragment;
import app.theory.Pitch;
import exercise.Exercise;

/**
 * A step from a base note to a target note; the choices differ in the target's accidental.
 */
public class IntervalQuestion extends Question {
    public final Pitch base;
    public final Pitch target;

    public IntervalQuestion(Pitch base, Pitch target) {
        this.base = base;
        this.target = target;
    }

    @Override
    public String getDisplayName(Context context, Exercise exercise) {
        return target.getNameWithAccidental(SettingsFragment.getNoteNames(context));
    }

    @Override
    public String toDbValue() {
        return base.getSpelling() + " " + target.getSpelling();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IntervalQuestion)) return false;
        IntervalQuestion other = (IntervalQuestion) o;
        return other.base.equals(base) && other.target.equals(target);
    }

    @Override
    public int hashCode() {
        return base.hashCode() * 31 + target.hashCode();
    }
}
