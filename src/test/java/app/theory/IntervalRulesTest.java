/*
 * Checks transposing pitches by intervals in both directions, semitone counts, parsing and
 * spelling of pitches, and letter names under different naming systems.
 */
package app.theory;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IntervalRulesTest {

    @Test
    public void intervalBetweenTwoPitchesAndTransposition() {
        assertEquals(Pitch.E4, Interval.MAJOR_THIRD.applyTo(Pitch.C4));
        // A minor third above C4 is E flat 4, built as EFlat1 moved up three octaves.
        assertEquals(Pitch.EFlat1.shiftOctave(3), Interval.MINOR_THIRD.applyTo(Pitch.C4));
        assertEquals(new Pitch(NoteLetter.F, 4, Accidental.SHARP), Interval.AUGMENTED_FOURTH.applyTo(Pitch.C4));
        Interval down = new Interval(Interval.IntervalNumber.FIFTH, Interval.IntervalQuality.PERFECT, Interval.Direction.DESCENDING);
        // A perfect fifth down from C4 gives F3.
        assertEquals(Pitch.F3, down.applyTo(Pitch.C4));
        assertEquals(4, Interval.MAJOR_THIRD.getSemitones());
        // Given THIRD and 4 semitones, fromSemitones chooses the major quality.
        assertEquals(new Interval(Interval.IntervalNumber.THIRD, Interval.IntervalQuality.MAJOR, Interval.Direction.ASCENDING),
                Interval.fromSemitones(Interval.IntervalNumber.THIRD, 4, Interval.Direction.ASCENDING));
    }

    @Test
    public void pitchSemitonesSpellingAndLetters() {
        assertEquals(60, Pitch.C4.getSemitones());
        assertEquals(Pitch.CSharp4, Pitch.fromSharpSemitone(61));
        // Semitone 1 with a flat preference gives the letter D, not C.
        assertEquals(NoteLetter.D, NoteLetter.fromSemitones(1, Accidental.FLAT));
        assertEquals(Pitch.BFlat1, Pitch.parse("Bb1"));
        assertEquals("C#4", Pitch.CSharp4.getSpelling());
        // Moving one letter up from B0 crosses into the next octave at C, giving C1 once the
        // accidental is removed.
        assertEquals(Pitch.C1, Pitch.B0.transposeByLetters(1).withAccidental(null));
        assertEquals("H", Pitch.B4.getLetterName(NoteNaming.CDEFGAH));
        // Under CDEFGAH naming, B natural is called H and B flat is called B.
        assertEquals("B", Pitch.BFlat1.getLetterName(NoteNaming.CDEFGAH));
        assertEquals("Sol\u266f", new Pitch(NoteLetter.G, 4, Accidental.SHARP).getNameWithAccidental(NoteNaming.DoReMiFaSoLaSi));
    }
}
