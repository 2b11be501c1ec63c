/*
 * Base for elements with a duration, reported through getNoteValue.
 */
package app.notation.element;

import java.io.Serializable;

import app.theory.Duration;

public abstract class TimedElement extends NotationElement implements Serializable {
    public abstract Duration getNoteValue();
}
