package app.theory;

import org.apache.commons.math3.fraction.Fraction;

/**
 * A timed note that gives its pitch as a Fraction along with a Duration.
 */
public interface NoteEvent {

	public Fraction getPitch();

	Duration getDuration();
}
