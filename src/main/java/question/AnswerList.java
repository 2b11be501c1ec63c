/*
 * Holds the pitches the user entered as one answer element. The button shows their note names
 * joined by " - ", and the stored value is their spellings joined by commas. Equality and hash
 * follow the list itself.
 */
package question;

import android.content.Context;

import java.util.List;

import app.settings.SettingsFragment;
import app.theory.Pitch;
import exercise.Exercise;

/**
 * The pitches the user entered. An entry that is not the correct choice, often an empty list,
 * marks a wrong answer.
 */
public class AnswerList extends Question {
    public final List<Pitch> pitches;

    public AnswerList(List<Pitch> pitches) {
        this.pitches = pitches;
    }

    @Override
    public String getDisplayName(Context context, Exercise exercise) {
        // An empty list leaves the loop unrun and yields an empty string.
        String s = "";
        for (Pitch p : pitches) {
            if (s.length() > 0) s += " - ";
            s += p.getNameWithAccidental(SettingsFragment.getNoteNames(context));
        }
        return s;
    }

    @Override
    public String toDbValue() {
        String s = "";
        for (Pitch p : pitches) {
            if (s.length() > 0) s += ",";
            s += p.getSpelling();
        }
        return s;
    }

    @Override
    public boolean equals(Object o) {
        // List.equals compares element by element, so order counts: C then E differs from E then
        // C.
        return o instanceof AnswerList && ((AnswerList) o).pitches.equals(pitches);
    }

    @Override
    public int hashCode() {
        return pitches.hashCode();
    }
}
