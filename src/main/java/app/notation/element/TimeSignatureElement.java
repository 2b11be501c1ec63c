package app.notation.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.Serializable;

import app.theory.Fraction;
import com.calrilia.notationlib.NoteColumn;
import com.calrilia.notationlib.NotationGlyphs;
import com.calrilia.notationlib.NotationStyle;

public class TimeSignatureElement extends NotationElement implements Serializable {

    private transient PointF position;
    private Fraction timeSignature;

    public TimeSignatureElement(Fraction timeSignature) {
        this.timeSignature = timeSignature;
        this.position = new PointF(0, 0);
    }

    @Override
    public void layout(NoteColumn column, NotationStyle style, float x) {
        this.position = new PointF(x, column.getLineY(style, 2.0f));
        float width = style.staffSpace * 0.5f;
        bounds = new RectF(this.position.x,
                column.getLineY(style, 5.0f),
                this.position.x + width,
                column.getLineY(style, 1.0f));
    }

    @Override
    public void draw(Context context, NotationStyle style, Canvas canvas) {
        style.textPaint.setColor(resolveColor(context));
        String numeratorText = style.glyphs.getCodepoint(NotationGlyphs.getTimeSignature(timeSignature.numerator));
        String denominatorText = style.glyphs.getCodepoint(NotationGlyphs.getTimeSignature(timeSignature.denominator));
        // Both numbers share one x; only their baselines differ.
        canvas.drawText(numeratorText, this.position.x, this.position.y - style.staffSpace / 2.0f, style.textPaint);
        canvas.drawText(denominatorText, this.position.x, this.position.y, style.textPaint);
    }

    @Override
    public String toString() {
        return this.timeSignature.toString();
    }
}
