/*
 * layout fixes the barline's rectangle from x and the column's line positions; draw fills that
 * rectangle in the resolved colour, so layout must run first.
 */
package app.notation.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.io.Serializable;

import com.calrilia.notationlib.NoteColumn;
import com.calrilia.notationlib.NotationStyle;

/**
 * A single barline from the bottom to the top staff line, one line width wide.
 */
public class BarlineElement extends NotationElement implements Serializable {

    public BarlineElement() {
    }

    @Override
    public void layout(NoteColumn column, NotationStyle style, float x) {
        bounds = new RectF(x, column.getLineY(style, 5.0f), x + style.lineWidth, column.getLineY(style, 1.0f));
    }

    @Override
    public void draw(Context context, NotationStyle style, Canvas canvas) {
        style.barlinePaint.setColor(resolveColor(context));
        canvas.drawRect(bounds, style.barlinePaint);
    }
}
