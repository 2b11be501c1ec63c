/*
 * Static helpers that turn lists of durations, chords and scales into display or stored strings,
 * and parse a joined chord string back into chords.
 */
package app.exercise2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.theory.Chord;
import app.theory.Duration;
import app.theory.Scale;

public class ExerciseListFormatter {

    public static String joinDisplayNames(Context ctx, List<Duration> durations) {
        if (durations.size() == 0)
            return "<none>";
        String result = "";
        for (Duration o : durations) {
            result += o.getDisplayName(ctx) + ", ";
        }
        return result.substring(0, result.length() - 2);
    }

    public static String joinChordList(List<Chord> chords) {
        String result = "";
        for (Chord chord : chords) {
            // Chords are joined with "I" between them, and the final "I" is cut below.
            result += chord.serialize() + "I";
        }
        if (result.length() == 0) {
            return result;
        } else {
            return result.substring(0, result.length() - 1);
        }
    }

    /**
     * The delimiter is a regular expression, as String.split takes one, and trailing empty pieces
     * are dropped. An empty string gives an empty list.
     */
    public static List<Chord> parseChordList(String joinedChords, String delimiter) {
        List<Chord> result = new ArrayList<>();
        if (joinedChords.length() == 0)
            return result;
        String[] splitted = joinedChords.split(delimiter);
        for(String str : splitted) {
            result.add(Chord.parse(str));
        }
        return result;
    }

    /**
     * Same joining as for durations, but with each scale's short name.
     */
    public static String joinNamedItems(Context ctx, List<Scale> scales) {
        if (scales.size() == 0)
            return "<none>";
        String result = "";
        for (Scale o : scales) {
            result += o.getShortName(ctx) + ", ";
        }
        return result.substring(0, result.length() - 2);
    }
}
