/*
 * Checks chord construction and round-tripping, scale notes and step sizes, how notation elements
 * order chord notes and draw flags, and which accidentals a key signature uses. The Robolectric
 * runner is needed because scale names and NotationStyle take an Android Context.
 */
package app.theory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.calrilia.notationlib.NotationGlyphs;
import com.calrilia.notationlib.NotationStyle;
import com.calrilia.notationlib.NoteColumn;

import app.exercise2.ExerciseListFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.notation.element.ChordElement;
import app.notation.element.NoteElement;

@RunWith(RobolectricTestRunner.class)
public class ChordScaleRulesTest {

    @Test
    public void chordSpellingAndInversion() {
        // The chord lists only the intervals above the root; getNotes adds the root itself, so C4
        // gives C4, E4 and G4.
        Chord major = new Chord(Interval.MAJOR_THIRD, Interval.PERFECT_FIFTH);
        assertEquals(Arrays.asList(Pitch.C4, Pitch.E4, Pitch.G4), major.getNotes(Pitch.C4));
        assertArrayEquals(new String[]{"1", "3", "5"}, major.getSpelling());
        Chord seventh = new Chord(Interval.MAJOR_THIRD, Interval.PERFECT_FIFTH, Interval.MINOR_SEVENTH);
        // Index 3 is the fourth note, the minor seventh above C4, which is B flat in octave 4:
        // BFlat1 moved up three octaves.
        assertEquals(Pitch.BFlat1.shiftOctave(3), seventh.getNotes(Pitch.C4).get(3));
        // Serialising and parsing back gives an equal chord.
        assertEquals(major, Chord.parse(major.serialize()));
        // An editor's empty list of custom chords reads back empty.
        assertEquals(Collections.emptyList(), ExerciseListFormatter.parseChordList(ExerciseListFormatter.joinChordList(Collections.emptyList()), "I"));
    }

    @Test
    public void scaleNotesAndSteps() {
        // Ascending D major gives eight notes and ends on the octave, D5; C sharp 5 is built from
        // CSharp4 moved up one octave.
        assertEquals(Arrays.asList(Pitch.D4, Pitch.E4, Pitch.FSharp4, Pitch.G4, Pitch.A4, Pitch.B4, Pitch.CSharp4.shiftOctave(1), Pitch.D4.shiftOctave(1)),
                Scales.major.getNotes(Pitch.D4, true));
        // Semitone steps of ascending major: 2+2+1+2+2+2+1 = 12, one octave.
        assertEquals(Arrays.asList(2, 2, 1, 2, 2, 2, 1), Scales.major.getStepSizes(true));
        // Harmonic minor has the step of 3 between its sixth and seventh notes; the steps still
        // add up to 12.
        assertEquals(Arrays.asList(2, 1, 2, 2, 1, 3, 1), Scales.harmonicMinor.getStepSizes(true));
        Scale unlisted = new Scale(new Interval[]{Interval.MAJOR_THIRD, Interval.PERFECT_FIFTH});
        Context context = RuntimeEnvironment.getApplication();
        // A third and a fifth match no named scale, so both the short name and the display name
        // fall back to the same text.
        assertEquals("unknown scale", unlisted.getShortName(context));
        assertEquals("unknown scale", unlisted.getDisplayName(context));
    }

    /** A one-colour chord is still ordered bottom up; a downward stem gets its flag drawn. */
    @Test
    public void chordOrderAndDownwardFlag() {
        ChordElement chord = new ChordElement(Arrays.asList(Pitch.G4, Pitch.C4), Arrays.asList(3f, 0f),
                Arrays.asList(app.notation.Accidental.NONE, app.notation.Accidental.NONE), new Integer[]{Color.RED});
        // The notes are passed top note first, G4 before C4, with one colour for both, and the
        // element stores them bottom up.
        assertEquals(Pitch.C4, chord.notes.get(0).noteData);

        Context context = RuntimeEnvironment.getApplication();
        NotationStyle style = new NotationStyle(context);
        style.setStaffSpace(40);
        NoteColumn column = new NoteColumn(false);
        column.position = new PointF(0, 100);
        NoteElement eighth = new NoteElement(new Pitch(NoteLetter.C, 5, null, Duration.EIGHTH, false), 4.5f, app.notation.Accidental.NONE);
        eighth.layout(column, style, 10);
        eighth.layoutStem(style, false, 30, true);
        List<String> drawn = new ArrayList<>();
        // The Canvas subclass records every string passed to drawText, so the test checks for the
        // glyph's codepoint instead of pixels.
        eighth.draw(context, style, new Canvas(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        assertTrue(drawn.contains(style.glyphs.getCodepoint(NotationGlyphs.GlyphType.FLAG_DOWN1)));
    }

    @Test
    public void keySignatureAccidentals() {
        KeySignature d = new KeySignature(Scales.major, Pitch.D4);
        assertEquals(Accidental.SHARP, d.accidental);
        // D major has two sharps, so index is 2 with SHARP.
        assertEquals(2, d.index);
        KeySignature eFlat = new KeySignature(Scales.major, Pitch.EFlat1);
        assertEquals(Accidental.FLAT, eFlat.accidental);
        // E flat major has three flats; getTonic returns the pitch the signature was built with.
        assertEquals(3, eFlat.index);
        assertEquals(Pitch.EFlat1, eFlat.getTonic());
    }
}
