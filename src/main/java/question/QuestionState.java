/*
 * A bar with one hidden event, the answer element of the complete-the-bar exercise. The caption
 * names the hidden event's duration and whether it is a note or a rest. The stored value is the
 * encoded bar, a space and the index. Question.parse splits that value on spaces, so the round
 * trip needs an encoding without spaces.
 */
package question;

import android.content.Context;

import com.calrilia.musictheory.R;

import app.theory.Measure;
import app.theory.NoteEvent;
import app.theory.Pitch;
import exercise.Exercise;

/**
 * A bar with the event at index hidden; the user picks the hidden event.
 */
public class QuestionState extends Question {
    public final Measure measure;
    public final int index;

    public QuestionState(Measure measure, int index) {
        this.measure = measure;
        this.index = index;
    }

    /**
     * Names the hidden event, e.g. "quarter note".
     */
    @Override
    public String getDisplayName(Context context, Exercise exercise) {
        // index must lie within measure.notes, or get throws.
        NoteEvent event = measure.notes.get(index).item;
        return event.getDuration().getDisplayName(context) + " "
                + context.getString(event instanceof Pitch ? R.string.exercise_params_note : R.string.exercise_params_rest);
    }

    @Override
    public String toDbValue() {
        return measure.encode(true) + " " + index;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof QuestionState)) return false;
        QuestionState other = (QuestionState) o;
        return other.measure.equals(measure) && other.index == index;
    }

    @Override
    public int hashCode() {
        return measure.hashCode() * 31 + index;
    }
}
