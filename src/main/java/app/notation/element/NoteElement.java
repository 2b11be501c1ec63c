/*
 * Lays out and draws a single note: head glyph, ledger lines, augmentation dots, an accidental and
 * an optional stem with flag. layout must run first; it sets the position and glyph text, and
 * layoutStem and draw both read them. layoutStem is a separate step so a caller can pick stem
 * direction and length after layout. ChordElement writes accidentalOffset to stack accidentals,
 * and accidentalShift reads it on every layout and draw.
 */
package app.notation.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import app.notation.Accidental;
import app.theory.Duration;
import app.theory.DurationType;
import app.theory.Pitch;
import com.calrilia.notationlib.NoteColumn;
import com.calrilia.notationlib.NotationGlyphs;
import com.calrilia.notationlib.NotationStyle;

public class NoteElement extends TimedElement {

    public final Pitch noteData;
    final float staffPosition;
    final Accidental accidental;
    public transient PointF position;
    public transient RectF stemRect;

    private transient RectF ledgerBounds;
    private transient List<PointF> ledgerPoints;
    private transient PointF[] dots;

    private String headText;
    private String ledgerText;
    private String accidentalText;

    private boolean stemUp;
    private boolean drawFlag;
    private NotationGlyphs.GlyphType flagType;
    /**
     * Distance from the head x to the accidental. Zero means unset, and layout then replaces it
     * with the stem length.
     */
    float accidentalOffset;

    public NoteElement(Pitch noteData, float staffPosition, Accidental accidental) {
        this.noteData = noteData;
        this.staffPosition = staffPosition;
        this.accidental = accidental;
    }

    /**
     * Breve, whole and half durations have their own heads; every other duration uses the filled
     * head.
     */
    private NotationGlyphs.GlyphType headType() {
        if (this.noteData.duration.type == DurationType.BREVE)
            return NotationGlyphs.GlyphType.NOTE_HEAD_BREVE;
        if (this.noteData.duration.type == DurationType.WHOLE)
            return NotationGlyphs.GlyphType.NOTE_HEAD_WHOLE;
        if (this.noteData.duration.type == DurationType.HALF)
            return NotationGlyphs.GlyphType.NOTE_HEAD_HALF;
        return NotationGlyphs.GlyphType.NOTE_HEAD;
    }

    /**
     * A double flat is pushed a further half stem length to the left, past the normal offset.
     */
    private float accidentalShift(NotationStyle style, Accidental acc) {
        if (acc != Accidental.NONE)
            return this.accidentalOffset + (acc == Accidental.DOUBLE_FLAT ? style.stemLength * 0.5f : 0.0f);
        return 0;
    }

