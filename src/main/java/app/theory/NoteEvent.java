package app.theory;

import org.apache.commons.math3.fraction.Fraction;

/**
 * A timed note or rest. getLength gives its length as a Fraction of a whole note, as does its
 * Duration.
 */
public interface NoteEvent {

	public Fraction getLength();

	Duration getDuration();
}
