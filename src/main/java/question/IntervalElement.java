/*
 * Wraps one pitch as an answer element. The button shows its note name with accidental, and the
 * statistics label adds the octave. The stored value is the pitch spelling, read back by
 * Question.parse for the note training types. Two elements are equal when their pitches are.
 */
package question;

import android.content.Context;

import app.settings.SettingsFragment;
import app.theory.Pitch;
import exercise.Exercise;

/**
 * A single note as a choice.
 */
public class IntervalElement extends Question {
    public final Pitch pitch;

    public IntervalElement(Pitch pitch) {
        this.pitch = pitch;
    }

    @Override
    public String getDisplayName(Context context, Exercise exercise) {
        // No octave here; getLabel below adds it for the statistics.
        return pitch.getNameWithAccidental(SettingsFragment.getNoteNames(context));
    }

    /**
     * With the octave, since the same letter sits elsewhere on the staff in another octave.
     */
    @Override
    public String getLabel(Context context, Exercise exercise) {
        return pitch.getFullName(SettingsFragment.getNoteNames(context));
    }

    @Override
    public String toDbValue() {
        return pitch.getSpelling();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntervalElement && ((IntervalElement) o).pitch.equals(pitch);
    }

    @Override
    public int hashCode() {
        return pitch.hashCode();
    }
}
