/*
 * Holds a clef and draws it as one glyph. layout puts the glyph's origin at x on the clef's line
 * and takes bounds from the style's glyph metrics; draw writes the codepoint at that origin.
 * position is transient, so after deserialization layout must run again before draw.
 */
package app.notation.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;

import java.io.Serializable;

import app.theory.Clef;
import com.calrilia.notationlib.NoteColumn;
import com.calrilia.notationlib.NotationGlyphs;
import com.calrilia.notationlib.NotationStyle;

/**
 * A clef glyph. Its origin sits on the clef's line, as the font draws G, F and C clefs around the
 * line they name.
 */
public class ClefElement extends NotationElement implements Serializable {

    private final Clef clef;
    private transient PointF position;

    public ClefElement(Clef clef) {
        this.clef = clef;
    }

    private NotationGlyphs.GlyphType glyphType() {
        // The glyph is chosen from the clef's letter and octave.
        return NotationGlyphs.getClef(clef.getClefLetter(), clef.getOctave());
    }

    @Override
    public void layout(NoteColumn column, NotationStyle style, float x) {
        // clef.getLine is used directly in the same line numbering as getLineY.
        this.position = new PointF(x, column.getLineY(style, clef.getLine()));
        this.bounds = style.getGlyphBoundsAt(glyphType(), this.position);
    }

    @Override
    public void draw(Context context, NotationStyle style, Canvas canvas) {
        style.textPaint.setColor(resolveColor(context));
        canvas.drawText(style.glyphs.getCodepoint(glyphType()), position.x, position.y, style.textPaint);
    }
}
