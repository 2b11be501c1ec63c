/*
 * layout works out the bar rectangle, the number's baseline point, and bounds that cover both.
 * draw reuses them and adds a closing stroke at each end. bar, textX and textY are transient, so
 * layout must run again after deserialization before draw.
 */
package app.notation.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.Serializable;

import com.calrilia.notationlib.NoteColumn;
import com.calrilia.notationlib.NotationStyle;

/**
 * A multi-bar rest: a thick bar on the middle line, closed by short strokes from staff position 2
 * to 4, with the number of bars written above the staff. It is not timed, so its width does not
 * follow a duration.
 */
public class RestElement extends NotationElement implements Serializable {

    public final int count;
    private transient RectF bar;
    private transient float textX, textY;

    public RestElement(int count) {
        this.count = count;
    }

    @Override
    public void layout(NoteColumn column, NotationStyle style, float x) {
        float y = column.getLineY(style, 3.0f);
        float halfHeight = style.staffSpace / 16.0f;
        // The bar is one staff space wide, starting at x.
        this.bar = new RectF(x, y - halfHeight, x + style.staffSpace, y + halfHeight);
        String text = String.valueOf(count);
        Rect r = new Rect();
        style.textPaint.getTextBounds(text, 0, text.length(), r);
        // The number is centred over the bar, a quarter staff space above the top line.
        this.textX = bar.centerX() - r.width() / 2.0f;
        this.textY = column.getLineY(style, 5.0f) - style.staffSpace / 4.0f;
        this.bounds = new RectF(x, textY - r.height(), bar.right, column.getLineY(style, 2.0f));
        this.bounds.union(textX + r.width(), textY);
    }

    @Override
    public void draw(Context context, NotationStyle style, Canvas canvas) {
        style.fillPaint.setColor(resolveColor(context));
        style.textPaint.setColor(resolveColor(context));
        canvas.drawRect(bar, style.fillPaint);
        // Each stroke is one lineWidth wide and half a staff space tall, rising from bounds.bottom
        // at the bar's left and right edges.
        canvas.drawRect(bar.left, bounds.bottom - style.staffSpace / 2.0f, bar.left + style.lineWidth, bounds.bottom, style.fillPaint);
        canvas.drawRect(bar.right - style.lineWidth, bounds.bottom - style.staffSpace / 2.0f, bar.right, bounds.bottom, style.fillPaint);
        // textY is the baseline, so the text's height lies above it, as counted in the bounds.
        canvas.drawText(String.valueOf(count), textX, textY, style.textPaint);
    }
}
