/*
 * A note identification editor answered on an instrument, which the parent stores as NOTES_PIANO.
 */
package app.exercise2;

import exercise.Exercise;

public class NoteInstrumentIdentFragment extends NoteIdentFragment {
    @Override
    public Exercise.AnswerMode noteMode() {
        return Exercise.AnswerMode.NOTATION_TO_INSTRUMENT;
    }
}
