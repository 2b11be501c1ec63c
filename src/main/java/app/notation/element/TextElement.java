/*
 * Draws a text label with its baseline at a staff position. layout measures the string with the
 * style's text paint to build bounds, and draw writes the string at the stored point.
 */
package app.notation.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.Serializable;

import com.calrilia.notationlib.NoteColumn;
import com.calrilia.notationlib.NotationStyle;

public class TextElement extends NotationElement implements Serializable {

    private String text;
    private transient PointF position;
    private float staffPosition;

    public TextElement(float staffPosition, String text) {
        this.text = text;
        this.staffPosition = staffPosition;
    }

    @Override
    public void layout(NoteColumn column, NotationStyle style, float x) {
        this.position = new PointF(x, column.getLineY(style, this.staffPosition));
        Rect r = new Rect();
        style.textPaint.getTextBounds(this.text, 0, this.text.length(), r);
        // The bounds run from the baseline up by the measured text height and right by its width.
        this.bounds = new RectF(x, this.position.y - r.height(), x + r.width(), this.position.y);
    }

    @Override
    public void draw(Context context, NotationStyle style, Canvas canvas) {
        // No color is applied here; the text uses whatever color textPaint holds when this is
        // called.
        canvas.drawText(this.text, this.position.x, this.position.y, style.textPaint);
    }
}
