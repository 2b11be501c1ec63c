/*
 * Stores one measure as a time signature plus an ordered list of events, each pairing a note or
 * rest with its start offset, which add computes from the length already in the measure. parse
 * reads the text form "n/dT" followed by comma-separated items, and encode writes the same form
 * back. getDuration sums event lengths, and equals and hashCode combine the time signature with
 * the event list.
 */
package app.theory;

import app.util.ListUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Measure implements Serializable
{
    /**
     * Start offsets stay consistent only when every event enters through add, which sets start
     * from the events before it.
     */
    public final List<Event> notes = new ArrayList<>();
    public final Fraction timeSignature;

    public Measure(Fraction ts)
    {
        timeSignature = ts;
    }

    public static Measure parse(String encoded, NoteLetter startletter, int startOctave,Accidental startAcc)
    {
        if (startletter == null) throw new RuntimeException("NOT IMPLEMENTED");
        int tPos = encoded.indexOf('T');
        String timeSigString = encoded.substring(0, tPos);
        Fraction ts = Fraction.parse(timeSigString);
        Measure measure = new Measure(ts);
        // tPos equals the time signature's length, so +1 skips the 'T'; for "3/4T" the item list
        // is empty.
        String itemList = encoded.substring(timeSigString.length()+1);
        // Splitting an empty string would give one empty item, so the empty case yields no events.
        String items[] = itemList.isEmpty() ? new String[0] : itemList.split(",");
        for (String s: items)
        {
            String codeString = s.substring(0,1);
            String length = s.substring(1);
            Duration duration = Duration.parse(length);
            // Only the code 'r' makes a rest; any other code makes a Pitch from the shared start
            // letter, octave and accidental.
            NoteEvent note = codeString.equals("r") ? new TiedDuration(duration, false) : new Pitch(startletter, startOctave, startAcc, duration, false);
            measure.add(note);
        }
        return measure;
    }

    public void addAll(List<? extends NoteEvent> in)
    {
        for (NoteEvent note : in) add(note);
    }

    public static class Event implements Serializable
    {
        /**
         * Not final, but start is fixed at add time, so replacing item with one of another length
         * leaves later starts unchanged.
         */
        public NoteEvent item;
        public final org.apache.commons.math3.fraction.Fraction start;

        Event(NoteEvent e, org.apache.commons.math3.fraction.Fraction start)
        {
            item = e;
            this.start = start;
        }

        public boolean equals(Object o)
        {
            if (o instanceof Event)
            {
                Event other = (Event) o;
                if (!other.item.equals(item)) return false;
                if (!other.start.equals(start)) return false;
                return true;
            }
            return false;
        }

        org.apache.commons.math3.fraction.Fraction getLength()
        {
            return item.getLength();
        }

        public int hashCode()
        {
            return Integer.valueOf(item.hashCode() % 1000 + start.hashCode() % 10000).hashCode();
        }
    }

    /**
     * An empty measure gives Fraction.ZERO.
     */
    public org.apache.commons.math3.fraction.Fraction getDuration()
    {
        org.apache.commons.math3.fraction.Fraction ret = org.apache.commons.math3.fraction.Fraction.ZERO;
        for(Event note : notes) ret = ret.add(note.getLength());
        return ret;
    }

    public String encode(boolean encodeCodes)
    {
        String ret = timeSignature.format() + "T";
        for (Event e: notes)
        {
            // Any item that is not a Pitch is written as a rest.
            String code = e.item instanceof Pitch? "n" : "r";
            if (encodeCodes) code += e.item.getDuration().getCode();
            else throw new RuntimeException("NOT IMPLEMENTED");
            ret += code + ",";
        }
        // Removes the last character, the separator after the final item, if there is one.
        if (!notes.isEmpty()) ret = ret.substring(0, ret.length() -1);
        return ret;
    }

    public boolean equals(Object o)
    {
        if (o instanceof Measure)
        {
            Measure other =(Measure) o;
            if (!timeSignature.equals(other.timeSignature)) return false;
            return ListUtil.listsEqual(notes, other.notes);
        }
        return false;
    }

    public int hashCode()
    {
        int sum = 0;
        for (Object o : notes) sum+= (o.hashCode() % 1000);
        return Integer.valueOf(sum + (timeSignature.hashCode() % 10000)).hashCode();
    }

    public void add(NoteEvent note)
    {
        // getDuration runs before the append, so start is the sum of earlier lengths: after
        // lengths 1/4 and 1/4 the next event starts at 1/2.
        notes.add(new Event(note, getDuration()));
    }
}
