/*
 * Lays out and draws a chord as a stack of NoteElement heads that share one x position. The
 * constructor builds one note per staff position, applies colors and sorts the notes from lowest
 * to highest staff position. layout must run before draw: it places each note, shifts heads that
 * sit a second apart, and sets each note's accidentalOffset so accidentals stack into columns.
 * draw then delegates to each note in that order.
 */
package app.notation.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.notation.Accidental;
import app.theory.Duration;
import app.theory.Pitch;
import com.calrilia.notationlib.NoteColumn;
import com.calrilia.notationlib.NotationGlyphs;
import com.calrilia.notationlib.NotationStyle;

/**
 * The constructor reads the pitch and accidental lists by the index of staffPositions, so both
 * need at least staffPositions.size() entries.
 */
public class ChordElement extends TimedElement {

    public final List<NoteElement> notes;

    public ChordElement(List<Pitch> notes, List<Float> staffPositions, List<Accidental> accidentals, Integer[] colors) {

        this.notes = new ArrayList<>();
        for (int i=0; i<staffPositions.size(); i++) {
            this.notes.add(new NoteElement(
                    notes.get(i),
                    staffPositions.get(i),
                    accidentals.get(i)));
        }
        // One color tints the whole chord through setColorOverride. Otherwise each note gets the
        // color at its index, so the array needs one entry per note. Colors are assigned before
        // sorting, so each color stays with its note.
        if (colors != null) {
            if (colors.length == 1) {
                setColorOverride(colors[0]);
            } else {
                for (int i=0; i<this.notes.size(); i++) {
                    this.notes.get(i).setColorOverride(colors[i]);
                }
            }
        }
        // Sorting ascending by staff position is required by layout: it compares neighbours to
        // find seconds, and it walks downward from the top note when stacking accidentals.
        Collections.sort(this.notes, new Comparator<NoteElement>() {
            public int compare(NoteElement e1, NoteElement e2) {
                return e1.staffPosition == e2.staffPosition ? 0 : (e1.staffPosition > e2.staffPosition) ? 1 : -1;
            }
        });
    }

    /**
     * Returns true when staffPosition is less than 2.5 staff positions from any position already
     * in the column. For example, 2.0 is near 4.0, but 1.5 is not.
     */
    private boolean isNearAny(List<Float> notesInColumn, float staffPosition) {
        for (float anotherNote : notesInColumn) {
            if (Math.abs(staffPosition-anotherNote) < 2.5f) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void layout(NoteColumn column, NotationStyle style, float x) {
        if (notes.size() == 0) {
            // Empty chord: zero-size bounds on the middle line
            float y = column.getLineY(style, 3.0f);
            bounds = new RectF(x, y, x, y);
            return;
        }

        float headWidth = style.getGlyphBounds(NotationGlyphs.GlyphType.NOTE_HEAD_WHOLE).width();
        // A shifted head sits three quarters of a head width to the right; a 12-pixel head moves
        // by 9 pixels.
        float secondNoteX = x + headWidth * 3.0f / 4.0f;
        float accidentalWidth = style.getGlyphBounds(NotationGlyphs.GlyphType.ACCIDENTAL_SHARP).width();
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = Float.MIN_VALUE, maxY = Float.MIN_VALUE;
        boolean wasSecondNote = false;
        // Heads are shifted in alternation. For positions 1.0, 1.5 and 2.0, the head at 1.5 is
        // shifted because it is 0.5 above the previous note. The head at 2.0 stays in place
        // because wasSecondNote is set and resets the flag.
        for (int i = 0; i < notes.size(); i++) {
            NoteElement note = notes.get(i);
            float xToUse = x;
            // A note a second above the previous one is shifted to the right
            if (i > 0 && !wasSecondNote) {
                NoteElement last = notes.get(i-1);
                if (note.staffPosition - last.staffPosition <= 0.5) {
                    xToUse = secondNoteX;
                    wasSecondNote = true;
                } else {
                    wasSecondNote = false;
                }
            } else {
                wasSecondNote = false;
            }
            // Each note is laid out before its accidentalOffset is assigned below; draw reads the
            // offset at draw time, so the value set later in this method is the one used for
            // drawing.
            note.layout(column, style, xToUse);
            float top = note.bounds.top;
            float bottom = note.bounds.bottom;
            float left = note.bounds.left;
            float right = note.bounds.right;

            if (left < minX)
                minX = left;
            if (top < minY)
                minY = top;
            if (right > maxX)
                maxX = right;
            if (bottom > maxY)
                maxY = bottom;
        }

        List<Float> notesInColumn = new ArrayList<Float>();
        List<Float> notesInSecondColumn = new ArrayList<Float>();

        // Accidentals of nearby notes are stacked into up to three columns
        for (int i = notes.size()-1; i >= 0; i--) {
            NoteElement note = notes.get(i);
            // Adding the head shift cancels it when drawing. The accidental lands at x -
            // stemLength - accidentalWidth * row, whether or not the head is shifted.
            float headShift = note.position.x - x;
            float offset = headShift + style.stemLength;
            if (note.accidental != Accidental.NONE) {
                int accidentalRow = 0;
                if (isNearAny(notesInColumn, note.staffPosition)) {
                    if (isNearAny(notesInSecondColumn, note.staffPosition)) {
                        accidentalRow = 2;
                    } else {
                        accidentalRow = 1;
                        notesInSecondColumn.add(note.staffPosition);
                    }
                } else {
                    notesInColumn.add(note.staffPosition);
                }
                offset += accidentalWidth * accidentalRow;
            }
            note.accidentalOffset = offset;
        }
        this.bounds = new RectF(minX, minY, maxX, maxY);
    }

    @Override
    public void draw(Context context, NotationStyle style, Canvas canvas) {
        for (NoteElement note : notes) {
            note.draw(context, style, canvas);
        }
    }

    @Override
    public void setColorOverride(Integer colorOverride) {
        super.setColorOverride(colorOverride);
        for (NoteElement note : notes) {
            note.setColorOverride(colorOverride);
        }
    }

    @Override
    public Duration getNoteValue() {
        // Uses the lowest note's duration, so the chord needs at least one note.
        return notes.get(0).noteData.duration;
    }
}
