/*
 * Lists note values from LARGE down to THIRTYSECOND, longest first. It maps each one to a
 * one-letter code, a fraction of a whole note, a localized name resource and a lowercase English
 * word. fromCode and getCode are inverses over the nine codes. Duration builds its parsing,
 * length, labels and hash on these per-constant switches and on the declaration order.
 */
package app.theory;

import android.content.Context;

import com.calrilia.musictheory.R;

import org.apache.commons.math3.fraction.Fraction;

public enum DurationType {
    /**
     * Declaration order matters: Duration.hashCode uses the ordinal, so reordering these constants
     * changes every Duration hash.
     */
    LARGE, LONG, BREVE, WHOLE,
    HALF, QUARTER, EIGHTH, SIXTEENTH, THIRTYSECOND;

    /**
     * Matches exactly one lowercase letter and is case-sensitive, so "Q", "qq" or an empty string
     * all fall through to null.
     */
    public static DurationType fromCode(String s) {
        switch (s) {
            case "w": { return WHOLE; }
            case "b": { return BREVE; }
            case "l": { return LONG; }
            case "a": { return LARGE; }
            case "h": { return HALF; }
            case "q": { return QUARTER; }
            case "e": { return EIGHTH; }
            case "s": { return SIXTEENTH; }
            case "t": { return THIRTYSECOND; }
        }
        return null;
    }

    /**
     * The value is a fraction of a whole note, and each step toward LARGE doubles it, from 1/32 up
     * to 8. A new Fraction is built on every call.
     */
    public Fraction getRational() {
        switch (this) {
            case THIRTYSECOND: { return new Fraction(1, 32); }
            case SIXTEENTH: { return new Fraction(1, 16); }
            case EIGHTH: { return new Fraction(1, 8); }
            case QUARTER: { return new Fraction(1, 4); }
            case HALF: { return new Fraction(1, 2); }
            case WHOLE: { return new Fraction(1, 1); }
            case BREVE: { return new Fraction(2, 1); }
            case LONG: { return new Fraction(4, 1); }
            case LARGE: { return new Fraction(8, 1); }
        }
        return null;
    }

    /**
     * Looks up the constant's name string through the given Context, so this must run where
     * Android resources are available.
     */
    public String getDisplayName(Context ctx) {
        int resId;
        switch (this) {
            case THIRTYSECOND: {
                resId = R.string.note_duration_thirtysecond;
                break;
            }
            case SIXTEENTH: {
                resId = R.string.note_duration_sixteenth;
                break;
            }
            case EIGHTH: {
                resId = R.string.note_duration_eight;
                break;
            }
            case QUARTER: {
                resId = R.string.note_duration_quarter;
                break;
            }
            case HALF: {
                resId = R.string.note_duration_half;
                break;
            }
            case WHOLE: {
                resId = R.string.note_duration_whole;
                break;
            }
            case BREVE: {
                resId = R.string.note_duration_breve;
                break;
            }
            case LONG: {
                resId = R.string.note_duration_long;
                break;
            }
            case LARGE: {
                resId = R.string.note_duration_large;
                break;
            }
            default: {
                resId = 0;
            }
        }
        return ctx.getResources().getString(resId);
    }

    /**
     * Returns the same letters fromCode accepts, so fromCode(x.getCode()) gives back x for every
     * constant.
     */
    public String getCode() {
        switch (this) {
            case THIRTYSECOND: { return "t"; }
            case SIXTEENTH: { return "s"; }
            case EIGHTH: { return "e"; }
            case QUARTER: { return "q"; }
            case HALF: { return "h"; }
            case WHOLE: { return "w"; }
            case BREVE: { return "b"; }
            case LONG: { return "l"; }
            case LARGE: { return "a"; }
        }
        return null;
    }

    @Override
    public String toString() {
        switch (this) {
            case THIRTYSECOND: { return "thirtysecond"; }
            case SIXTEENTH: { return "sixteenth"; }
            case EIGHTH: { return "eighth"; }
            case QUARTER: { return "quarter"; }
            case HALF: { return "half"; }
            case WHOLE: { return "whole"; }
            case BREVE: { return "breve"; }
            case LONG: { return "long"; }
            case LARGE: { return "large"; }
            default: { return null; }
        }
    }
}