    @Override
    public void layout(NoteColumn column, NotationStyle style, float x) {
        this.ledgerPoints = new ArrayList<>();
        headText = style.glyphs.getCodepoint(headType());
        this.position = new PointF(x, column.getLineY(style, this.staffPosition));
        // A standalone note gets the stem length as its default gap. A value already set, for
        // example by a chord, is kept.
        if (this.accidentalOffset == 0) {
            this.accidentalOffset = style.stemLength;
        }
        // Ledger lines are needed only above position 5.5 or below 0.5; between those the staff
        // lines cover the note.
        if (this.staffPosition > 5.5 || this.staffPosition < 0.5) {
            this.ledgerText = style.glyphs.getCodepoint(NotationGlyphs.GlyphType.LEDGER_LINE);
            this.ledgerBounds = style.getGlyphBounds(NotationGlyphs.GlyphType.LEDGER_LINE);
        }
        RectF headBounds = style.getGlyphBoundsAt(headType(), this.position);
        if (this.staffPosition > 5.5) {
            // Above the staff, the count is floor(position - 5): 6.0 gives 1 line and 7.5 gives 2.
            // The lines are stacked upward from column.getStemEnd, getStemLength apart.
            int line = (int)Math.floor(this.staffPosition - 5.0f);
            float lineStep = column.getStemLength(style);
            float startY = column.getStemEnd(style);
            float centerX = this.ledgerBounds.left + this.ledgerBounds.right;
            centerX /= 2;
            // This centers the ledger glyph on the head: half the head width minus the ledger
            // glyph's own horizontal center.
            float startX = this.position.x + headBounds.width() / 2 - centerX;
            for (int i = 1; i <= line; i++) {
                this.ledgerPoints.add(new PointF(startX, startY - i * lineStep));
            }
        }
        if (this.staffPosition < 0.5) {
            // Below the staff, the count is floor(-position) + 1: 0.0 gives 1 line and -1.0 gives
            // 2. The lines are stacked downward from the column's y.
            int line = (int)Math.floor(-this.staffPosition) + 1;
            float lineStep = column.getStemLength(style);
            float startY = column.getY();
            float centerX = this.ledgerBounds.left + this.ledgerBounds.right;
            centerX /= 2;
            float startX = this.position.x + headBounds.width() / 2 - centerX;
            for (int i = 1; i <= line; i++) {
                this.ledgerPoints.add(new PointF(startX, startY + i * lineStep));
            }
        }
        this.bounds = headBounds;
        if (this.noteData.duration.dots > 0) {
            // Dots start 1.4 head widths to the right and are spaced 0.2 staff spaces apart. A
            // note on a line (a whole-number position) raises its dots by an eighth of a staff
            // space so they sit in the space above.
            float margin = headBounds.width() * 1.4f;
            float left = this.position.x + margin;
            boolean onLine = (Math.round(this.staffPosition) == this.staffPosition);
            float y = this.position.y;
            if (onLine) {
                y -= style.staffSpace / 8.0f;
            }
            this.dots = new PointF[this.noteData.duration.dots];
            for (int i = 0; i < this.dots.length; i++) {
                float dotX = left + style.staffSpace * 0.2f * i;
                this.dots[i] = new PointF(dotX, y);
                // Each dot widens the bounds to its right edge, using ledgerLineWidth as the dot
                // radius.
                this.bounds.union(dotX + style.ledgerLineWidth, y);
            }
        }
        if (this.accidental != Accidental.NONE) {
            NotationGlyphs.GlyphType accType = null;
            switch (this.accidental) {
                case SHARP:
                    accType = NotationGlyphs.GlyphType.ACCIDENTAL_SHARP;
                    break;
                case NATURAL:
                    accType = NotationGlyphs.GlyphType.ACCIDENTAL_NATURAL;
                    break;
                case FLAT:
                    accType = NotationGlyphs.GlyphType.ACCIDENTAL_FLAT;
                    break;
                case DOUBLE_FLAT:
                    accType = NotationGlyphs.GlyphType.ACCIDENTAL_DOUBLE_FLAT;
                    break;
                case DOUBLE_SHARP:
                    accType = NotationGlyphs.GlyphType.ACCIDENTAL_DOUBLE_SHARP;
                    break;
                case TRIPPLE_FLAT:
                    accType = NotationGlyphs.GlyphType.ACCIDENTAL_TRIPPLE_FLAT;
                    break;
                case TRIPPLE_SHARP:
                    accType = NotationGlyphs.GlyphType.ACCIDENTAL_TRIPPLE_SHARP;
                    break;
            }
            this.accidentalText = style.glyphs.getCodepoint(accType);
            // The accidental's bounds are measured at the same x that draw uses, so the bounds
            // cover the drawn glyph.
            float accidentalX = this.position.x-accidentalShift(style, this.accidental);
            PointF accLocation = new PointF(accidentalX, this.position.y);
            RectF accBounds = style.getGlyphBoundsAt(accType, accLocation);
            this.bounds.union(accBounds);
        }
    }

