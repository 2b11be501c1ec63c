/*
 * Keeps the clef and key signature of each column beside the NotationRow it fills, so note
 * placement and accidental choice can use them. init allocates the row and both arrays. addClef
 * and setKeySignature must fill column 0 before notes are added, because getStaffOffset reads
 * clefs[0] and accidental reads keySignatures[0]. Staff positions come from a letter index, octave
 * times 7 plus the letter ordinal, measured against the clef's offset note and halved into lines.
 */
package app.notation;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.notation.element.ChordElement;
import app.notation.element.ClefElement;
import app.notation.element.NotationElement;
import app.notation.element.NoteElement;
import app.notation.element.SymbolElement;
import app.notation.element.TextElement;
import app.notation.element.TimeSignatureElement;
import app.theory.Clef;
import app.theory.Fraction;
import app.theory.KeySignature;
import app.theory.Measure;
import app.theory.NoteLetter;
import app.theory.Pitch;
import app.theory.TiedDuration;
import com.calrilia.notationlib.NotationGlyphs;
import com.calrilia.notationlib.NotationRow;
import com.calrilia.notationlib.NotationStyle;

/**
 * Builds a NotationRow from theory objects. init must run first. Notes always go to column 0 and
 * are placed for the clef and key signature given to that column.
 */
public class NotationBuilder {

    /**
     * A key with index n sharpens the first n letters: index 2 gives F and C.
     */
    private static final NoteLetter[] SHARP_ORDER = {NoteLetter.F, NoteLetter.C, NoteLetter.G,
            NoteLetter.D, NoteLetter.A, NoteLetter.E, NoteLetter.B};
    /**
     * A key with index 3 flattens B, E and A.
     */
    private static final NoteLetter[] FLAT_ORDER = {NoteLetter.B, NoteLetter.E, NoteLetter.A,
            NoteLetter.D, NoteLetter.G, NoteLetter.C, NoteLetter.F};

    public NotationRow row;
    private Clef[] clefs;
    private KeySignature[] keySignatures;

    public void init(Context context, int columns) {
        row = new NotationRow(new NotationStyle(context), columns);
        clefs = new Clef[columns];
        keySignatures = new KeySignature[columns];
    }

    public void addClef(Clef clef, int column) {
        clefs[column] = clef;
        row.addElementAt(new ClefElement(clef), column);
    }

    /**
     * Draws the key's sharps or flats in their usual order. Sharps start from the A that lies on
     * staff steps 0..6 above the bottom line (A4 in treble) and flats from the F two steps below
     * it; when the sharps would rise more than a step above the staff, as in the tenor clef, they
     * use the flats' range.
     */
    public void setKeySignature(KeySignature key, int column, Clef clef) {
        keySignatures[column] = key;
        boolean sharp = key.accidental == app.theory.Accidental.SHARP;
        // Four steps below the middle-line note is the bottom line; in treble, B4 gives E4.
        int bottom = index(clef.getOffsetNote()) - 4;
        // Steps from the bottom line up to the first A: in treble, E4 to A4 is 3.
        int stepA = Math.floorMod(NoteLetter.A.ordinal() - bottom, 7);
        // Step 8 is the top line, so a top of 9 allows one step above it. In treble, 3 + 6 = 9
        // keeps the sharps starting at 3.
        int low = sharp && stepA + 6 <= 9 ? stepA : stepA - 2;
        String text = row.config.glyphs.getCodepoint(sharp ? NotationGlyphs.GlyphType.ACCIDENTAL_SHARP : NotationGlyphs.GlyphType.ACCIDENTAL_FLAT);
        for (int i = 0; i < key.index; i++) {
            NoteLetter letter = (sharp ? SHARP_ORDER : FLAT_ORDER)[i];
            // Each letter lands on its one step within the window low to low + 6; treble F with
            // low 3 gives 8, the top line.
            int step = low + Math.floorMod(letter.ordinal() - bottom - low, 7);
            // Lines run 1 at the bottom to 5 at the top, so step 8 is drawn at 1 + 8 / 2 = 5.
            row.addElementAt(new TextElement(1 + step / 2f, text), column);
        }
    }

