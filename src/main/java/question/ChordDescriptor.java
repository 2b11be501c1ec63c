/*
 * A chord type with no root as an answer element. Its caption is the chord quality, and its stored
 * value is the serialized chord, which Question.parse reads back with Chord.parse for the
 * chord-interval training types. Equality follows the chord alone.
 */
package question;

import android.content.Context;

import app.theory.Chord;
import exercise.Exercise;

/**
 * A chord type without a root.
 */
public class ChordDescriptor extends Question {
    public final Chord chord;

    public ChordDescriptor(Chord chord) {
        this.chord = chord;
    }

    /**
     * The chord in the form Chord.parse reads back.
     */
    public String getCode() {
        return chord.serialize();
    }

    @Override
    public String getDisplayName(Context context, Exercise exercise) {
        return chord.getQuality(context);
    }

    @Override
    public String toDbValue() {
        return getCode();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChordDescriptor && ((ChordDescriptor) o).chord.equals(chord);
    }

    @Override
    public int hashCode() {
        return chord.hashCode();
    }
}
