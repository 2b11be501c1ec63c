/*
 * Represents a note value as a base DurationType plus a count of augmentation dots, with both
 * fields fixed at construction. parse and getCode convert to and from a short code made of one
 * type letter followed by one character per dot. getRational turns the value into a fraction of a
 * whole note, and getDisplayName builds a localized label from string resources. equals and
 * hashCode use only type and dots, so the shared constants equal any new instance with the same
 * two fields.
 */
package app.theory;

import android.content.Context;

import com.calrilia.musictheory.R;

import java.io.Serializable;

import org.apache.commons.math3.fraction.Fraction;

public class Duration implements Serializable {
    /**
     * The shared constants are the six common values, each with no dots.
     */
    public static final Duration WHOLE = new Duration(DurationType.WHOLE, 0);
    public static final Duration HALF = new Duration(DurationType.HALF, 0);
    public static final Duration QUARTER = new Duration(DurationType.QUARTER, 0);
    public static final Duration EIGHTH = new Duration(DurationType.EIGHTH, 0);
    public static final Duration SIXTEENTH = new Duration(DurationType.SIXTEENTH, 0);
    public static final Duration THIRTYSECOND = new Duration(DurationType.THIRTYSECOND, 0);

    public final DurationType type;
    public final int dots;

    public Duration(DurationType type, int dots) {
        this.type = type;
        this.dots = dots;
    }

    /**
     * The first character picks the type through DurationType.fromCode, and every remaining
     * character counts as one dot whatever it is, so "h.." is a double-dotted half; an unknown
     * first letter leaves type null.
     */
    public static Duration parse(String s) {
        DurationType type = DurationType.fromCode(s.substring(0, 1));
        int dots = s.length() - 1;
        return new Duration(type, dots);
    }

    public Fraction getRational() {
        Fraction rat = type.getRational();
        // Each dot adds half of the previous addition, which sums to base times (2 - 1/2^dots): a
        // dotted quarter is 1/4 × 3/2 = 3/8, and a double-dotted quarter is 1/4 × 7/4 = 7/16.
        if (dots > 0) {
            int denom = (int) Math.pow(2, dots); // 1 = 2, 2 = 4, 3 = 8,...
            Fraction mod = Fraction.ONE.divide(denom);
            rat = rat.multiply(Fraction.TWO.subtract(mod));
        }
        return rat;
    }

    /**
     * Writes the form parse reads back, with one "." per dot, so parse(getCode()) gives an equal
     * Duration.
     */
    public String getCode() {
        String s = type.getCode();
        for (int i = 0; i < dots; i++) {
            s = s + ".";
        }
        return s;
    }

    public boolean equals(Object o) {
        if (o instanceof Duration) {
            Duration d = (Duration) o;
            if (d.type != type) { return false; }
            if (d.dots != dots) { return false; }
            return true;
        }
        return false;
    }

    /**
     * One to three dots each have their own resource that wraps the base name; more dots use one
     * resource formatted with the count and the base name.
     */
    public String getDisplayName(Context ctx) {
        String base = type.getDisplayName(ctx);
        String displayName;
        if (dots == 1) {
            displayName = ctx.getResources().getString(R.string.note_duration_dot_1, base);
        } else if (dots == 2) {
            displayName = ctx.getResources().getString(R.string.note_duration_dot_2, base);
        } else if (dots == 3) {
            displayName = ctx.getResources().getString(R.string.note_duration_dot_3, base);
        } else if (dots > 0) {
            displayName = ctx.getResources().getString(R.string.note_duration_dot_x, dots, base);
        } else {
            displayName = base;
        }
        return displayName;
    }

    @Override
    public String toString() {
        String s = type.toString();
        for (int i = 0; i < dots; i++) {
            s = s + " dot ";
        }
        return s;
    }

    /**
     * The hash is the type ordinal plus 100 per dot, so a dotted HALF (ordinal 4) hashes 104;
     * ordinals stay below 9, so different pairs never share a value.
     */
    public int hashCode() {
        return Integer.valueOf(type.ordinal() + (100 * dots)).hashCode();
    }
}
