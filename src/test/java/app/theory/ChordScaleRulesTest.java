package app.theory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.exercise2.ExerciseListFormatter;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ChordScaleRulesTest {

    @Test
    public void chordSpellingAndInversion() {
        Chord major = new Chord(Interval.MAJOR_THIRD, Interval.PERFECT_FIFTH);
        assertEquals(Arrays.asList(Pitch.C4, Pitch.E4, Pitch.G4), major.getNotes(Pitch.C4));
        assertArrayEquals(new String[]{"1", "3", "5"}, major.getSpelling());
        Chord seventh = new Chord(Interval.MAJOR_THIRD, Interval.PERFECT_FIFTH, Interval.MINOR_SEVENTH);
        assertEquals(Pitch.BFlat1.shiftOctave(3), seventh.getNotes(Pitch.C4).get(3));
        assertEquals(major, Chord.parse(major.serialize()));
        // An editor's empty list of custom chords reads back empty.
        assertEquals(Collections.emptyList(), ExerciseListFormatter.parseChordList(ExerciseListFormatter.joinDegreeStrings(Collections.emptyList()), "I"));
    }

    @Test
    public void scaleNotesAndSteps() {
        assertEquals(Arrays.asList(Pitch.D4, Pitch.E4, Pitch.FSharp4, Pitch.G4, Pitch.A4, Pitch.B4, Pitch.CSharp4.shiftOctave(1), Pitch.D4.shiftOctave(1)),
                Scales.major.getNotes(Pitch.D4, true));
        assertEquals(Arrays.asList(2, 2, 1, 2, 2, 2, 1), Scales.major.getStepSizes(true));
        assertEquals(Arrays.asList(2, 1, 2, 2, 1, 3, 1), Scales.harmonicMinor.getStepSizes(true));
    }

    @Test
    public void keySignatureAccidentals() {
        KeySignature d = new KeySignature(Scales.major, Pitch.D4);
        assertEquals(Accidental.SHARP, d.accidental);
        assertEquals(2, d.index);
        KeySignature eFlat = new KeySignature(Scales.major, Pitch.EFlat1);
        assertEquals(Accidental.FLAT, eFlat.accidental);
        assertEquals(3, eFlat.index);
        assertEquals(Pitch.EFlat1, eFlat.getTonic());
    }
}
