/*
 * Helpers shared by the chord exercises: joining chord quality names and detecting extended
 * chords.
 */
package exercise;

import android.content.Context;

import app.theory.Chord;

import java.util.List;

public class ChordListUtils {
    /**
     * Needs at least one chord, because on an empty list the substring call throws
     * StringIndexOutOfBoundsException.
     */
    public static String joinChordNames(Context c, List<Chord> chords) {
        String s = "";
        for (Chord ci : chords)
            s += ci.getQuality(c) + ", ";
        s = s.substring(0, s.length()-2);
        return s;
    }

    public static boolean hasAltChords(List<Chord> chords) {
        for (Chord ci : chords)
            if (ci.hasExtensions())
                return true;
        return false;
    }
}
