/*
 * Pairs a Duration with a tie flag so it can serve as a NoteEvent, with constants for the six
 * common untied note values. getLength and getDuration pass through to the wrapped Duration.
 * equals and hashCode compare both the duration and the flag, so a tied and an untied quarter are
 * distinct.
 */
package app.theory;

import java.io.Serializable;

import org.apache.commons.math3.fraction.Fraction;

public class TiedDuration implements Serializable, NoteEvent {

    public static final TiedDuration WHOLE = new TiedDuration(Duration.WHOLE, false);
    public static final TiedDuration HALF = new TiedDuration(Duration.HALF, false);
    public static final TiedDuration QUARTER = new TiedDuration(Duration.QUARTER, false);
    public static final TiedDuration EIGHTH = new TiedDuration(Duration.EIGHTH, false);
    public static final TiedDuration SIXTEENTH = new TiedDuration(Duration.SIXTEENTH, false);
    public static final TiedDuration THIRTYSECOND = new TiedDuration(Duration.THIRTYSECOND, false);

    public final Duration duration;
    public final boolean tied;

    public TiedDuration(Duration d, boolean tied) {
        this.duration = d;
        this.tied = tied;
    }

    /**
     * An untied value's length is exactly its Duration's fraction, for example 3/8 for a dotted
     * quarter.
     */
    @Override
    public Fraction getLength() {
        if (tied) {
            throw new RuntimeException("NOT IMPLEMENTED");
        } else {
            return duration.getRational();
        }
    }

    public boolean equals(Object o) {
        if (o instanceof TiedDuration) {
            TiedDuration d = (TiedDuration) o;
            if (!d.duration.equals(duration)) { return false; }
            if (d.tied != tied) { return false; }
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        String s = duration.toString();
        // Appends " tie" to the Duration's text only when the flag is set.
        if (tied) {
            s = s + " tie";
        }
        return s;
    }

    @Override
    public Duration getDuration() {
        return duration;
    }

    /**
     * The Duration hash is kept below 100000 and 100000 is added when tied, so a tied dotted half
     * hashes 100104 against 104 for the untied one.
     */
    public int hashCode() {
        int i = duration.hashCode() % 100000;
        i += tied ? 100000 : 0;
        return Integer.valueOf(i).hashCode();
    }
}
