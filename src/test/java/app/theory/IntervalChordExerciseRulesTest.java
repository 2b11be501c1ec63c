/*
 * Checks the interval arithmetic, chord voicings and diatonic chord labels that the interval and
 * chord exercises rest on. between measures two pitches the way the number exercise does, taking
 * the number from letter steps and the quality from the semitone difference. Each case then checks
 * both the short name and that applying the interval to the lower pitch gives back the upper one.
 */
package app.theory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import app.theory.Interval.Direction;
import app.theory.Interval.IntervalNumber;
import app.theory.Interval.IntervalQuality;
import question.ChordCandidate;

/** The rules the interval and chord exercises rest on. */
public class IntervalChordExerciseRulesTest {

    private static Pitch p(String spelling) {
        return Pitch.parse(spelling);
    }

    /** Number from the letters, quality from the semitones, as the number exercise measures it. */
    private static Interval between(Pitch a, Pitch b) {
        // Letter steps across octaves. For C4 to E5: 2 + 35 - 0 - 28 = 9, the tenth, because index
        // 0 is the unison. A negative count throws ArrayIndexOutOfBoundsException, so b must not
        // be lower by letter.
        int letters = b.letter.ordinal() + 7 * b.octave - a.letter.ordinal() - 7 * a.octave;
        // The semitone difference sets the quality for that number: C4 to E5 is 16 semitones, a
        // major tenth.
        return Interval.fromSemitones(IntervalNumber.values()[letters], b.getSemitones() - a.getSemitones(), Direction.ASCENDING);
    }

    @Test
    public void qualityAndNumberBetweenTwoPitches() {
        String[][] cases = { // lower, upper, interval
                {"C4", "E5", "M10"}, {"D4", "G5", "P11"}, {"E4", "C6", "m13"}, {"C4", "F##4", "E4"},
                {"C#4", "Gb4", "e5"}, {"C#4", "Ebb4", "e3"}, {"Bb3", "A#4", "A7"}, {"F#4", "F4", "d1"}};
        for (String[] c : cases) {
            Interval i = between(p(c[0]), p(c[1]));
            assertEquals(c[0] + "-" + c[1], c[2], i.getShortName(false));
            assertEquals(p(c[1]), i.applyTo(p(c[0])));
        }
        // Descending intervals count down from C4: a minor sixth gives E3 and a major tenth gives
        // Ab2.
        assertEquals(p("E3"), new Interval(IntervalNumber.SIXTH, IntervalQuality.MINOR, Direction.DESCENDING).applyTo(p("C4")));
        assertEquals(p("Ab2"), new Interval(IntervalNumber.TENTH, IntervalQuality.MAJOR, Direction.DESCENDING).applyTo(p("C4")));
        // an octave is not compound: the premium gate starts at the ninth
        assertFalse(IntervalUtils.containsCompound(Arrays.asList(Interval.PERFECT_OCTAVE, Interval.MAJOR_SEVENTH)));
        assertTrue(IntervalUtils.containsCompound(Arrays.asList(Interval.MINOR_NINTH)));
        // Moving the third by one step gives the tenth, the same third one octave wider.
        assertEquals(Interval.ASCENDING_MAJOR_TENTH, Interval.ASCENDING_MAJOR_THIRD.moveSteps(1));
    }

