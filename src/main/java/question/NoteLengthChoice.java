/*
 * Wraps a duration type as an answer element, shown by its display name and stored by its code.
 * Question.parse maps the code back with DurationType.fromCode and rejects an unknown code.
 */
package question;

import android.content.Context;

import app.theory.DurationType;
import exercise.Exercise;

/**
 * A note value as a choice.
 */
public class NoteLengthChoice extends Question {
    public final DurationType durationType;

    public NoteLengthChoice(DurationType durationType) {
        this.durationType = durationType;
    }

    @Override
    public String getDisplayName(Context context, Exercise exercise) {
        return durationType.getDisplayName(context);
    }

    @Override
    public String toDbValue() {
        return durationType.getCode();
    }

    @Override
    public boolean equals(Object o) {
        // Compares references with ==, and hashCode below is taken from that same object, so the
        // two agree.
        return o instanceof NoteLengthChoice && ((NoteLengthChoice) o).durationType == durationType;
    }

    @Override
    public int hashCode() {
        return durationType.hashCode();
    }
}
