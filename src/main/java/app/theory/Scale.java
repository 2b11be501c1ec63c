/*
 * Represents a scale as the ascending intervals above an implicit root, compared by their exact
 * order and content. From these it derives step sizes, step names, an interval spelling and
 * concrete pitches over a given root. Names and keys come from the registries in Scales, looked up
 * by equality, so only scales matching a registered mode resolve.
 */
package app.theory;

import android.content.Context;

import app.ui2.Analytics;
import com.calrilia.musictheory.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Scale implements Serializable
{
    public final Interval[] intervals;

    public Scale(final Interval[] in)
    {
        intervals = new Interval[in.length];
        for(int i = 0; i < in.length; i++)
        {
            // Direction is reset to ascending so a scale built from descending intervals still
            // equals the registered one.
            intervals[i] = new Interval(in[i].number, in[i].quality, Interval.Direction.ASCENDING);
        }
    }

    public static Scale parse(String encoded)
    {
        return new Scale(IntervalUtils.parseIntervals(encoded));
    }

    public List<Integer> getStepSizes(boolean octave)
    {
        List<Integer> ret = new ArrayList<>();
        int last = 0;
        for (Interval interval : intervals)
        {
            int semitones = interval.getSemitones();
            // Gaps between consecutive degrees, counted from root 0: major gives 2,2,1,2,2,2, and
            // with octave a final 12 − 11 = 1.
            ret.add(semitones - last);
            last = semitones;
        }
        if (octave) ret.add(12 - last);
        return ret;
    }

    public String getStepNames()
    {
        String[] steps = new String[] {"ST", "WT", "1T1/2", "2WT"};
        String ret = "";
        // Sizes 1 to 4 index the table; a gap of 0 or above 4 throws
        // ArrayIndexOutOfBoundsException.
        for(int i: getStepSizes(true)) ret+=steps[i-1] + " - ";
        ret = (ret.length() > 0) ? ret.substring(0, ret.length()-2) : ret;
        return ret;
    }

    public List<Interval> getIntervals(boolean firstImplicit)
    {
        List<Interval> ret = new ArrayList<>();
        // Perfect unison stands for the root, which intervals itself leaves out.
        if (firstImplicit) ret.add(new Interval(Interval.IntervalNumber.UNISON, Interval.IntervalQuality.PERFECT, Interval.Direction.ASCENDING));
        for (int i = 0; i < intervals.length; i++) ret.add(intervals[i]);
        return ret;
    }
    public String getLongName(Context context)
    {
        // Only scales registered through Scales.registerMode have an entry. A miss is reported to
        // Analytics and named "unknown scale".
        Integer ret = Scales.longNames.get(this);
        if (ret == null) {
            Analytics.getInstance(context).recordException(new Exception("Unknown scale"));
            return "unknown scale";
        }
        return context.getString(ret);
    }
    public boolean equals(Object o)
    {
        if (o instanceof Scale)
        {
            Scale other = (Scale) o;
            if (intervals.length != other.intervals.length) return false;
            for(int i = 0; i < intervals.length; i ++)
            {
                if (!intervals[i].equals(other.intervals[i])) return false;
            }
            return true;
        }
        return false;
    }

    public String getDisplayName(Context context)
    {
        if (equals(Scales.major)) return context.getString(R.string.scale_major_1_mode_name);
        // majorModes index 5 is the sixth mode, since Scales appends modes in call order.
        if (equals(Scales.majorModes.get(5))) return context.getString(R.string.scale_major_6_mode_name);
        return getLongName(context);
    }
    public String getShortName(Context context)
    {
        Integer ret = Scales.shortNames.get(this);
        if (ret == null) {
            Analytics.getInstance(context).recordException(new Exception("Unknown scale"));
            return "unknown scale";
        }
        return context.getString(ret);
    }

    public List<Pitch> getNotes(Pitch root, boolean octave)
    {
        List<Pitch> ret = new ArrayList<>();
        ret.add(root);
        for (Interval i: intervals) ret.add(i.applyTo(root));
        if(octave) ret.add(new Interval(Interval.IntervalNumber.OCTAVE, Interval.IntervalQuality.PERFECT, Interval.Direction.ASCENDING).applyTo(root));
        return ret;
    }

    public int hashCode()
    {
        int total = 0;
        for(Interval i : intervals)
        {
            total += i.getSemitones();
        }
        // Sums semitones, so major hashes from 2+4+5+7+9+11 = 38; scales with the same total share
        // a hash.
        return Integer.valueOf(total).hashCode();
    }

    public String getIntervalSpelling()
    {
        String ret = "";
        for (Interval i : intervals)
        {
            ret += ""+i.getSymbol() + " - ";
        }
        // The root is written as "1"; cutting two characters removes the dash and final space of
        // the last separator.
        return "1 - " + (ret.length() > 0 ? ret.substring(0, ret.length()-2) : ret);
    }

    public boolean isMajor()
    {
        for(Interval i : intervals)
        {
            // The first third found decides; a scale whose thirds are neither major nor minor, or
            // that has no third, throws.
            if (i.number == Interval.IntervalNumber.THIRD)
            {
                if (i.quality == Interval.IntervalQuality.MAJOR)
                {
                    return true;
                }
                if (i.quality == Interval.IntervalQuality.MINOR)
                {
                    return false;
                }
            }
        }
        throw new RuntimeException("scale major/minor");
    }

    public String getKey()
    {
        // Null for scales registered without a key.
        return Scales.keys.get(this);
    }

    public String toIntervalString()
    {
        return IntervalUtils.join(intervals, ",");
    }
}
