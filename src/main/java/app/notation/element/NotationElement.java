/*
 * Base for every staff element. Each element is laid out in a NoteColumn at an x position, which
 * fills its bounds, and is then drawn on a Canvas. It holds an optional color override that
 * resolveColor falls back from to the app's default notation color resource.
 */
package app.notation.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.calrilia.musictheory.R;
import com.calrilia.notationlib.NoteColumn;
import com.calrilia.notationlib.NotationStyle;

/**
 * Defines all elements that need to be layed out on the staff
 */
public abstract class NotationElement {

    /**
     * A null override means the default color from resources.
     */
    private Integer colorOverride = null;

    public float offsetX;
    public float offsetY;
    public transient RectF bounds;

    public NotationElement() {
        // Bounds start as an empty rectangle until layout replaces or grows them.
        bounds = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
    }

    public abstract void layout(NoteColumn column, NotationStyle style, float xPosition);
    public abstract void draw(Context context, NotationStyle style, Canvas canvas);

    int resolveColor(Context context) {
        return this.colorOverride == null ? defaultColor(context) : this.colorOverride;
    }

    /**
     * Converts a length in staff spaces to pixels; 2 spaces with staffSpace 10 gives 20.
     */
    public static float scale(NotationStyle style, float x) {
        return style.staffSpace * x;
    }

    public static int defaultColor(Context c) {
        return androidx.core.content.ContextCompat.getColor(c, R.color.notation_default_color);
    }

    public void setColorOverride(Integer colorOverride) {
        this.colorOverride = colorOverride;
    }

}
