/*
 * Identifies a key signature by mode, by whether it uses sharps or flats, and by a position in one
 * of four tonic lists. The lists are in circle-of-fifths order, so the position equals the number
 * of sharps or flats. One constructor takes those three fields directly. The other derives them
 * from a Scale and a tonic Pitch by searching the sharp list first and then the flat list.
 * getTonic reverses that lookup, and equals, hashCode and isSameKey compare the stored fields.
 */
package app.theory;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class KeySignature implements Serializable
{
    public final boolean major;
    public final Accidental accidental; // # or b ; selects the sharp or flat list that index looks through
    /**
     * Position in the selected list, from 0 to 7; 0 is C major or A minor in either list.
     */
    public final int index;

    /**
     * Entries are octave-1, whole-note, non-rest pitches, and the Scale constructor must build its
     * search pitch the same way because Pitch.equals compares all of these fields.
     */
    private final static List<Pitch> sharpMajorKeys = Arrays.asList(
            Pitch.C1,
            Pitch.G1,
            Pitch.D1,
            Pitch.A1,
            Pitch.E1,
            Pitch.B1,
            Pitch.FSharp1,
            Pitch.CSharp1
    );

    private final static List<Pitch> flatMajorKeys = Arrays.asList(
            Pitch.C1,
            Pitch.F1,
            Pitch.BFlat1,
            Pitch.EFlat1,
            Pitch.AFlat1,
            Pitch.DFlat1,
            Pitch.GFlat1,
            Pitch.CFlat1
    );

    /**
     * Each minor list holds the relative minors of the major list at the same index: sharp index 1
     * is G major and E minor.
     */
    private final static List<Pitch> sharpMinorKeys = Arrays.asList(
            Pitch.A1,
            Pitch.E1,
            Pitch.B1,
            Pitch.FSharp1,
            Pitch.CSharp1,
            Pitch.GSharp1,
            Pitch.DSharp1,
            Pitch.ASharp1
    );

    private final static List<Pitch> flatMinorKeys = Arrays.asList(
            Pitch.A1,
            Pitch.D1,
            Pitch.G1,
            Pitch.C1,
            Pitch.F1,
            Pitch.BFlat1,
            Pitch.EFlat1,
            Pitch.AFlat1
    );

    /**
     * No range check is made here; an index outside 0 to 7 fails only later, when getTonic calls
     * List.get.
     */
    public KeySignature(boolean major, Accidental acc, int index)
    {
        this.major = major;
        this.accidental = acc;
        this.index = index;
    }

    public Pitch getTonic()
    {
        // Mode picks the major or minor pair, then any accidental other than SHARP picks the flat
        // list.
        List<Pitch> list = major ? (accidental == Accidental.SHARP ? sharpMajorKeys : flatMajorKeys) : (accidental == Accidental.SHARP ? sharpMinorKeys : flatMinorKeys);
        return list.get(index);
    }

    public boolean equals(Object o)
    {
        if (o instanceof KeySignature)
        {
            KeySignature ks = (KeySignature)o;
            if (this.major != ks.major) { return false; }
            if (this.accidental != ks.accidental) { return false; }
            if (this.index != ks.index) { return false; }
            return true;
        }

        return false;
    }

    /**
     * Mode adds 100 or 200, accidental adds 1000 or 2000, and index adds itself: G major with
     * SHARP and index 1 gives 1101.
     */
    public int hashCode()
    {
        int i = 0;
        i += (major ? 100 : 200);
        i += 0;
        i += (accidental == Accidental.SHARP ? 1000 : 2000);
        i += index;
        return Integer.valueOf(i).hashCode();
    }

    public KeySignature(Scale scale, Pitch pitch)
    {
        major = scale.isMajor();

        // clean up the pitch so the octave matches, and rest is false
        pitch = new Pitch(pitch.letter, 1, pitch.accidental == Accidental.NATURAL ? null : pitch.accidental);

        // The sharp list is searched first, so C major and A minor, which sit at index 0 of both
        // lists, always come out as SHARP with index 0. A tonic in neither list, such as D sharp
        // major, throws.
        if (major)
        {
            int indexInSharpList = sharpMajorKeys.indexOf(pitch);
            if (indexInSharpList >= 0)
            {
                accidental = Accidental.SHARP;
                index = indexInSharpList;
            }
            else
            {
                int indexInFlatList = flatMajorKeys.indexOf(pitch);
                if (indexInFlatList < 0) { throw new RuntimeException("keySig ctor " + pitch.toString()); }
                accidental = Accidental.FLAT;
                index = indexInFlatList;
            }
        }
        else
        {
            int indexInSharpList = sharpMinorKeys.indexOf(pitch);
            if (indexInSharpList >= 0)
            {
                accidental = Accidental.SHARP;
                index = indexInSharpList;
            }
            else
            {
                int indexInFlatList = flatMinorKeys.indexOf(pitch);
                if (indexInFlatList < 0) { throw new RuntimeException("keySig ctor " + pitch.toString()); }
                accidental = Accidental.FLAT;
                index = indexInFlatList;
            }
        }
    }

    /**
     * Relative keys share a signature here: E minor and G major both become SHARP with index 1 and
     * compare equal. A FLAT/0 signature does not match the SHARP/0 that the Scale constructor
     * gives for C.
     */
    public static boolean isSameKey(KeySignature k1, KeySignature k2) // ignores the major/minor
    {
        return k1.accidental == k2.accidental && k1.index == k2.index;
    }

}
