package app.theory;

import app.notation.NotePitch;

/**
 * A timed note that gives its pitch as a NotePitch along with a Duration.
 */
public interface NoteEvent {

	public NotePitch getPitch();

	Duration getDuration();
}
