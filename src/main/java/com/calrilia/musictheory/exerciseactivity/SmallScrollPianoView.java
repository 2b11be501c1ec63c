/*
 * Draws a small, horizontally stretched piano image and dims everything outside a highlighted
 * window, which the user can drag sideways. The window's left edge and width are set as fractions
 * of the view width. Dragging reports the new left edge back as a fraction through
 * setNewScrollPosRatio on the attached listener. onMeasure records the view size and rebuilds the
 * scaled image, so the ratio setters only give meaningful pixel values once the view has been
 * measured.
 */
package com.calrilia.musictheory.exerciseactivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.calrilia.musictheory.BitmapCache;
import com.calrilia.musictheory.R;

public class SmallScrollPianoView extends View {
    private final Paint bitmapPaint = new Paint();

    private Bitmap pianoBitmap;
    private Bitmap scaledBitmap;
    private int regionWidth;
    private int regionOffset;
    private int lastTouchX;
    private boolean dragging;

    private int viewWidth, viewHeight;

    private Rect regionRect;

    private Paint invisiblePaint;

    private ScrollListener pianoView;

    public SmallScrollPianoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public SmallScrollPianoView(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * Scales the source image to the full width and to the height minus 12 pixels. This leaves a
     * 6-pixel margin above and below, matching the y=6 used in onDraw. A height of 12 or less
     * leaves scaledBitmap null, so nothing is drawn.
     */
    public void rebuildBitmap() {
        if (viewHeight <= 0) {
            scaledBitmap = null;
            return;
        }
        int h = viewHeight - 12;
        if (h <= 0) {
            scaledBitmap = null;
            return;
        }
        scaledBitmap = Bitmap.createBitmap(viewWidth, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        Rect src = new Rect(0, 0, pianoBitmap.getWidth(), pianoBitmap.getHeight());
        Rect dest = new Rect(0, 0, viewWidth, h);
        canvas.drawBitmap(pianoBitmap, src, dest, bitmapPaint);
        invalidate();
    }

    public void initialize(Context context) {
        invisiblePaint = new Paint();
        invisiblePaint.setColor(ContextCompat.getColor(context, R.color.small_piano_invisible_region));
        invisiblePaint.setAlpha(200);
        regionRect = new Rect();

        // The decoded image is stored in BitmapCache under a fixed key, so later instances reuse
        // it instead of decoding the resource again.
        pianoBitmap = BitmapCache.cache.get("SMALL_PIANO");
        if (pianoBitmap == null) {
            pianoBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.small_piano);
            BitmapCache.put("SMALL_PIANO", pianoBitmap);
        }

        if (pianoBitmap == null)
            throw new RuntimeException("null piano image");
    }

    public ScrollListener getPianoView() {
        return pianoView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (scaledBitmap == null)
            return;
        canvas.drawBitmap(scaledBitmap, 0, 6, bitmapPaint);
        // Dims the strips left and right of the window across the full view height, margins
        // included. For example, with width 400, offset 100 and region width 80, it dims 0 to 100
        // and 180 to 400.
        int x2 = regionOffset + regionWidth;
        regionRect.set(0, 0, regionOffset, viewHeight);
        canvas.drawRect(regionRect, invisiblePaint);
        regionRect.set(x2, 0, viewWidth, viewHeight);
        canvas.drawRect(regionRect, invisiblePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        rebuildBitmap();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A disabled view still consumes touches, so they do not reach views underneath.
        if (!isEnabled())
            return true;

        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            // A drag starts only when the press lands strictly inside the window. Presses
            // elsewhere are consumed but do not move anything.
            if (x > regionOffset && x < regionOffset + regionWidth) {
                dragging = true;
                lastTouchX = x;
            }
        } else if (action == MotionEvent.ACTION_MOVE && dragging) {
            int x = (int) ev.getX();
            int dx = x - lastTouchX;
            lastTouchX = x;

            // The offset is clamped to the range 0 to viewWidth minus regionWidth. The listener
            // then receives offset divided by viewWidth, the same kind of ratio that
            // setViewRegionPosRatio accepts.
            int newOffset = regionOffset + dx;

            if (newOffset < 0)
                newOffset = 0;
            else if (newOffset > (viewWidth - regionWidth))
                newOffset = viewWidth - regionWidth;
            if (regionOffset != newOffset) {
                regionOffset = newOffset;
                if (pianoView != null)
                    pianoView.setNewScrollPosRatio((float) regionOffset / viewWidth);
                invalidate();
            }
        } else if (action == MotionEvent.ACTION_UP)
            dragging = false;

        return true;
    }

    public void setPianoView(ScrollListener listener) {
        pianoView = listener;
    }

    public void setViewRegionPosRatio(float offsetRatio) {
        // This uses the current viewWidth, so a call made before measurement always yields offset
        // 0.
        regionOffset = Math.round(offsetRatio * viewWidth);
        invalidate();
    }

    public void setViewRegionWidth(float regionWidthRatio) {
        // Truncates to whole pixels; for example, a ratio of 0.25 on width 401 gives 100.
        regionWidth = (int) (viewWidth * regionWidthRatio);
        if (regionWidth == 0)
            return;
        invalidate();
    }
}