    public void addTimeSignature(Fraction timeSignature, int column) {
        row.addElementAt(new TimeSignatureElement(timeSignature), column);
    }

    public NoteElement addNote(Pitch pitch, Integer color) {
        return addNote(pitch, color, false, true);
    }

    /**
     * forceAccidental draws the accidental even when the key already gives it, a natural for a
     * plain note; useKeySignature leaves out the accidentals of the column's key signature.
     */
    public NoteElement addNote(Pitch pitch, Integer color, boolean forceAccidental, boolean useKeySignature) {
        NoteElement note = new NoteElement(pitch, 3 + getStaffOffset(pitch, 0), accidental(pitch, forceAccidental, useKeySignature));
        note.setColorOverride(color);
        row.addElement(note);
        return note;
    }

    /**
     * Adds the pitches as one chord in one colour, null for the default colour.
     */
    public void addNotes(List<Pitch> pitches, Integer color) {
        List<Float> positions = new ArrayList<>();
        List<Accidental> accidentals = new ArrayList<>();
        for (Pitch pitch : pitches) {
            positions.add(3 + getStaffOffset(pitch, 0));
            accidentals.add(accidental(pitch, false, true));
        }
        row.addElement(new ChordElement(pitches, positions, accidentals, color == null ? null : new Integer[]{color}));
    }

    /**
     * A note becomes a NoteElement, a rest a SymbolElement of the same duration.
     */
    public NotationElement addEvent(Measure.Event event, boolean forceAccidental, boolean useKeySignature) {
        if (event.item instanceof Pitch && !((Pitch) event.item).rest) {
            return addNote((Pitch) event.item, null, forceAccidental, useKeySignature);
        }
        // Rests and any item that is not a Pitch become a symbol sized by the item's duration.
        SymbolElement rest = new SymbolElement(new TiedDuration(event.item.getDuration(), false));
        row.addElement(rest);
        return rest;
    }

    /**
     * Staff lines from the middle line of the column's clef, half a line per letter: in treble
     * clef B4 gives 0, D5 1 and B5 3.5.
     */
    public float getStaffOffset(Pitch pitch, int column) {
        // In treble, D5 is two letter steps above B4, so the result is 2 / 2 = 1.
        return (index(pitch) - index(clefs[column].getOffsetNote())) / 2f;
    }

    private static int index(Pitch pitch) {
        return pitch.octave * 7 + pitch.letter.ordinal();
    }

    /**
     * A null theory accidental counts as natural.
     */
    private Accidental accidental(Pitch pitch, boolean forceAccidental, boolean useKeySignature) {
        // NATURAL is folded into null, so a natural and a missing accidental compare equal.
        app.theory.Accidental acc = pitch.accidental == app.theory.Accidental.NATURAL ? null : pitch.accidental;
        KeySignature key = useKeySignature ? keySignatures[0] : null;
        app.theory.Accidental inKey = null;
        if (key != null) {
            boolean sharp = key.accidental == app.theory.Accidental.SHARP;
            for (int i = 0; i < key.index; i++) {
                if ((sharp ? SHARP_ORDER : FLAT_ORDER)[i] == pitch.letter) {
                    // Matches when the letter is among the first key.index letters of the order;
                    // for example, F in a one-sharp key gives SHARP.
                    inKey = sharp ? app.theory.Accidental.SHARP : app.theory.Accidental.FLAT;
                }
            }
        }
        // With two sharps, F sharp draws NONE, plain F draws NATURAL, and B flat draws FLAT.
        if (acc == inKey && !forceAccidental) return Accidental.NONE;
        // Conversion is by constant name, so every app.theory.Accidental name reaching here must
        // exist in this enum, or valueOf throws.
        return acc == null ? Accidental.NATURAL : Accidental.valueOf(acc.name());
    }
}
