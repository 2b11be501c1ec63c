package app.notation.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import app.theory.Duration;
import app.theory.TiedDuration;
import com.calrilia.notationlib.NotationGlyphs;
import com.calrilia.notationlib.NotationStyle;
import com.calrilia.notationlib.NoteColumn;

public class SymbolElement extends TimedElement {

    private String text;
    private transient PointF position;
    private final TiedDuration noteData;
    private transient PointF[] dots;

    private NotationGlyphs.GlyphType headType;

    public SymbolElement(TiedDuration duration) {
        this.noteData = duration;
        // The glyph is fixed here, so the duration type cannot change the symbol later.
        this.headType = NotationGlyphs.getRest(duration.duration.type);
    }

    @Override
    public void layout(NoteColumn column, NotationStyle style, float x) {
        text = style.glyphs.getCodepoint(headType);
        this.position = new PointF(x, column.getLineY(style, 3.0f));
        this.bounds = style.getGlyphBoundsAt(headType, this.position);
        if (this.noteData.duration.dots > 0) {
            float margin = this.bounds.width() * 1.4f;
            float left = this.position.x + margin;
            // Unlike notes, rest dots are always raised by an eighth of a staff space, because the
            // rest sits on a line.
            float y = this.position.y - style.staffSpace / 8.0f;
            this.dots = new PointF[this.noteData.duration.dots];
            for (int i = 0; i < this.dots.length; i++) {
                float dotX = left + style.staffSpace * 0.2f * i;
                this.dots[i] = new PointF(dotX, y);
                // The bounds grow to each dot's right edge, using ledgerLineWidth as the radius.
                this.bounds.union(dotX + style.ledgerLineWidth, y);
            }
        }
    }

    @Override
    public void draw(Context context, NotationStyle style, Canvas canvas) {
        style.textPaint.setColor(resolveColor(context));
        style.outlinePaint.setColor(resolveColor(context));
        canvas.drawText(text, position.x, position.y, style.textPaint);
        if (this.dots != null) {
            for (PointF dot : this.dots) {
                canvas.drawCircle(dot.x, dot.y, style.ledgerLineWidth, style.outlinePaint);
            }
        }
    }

    @Override
    public Duration getNoteValue() {
        return this.noteData.duration;
    }
}
