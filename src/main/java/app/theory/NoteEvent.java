package app.theory;

import org.apache.commons.math3.fraction.Fraction;

/**
 * A timed note or rest. getPitch gives its length as a Fraction of a whole note, as does its
 * Duration.
 */
public interface NoteEvent {

	public Fraction getPitch();

	Duration getDuration();
}
