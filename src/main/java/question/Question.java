/*
 * Base of all answer elements. Subclasses supply a caption, a stored string and value equality,
 * while describe, getName and both getLabel overloads fall back to the caption or the stored
 * string unless overridden. parse reverses toDbValue: it splits the stored string on spaces and,
 * by the exercise's training type, hands the parts to the theory parsers of the matching subclass.
 * Any failure along the way reaches the caller as a NumberFormatException, so callers handle a
 * single exception type.
 */
package question;

import android.content.Context;

import java.io.Serializable;

import app.theory.Accidental;
import app.theory.Chord;
import app.theory.DurationType;
import app.theory.Interval;
import app.theory.KeySignature;
import app.theory.Measure;
import app.theory.Pitch;
import app.theory.Scale;
import exercise.CompleteBarExercise;
import exercise.Exercise;
import statistics.SessionStats;

/**
 * One answer choice, the "music element" of a question. It is shown on answer buttons, described
 * in captions and stored in the statistics as toDbValue, which parse reads back. Subclasses
 * compare by value, since equal elements are counted together in the statistics.
 */
public abstract class Question implements Serializable {

    /**
     * Caption of this choice on an answer button.
     */
    public abstract String getDisplayName(Context context, Exercise exercise);

    /**
     * Stored form; parse, given an exercise of the same training type, reads it back.
     */
    public abstract String toDbValue();

    /**
     * Declared abstract again, so every subclass must write its own value comparison and cannot
     * inherit Object's identity equality.
     */
    public abstract boolean equals(Object o);

    /**
     * Must agree with equals: equal elements need equal hashes wherever they serve as hash keys.
     */
    public abstract int hashCode();

    /**
     * Names the correct answer in the caption shown after answering.
     */
    public String describe(Context context, Exercise exercise) {
        return getDisplayName(context, exercise);
    }

    /**
     * Taken from the stored value, so it is the same for equal elements whatever the locale or
     * settings.
     */
    public String getName() {
        return toDbValue();
    }

    /**
     * Defaults to the button caption; IntervalElement overrides it to add the octave.
     */
    public String getLabel(Context context, Exercise exercise) {
        return getDisplayName(context, exercise);
    }

    /**
     * Row label in the statistics; elements with equal labels share one row.
     */
    public String getLabel(Context context, Exercise exercise, SessionStats.SessionSource source) {
        // The source is ignored here, so by default every source yields the same label.
        return getLabel(context, exercise);
    }

    /**
     * Inverse of toDbValue. The exercise's training type tells which kind of element was stored.
     */
    public static Question parse(String dbValue, Exercise exercise) throws NumberFormatException {
        // Splits on single spaces, so no part may itself contain a space. A stored value with
        // fewer parts than its type reads ends in an ArrayIndexOutOfBoundsException, which the
        // handler below wraps.
        String[] parts = dbValue.split(" ");
        try {
            switch (exercise.getTrainingType()) {
                case NOTES_IDENT:
                case NOTES_PIANO:
                    // Only the parts a type needs are read; extra trailing parts are ignored here
                    // and in every other case.
                    return new IntervalElement(Pitch.parse(parts[0]));
                case INTERVALS_IDENT:
                case INTERVALS_CONSTRUCTION:
                case INTERVAL_NUMBERS_IDENT:
                    return new ChordQuestion(Interval.parse(parts[0]), Pitch.parse(parts[1]));
                case CHORDS_IDENT:
                case CHORDS_PIANO:
                case CHORDS_CONSTRUCTION:
                    return new ChordItem(Chord.parse(parts[0]), Pitch.parse(parts[1]));
                case SCALES_IDENT:
                case SCALES_PIANO:
                case SCALE_INTERVALS:
                case SCALE_INTERVALS_FROM_TONIC:
                    return new ArpeggioQuestion(Scale.parse(parts[0]), Pitch.parse(parts[1]));
                case KEYSIG_IDENT:
                    return new KeySigChoice(new KeySignature(Boolean.parseBoolean(parts[0]), Accidental.valueOf(parts[1]), Integer.parseInt(parts[2])));
                case CHORD_DIATONIC_IDENT:
                case CHORD_DIATONIC_CONSTR:
                    return new ChordCandidate(Scale.parse(parts[0]), Pitch.parse(parts[1]), Integer.parseInt(parts[2]),
                            Integer.parseInt(parts[3]), Boolean.parseBoolean(parts[4]));
                case CHORD_INTERVALS:
                case CHORD_INTERVALS_FROM_TONIC:
                    return new ChordDescriptor(Chord.parse(parts[0]));
                case NOTE_LENGTHS_IDENT:
                    DurationType durationType = DurationType.fromCode(parts[0]);
                    // fromCode can return null, and that case is turned into the same exception
                    // type as the other failures.
                    if (durationType == null) throw new NumberFormatException(dbValue);
                    return new NoteLengthChoice(durationType);
                case COMPLETE_BAR:
                    // The stored form is the encoded bar followed by the hidden index. The bar is
                    // rebuilt with fixed arguments rather than values taken from the exercise.
                    return new QuestionState(Measure.parse(parts[0], CompleteBarExercise.defaultNoteType, 4, null), Integer.parseInt(parts[1]));
                case SEMITONES_AND_TONES:
                    return new IntervalQuestion(Pitch.parse(parts[0]), Pitch.parse(parts[1]));
            }
        } catch (NumberFormatException e) {
            // Rethrown unchanged, so the general handler below does not wrap it a second time.
            throw e;
        } catch (RuntimeException e) {
            // a malformed value fails in the theory parsers with other exceptions
            NumberFormatException nfe = new NumberFormatException(dbValue);
            // Keeps the original exception as the cause, so the real failure stays visible in
            // logs.
            nfe.initCause(e);
            throw nfe;
        }
        // Reached for a training type without a case above, since the switch then ends without
        // returning.
        throw new NumberFormatException(dbValue);
    }
}