    @Override
    public void draw(Context context, NotationStyle style, Canvas canvas) {
        // The paints belong to the shared style, so each element sets its color before drawing.
        style.textPaint.setColor(resolveColor(context));
        style.fillPaint.setColor(resolveColor(context));
        style.outlinePaint.setColor(resolveColor(context));
        canvas.drawText(this.headText, position.x, position.y, style.textPaint);
        // ledgerPoints is created by layout, so draw before layout fails here.
        for (PointF ledge : this.ledgerPoints)
        {
            canvas.drawText(this.ledgerText, ledge.x, ledge.y, style.textPaint);
        }
        if (this.accidental != Accidental.NONE) {
            float accidentalX = this.position.x - accidentalShift(style, this.accidental);
            canvas.drawText(this.accidentalText, accidentalX, this.position.y, style.textPaint);
        }
        if (stemRect != null) {
            canvas.drawRect(this.stemRect, style.fillPaint);
            if (this.flagType != null) {
                String flagText = style.glyphs.getCodepoint(this.flagType);
                // An up flag hangs from the stem's top end and a down flag from its bottom end.
                if (stemUp) {
                    canvas.drawText(flagText, stemRect.left, stemRect.top, style.textPaint);
                } else {
                    canvas.drawText(flagText, stemRect.left, stemRect.bottom, style.textPaint);
                }
            }
        }
        if (this.dots != null) {
            for (PointF dot : this.dots) {
                canvas.drawCircle(dot.x, dot.y, style.ledgerLineWidth, style.outlinePaint);
            }
        }
    }

    public void layoutStem( NotationStyle style, boolean stemUp, float stemLength, boolean drawFlag) {
        this.drawFlag = drawFlag;
        this.stemUp = stemUp;
        PointF stemAnchor = style.getAnchorPoint(this.position, stemUp);
        this.flagType = null;
        // Both are cleared first, so a later call with a different direction or duration leaves no
        // stale stem or flag.
        this.stemRect = null;

        // Duration types declared before HALF in DurationType get no stem; this check relies on
        // the enum's declaration order.
        if (this.getNoteValue().type.ordinal() < DurationType.HALF.ordinal()) {
            return;
        }
        if (stemUp) {
            // An up stem rises stemLength above the anchor and is lineWidth wide, ending at the
            // anchor x. A down stem hangs below the anchor and starts at the anchor x.
            this.stemRect = new RectF (stemAnchor.x-style.lineWidth, stemAnchor.y-stemLength, stemAnchor.x, stemAnchor.y);
            // Only eighth, sixteenth and thirty-second notes get a flag; other types with drawFlag
            // set leave flagType null.
            if (drawFlag) {
                if (this.noteData.duration.type == DurationType.EIGHTH)
                    flagType = NotationGlyphs.GlyphType.FLAG_UP1;
                else if (this.noteData.duration.type == DurationType.SIXTEENTH)
                    flagType = NotationGlyphs.GlyphType.FLAG_UP2;
                else if (this.noteData.duration.type == DurationType.THIRTYSECOND)
                    flagType = NotationGlyphs.GlyphType.FLAG_UP3;
            }
        } else {
            this.stemRect = new RectF(stemAnchor.x, stemAnchor.y, stemAnchor.x+style.lineWidth, stemAnchor.y + stemLength);
            if (drawFlag) {
                if (this.noteData.duration.type == DurationType.EIGHTH)
                    flagType = NotationGlyphs.GlyphType.FLAG_DOWN1;
                else if (this.noteData.duration.type == DurationType.SIXTEENTH)
                    flagType = NotationGlyphs.GlyphType.FLAG_DOWN2;
                else
                if (this.noteData.duration.type == DurationType.THIRTYSECOND)
                    flagType = NotationGlyphs.GlyphType.FLAG_DOWN3;
            }
        }
        if (this.stemRect != null) {
            this.bounds.union(this.stemRect);
        }
    }

    @Override
    public Duration getNoteValue() {
        return this.noteData.duration;
    }
}
