/*
 * Static helpers over Pitch and Interval lists: a membership test that compares semitone values, a
 * check for intervals wider than an octave, and conversion of interval arrays to and from
 * comma-separated text.
 */
package app.theory;

import java.util.List;

public class IntervalUtils
{
    public static boolean containsPitchClass(List<Pitch> notes, Pitch newNote)
    {
        for (Pitch exists : notes)
        {
            if (exists.getSemitones() == newNote.getSemitones()) return true;
        }
        return false;
    }

    public static boolean containsCompound(List<Interval> intervals)
    {
        // An interval counts as compound when its number comes after OCTAVE in IntervalNumber's
        // declaration order.
        for(Interval i : intervals) if (i.number.ordinal() > Interval.IntervalNumber.OCTAVE.ordinal()) return true;
        return false;
    }

    public static String join(final Interval[] input, final String delim)
    {
        String ret = "";
        for(Interval i  : input) ret+= i.getShortName(false) + delim;
        // Strips the trailing delimiter; an empty array yields an empty string.
        ret = (ret.length() > 0) ? ret.substring(0, ret.length() - delim.length()) : ret;
        return ret;
    }

    public static Interval[] parseIntervals(String encoded)
    {
        String[] codes = encoded.split(",");
        Interval[] intervals = new Interval[codes.length];
        for (int i = 0; i < codes.length; i++) intervals[i] = Interval.parse(codes[i]);
        return intervals;
    }

}