    @Test
    public void chordSpellingVoicingAndInversions() {
        Interval[] triad = {Interval.MAJOR_THIRD, Interval.PERFECT_FIFTH};
        // Inversion 1 moves the root up an octave, giving E4 G4 C5; inversion 2 also moves the
        // third up, giving G4 C5 E5.
        assertEquals(Arrays.asList(p("E4"), p("G4"), p("C5")), new Chord(triad, Chord.Voicing.CLOSE, 1, false).getNotes(p("C4")));
        assertEquals(Arrays.asList(p("G4"), p("C5"), p("E5")), new Chord(triad, Chord.Voicing.CLOSE, 2, false).getNotes(p("C4")));
        // Open voicing raises the third by an octave: C4 G4 E5.
        assertEquals(Arrays.asList(p("C4"), p("G4"), p("E5")), new Chord(triad, Chord.Voicing.OPEN, 0, false).getNotes(p("C4")));
        Interval[] maj7 = {Interval.MAJOR_THIRD, Interval.PERFECT_FIFTH, Interval.MAJOR_SEVENTH};
        // In third inversion the seventh, B4, is lowest and the other notes stack above it.
        assertEquals(Arrays.asList(p("B4"), p("C5"), p("E5"), p("G5")), new Chord(maj7, Chord.Voicing.CLOSE, 3, false).getNotes(p("C4")));
        Chord maj9 = new Chord(Interval.MAJOR_THIRD, Interval.PERFECT_FIFTH, Interval.MAJOR_SEVENTH, Interval.MAJOR_NINTH);
        assertEquals(Arrays.asList(p("Eb4"), p("G4"), p("Bb4"), p("D5"), p("F5")), maj9.getNotes(p("Eb4")));
        assertTrue(maj9.hasExtensions());
        assertEquals("maj9", maj9.getQuality(null));
        Chord dim7 = new Chord(Interval.MINOR_THIRD, Interval.DIMINISHED_FIFTH, Interval.DIMINISHED_SEVENTH);
        // The diminished seventh is spelled bb7; on C#4 it is written Bb4 rather than A#4, because
        // the spelling follows the letters.
        assertArrayEquals(new String[]{"1", "b3", "b5", "bb7"}, dim7.getSpelling());
        assertEquals(Arrays.asList(p("C#4"), p("E4"), p("G4"), p("Bb4")), dim7.getNotes(p("C#4")));
        Chord open = new Chord(triad, Chord.Voicing.OPEN, 2, false);
        // The round trip keeps the voicing and the inversion, not just the intervals.
        assertEquals(open, Chord.parse(open.serialize()));
    }

    @Test
    public void diatonicChordsOfMajorAndMinorScales() {
        // Index 5 of the major modes is used as natural minor; the labels and notes below depend
        // on that choice.
        Scale naturalMinor = Scales.majorModes.get(5);
        List<String> major = new ArrayList<>(), minor = new ArrayList<>();
        for (int d = 1; d <= 7; d++) {
            // Degrees 1 to 7 with the fourth argument 0 and no seventh give root-position triads.
            major.add(new ChordCandidate(Scales.major, p("C4"), d, 0, false).getLabel(false));
            minor.add(new ChordCandidate(naturalMinor, p("A3"), d, 0, false).getLabel(false));
        }
        assertEquals(Arrays.asList("I", "ii", "iii", "IV", "V", "vi", "viio"), major);
        // Lower case marks minor and "o" marks diminished; the minor key's III, VI and VII carry a
        // flat.
        assertEquals(Arrays.asList("i", "iio", "bIII", "iv", "v", "bVI", "bVII"), minor);
        assertEquals(Arrays.asList(p("B4"), p("D5"), p("F5")), new ChordCandidate(Scales.major, p("C4"), 7, 0, false).getNotes());
        // On degree 2, a fourth argument of 1 gives first inversion: D F A becomes F4 A4 D5.
        assertEquals(Arrays.asList(p("F4"), p("A4"), p("D5")), new ChordCandidate(Scales.major, p("C4"), 2, 1, false).getNotes());
        assertEquals(Arrays.asList(p("C4"), p("E4"), p("G4")), new ChordCandidate(naturalMinor, p("A3"), 3, 0, false).getNotes());
        // The last argument adds a seventh: harmonic minor's V becomes V7 on E, with G# taken from
        // the raised seventh degree.
        ChordCandidate dominant = new ChordCandidate(Scales.harmonicMinor, p("A3"), 5, 0, true);
        assertEquals("V7", dominant.getLabel(false));
        assertEquals(Arrays.asList(p("E4"), p("G#4"), p("B4"), p("D5")), dominant.getNotes());
        assertEquals(Arrays.asList(p("G#4"), p("B4"), p("D5"), p("F5")), new ChordCandidate(Scales.harmonicMinor, p("A3"), 7, 0, true).getNotes());
        // ordinalSuffix(3) gives the complete phrase "3rd degree", not only the suffix.
        assertEquals("3rd degree", exercise.DiatonicChordInputExercise.ordinalSuffix(3));
    }
}
