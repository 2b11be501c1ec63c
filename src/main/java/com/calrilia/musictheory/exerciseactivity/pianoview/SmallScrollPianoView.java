/*
 * Draws a scaled miniature of a piano keyboard and shades the parts outside a window that marks
 * which section is in view, and lets the user drag that window sideways. The window's start and
 * width are kept as fractions of this view's width, so they stay valid when the view is resized;
 * pixel values are recomputed from them on every draw and touch. The keyboard image is loaded
 * through a shared cache in init() and scaled into a view-sized bitmap whenever the size changes.
 * Drags update the start fraction and pass it to an attached PianoView, while
 * setViewRegionPosRatio() moves the window from outside.
 */
package com.calrilia.musictheory.exerciseactivity.pianoview;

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

import com.calrilia.musictheory.R;

import java.util.LinkedHashMap;
import java.util.Map;

import app.ui2.BitmapCache;
import piano.PianoView;

public final class SmallScrollPianoView extends View {
    public static final Companion companion = new Companion();

    private Bitmap scaledBitmap;
    private final Paint bitmapPaint;
    private Paint invisibleRegionPaint;
    private Rect viewRegionRect;
    private Bitmap pianoBitmap;
    /**
     * Start and width of the visible window as fractions of the view width, so both survive size
     * changes.
     */
    private float viewRegionPosRatio;
    private float viewRegionWidthRatio;
    /**
     * Last x seen during a drag; each move applies only the difference from this value, not from
     * the original press.
     */
    private int lastTouchX;
    public Map<Integer, View> views;
    private boolean isDragging;
    private PianoView pianoView;

    public final void init(Context context) {
        this.invisibleRegionPaint = new Paint();
        this.invisibleRegionPaint.setColor(ContextCompat.getColor(context, R.color.small_piano_invisible_region));
        // An alpha of 200 out of 255 leaves the shading partly see-through, so the keys under it
        // still show.
        this.invisibleRegionPaint.setAlpha(200);
        this.viewRegionRect = new Rect();
        // The decoded image is stored in the cache under one key, so later instances reuse it
        // instead of decoding the resource again.
        this.pianoBitmap = BitmapCache.cache.get("SMALL_PIANO");
        if (this.pianoBitmap == null) {
            BitmapCache.putBitmap("SMALL_PIANO", this.pianoBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.small_piano));
        }

        // onSizeChanged scales this image, so a missing resource fails here at construction rather
        // than at the first layout.
        if (this.pianoBitmap == null) {
            throw new RuntimeException("null piano image");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until onSizeChanged has produced a bitmap for a non-zero size.
        if (this.scaledBitmap == null) {
            return;
        }

        canvas.drawBitmap(this.scaledBitmap, 0, 0, this.bitmapPaint);
        // The window's pixels are derived from the fractions at draw time, so a width change moves
        // and stretches the window with the view.
        int regionStart = this.getCurrViewRegionPos();
        int regionEnd = regionStart + this.getViewRegionWidth();
        int bottom = this.getHeight();
        // shade the parts left and right of the visible region
        this.viewRegionRect.set(0, 0, regionStart, bottom);
        canvas.drawRect(this.viewRegionRect, this.invisibleRegionPaint);
        this.viewRegionRect.set(regionEnd, 0, this.getWidth(), bottom);
        canvas.drawRect(this.viewRegionRect, this.invisibleRegionPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w > 0 && h > 0) {
            // The whole keyboard image is scaled into a bitmap of exactly the view's size once per
            // size change, so onDraw only copies it.
            this.scaledBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(this.scaledBitmap);
            int pianoWidth = this.pianoBitmap.getWidth();
            int pianoHeight = this.pianoBitmap.getHeight();
            Rect srcRect = new Rect(0, 0, pianoWidth, pianoHeight);
            Rect dstRect = new Rect(0, 0, w, h);
            canvas.drawBitmap(this.pianoBitmap, srcRect, dstRect, this.bitmapPaint);
        } else {
            // A zero width or height drops the bitmap, which makes onDraw draw nothing.
            this.scaledBitmap = null;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, events are still consumed but the window does not move.
        if (!this.isEnabled()) {
            return true;
        } else {
            int action = event.getActionMasked();
            switch (action) {
                // A drag starts only when the press lands strictly inside the window.
                case MotionEvent.ACTION_DOWN:
                    int downX = (int) event.getX();
                    if (downX > this.getCurrViewRegionPos() && downX < this.getCurrViewRegionPos() + this.getViewRegionWidth()) {
                        this.isDragging = true;
                        this.lastTouchX = downX;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Releasing ends the drag; later moves are ignored until a new press lands
                    // inside the window.
                    this.isDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (this.isDragging) {
                        int moveX = (int) event.getX();
                        int deltaX = moveX - this.lastTouchX;
                        this.lastTouchX = moveX;
                        // The new start is clamped so the whole window stays inside the view: with
                        // a width of 400 and a window of 120 pixels, it is kept between 0 and 280.
                        int newPos = this.getCurrViewRegionPos() + deltaX;
                        if (newPos < 0) {
                            newPos = 0;
                        } else if (newPos > this.getWidth() - this.getViewRegionWidth()) {
                            newPos = this.getWidth() - this.getViewRegionWidth();
                        }

                        // Only a real change in pixel position updates the fraction, notifies the
                        // PianoView and redraws.
                        if (this.getCurrViewRegionPos() != newPos) {
                            this.viewRegionPosRatio = (float) newPos / (float) this.getWidth();
                            if (this.pianoView != null) {
                                // The PianoView receives the position recomputed from the new
                                // stored fraction, so both views work from the same value.
                                this.pianoView.setNewScrollPosRatio((float) this.getCurrViewRegionPos() / (float) this.getWidth());
                            }

                            this.invalidate();
                        }
                    }

                    return true;
                default:
                    break;
            }

            return true;
        }
    }

    /**
     * Moves the window from outside and redraws; it does not call back into the PianoView.
     */
    public final void setViewRegionPosRatio(float ratio) {
        this.viewRegionPosRatio = ratio;
        this.invalidate();
    }

    /**
     * Rounds the start fraction to pixels: with 0.25 and a width of 400 the window starts at pixel
     * 100.
     */
    private final int getCurrViewRegionPos() {
        return Math.round(this.viewRegionPosRatio * (float) this.getWidth());
    }

    private final int getViewRegionWidth() {
        return Math.round(this.viewRegionWidthRatio * (float) this.getWidth());
    }

    public final PianoView getPianoView() {
        return this.pianoView;
    }

    public final float getViewRegionWidthRatio() {
        return this.viewRegionWidthRatio;
    }

    public final void setPianoView(PianoView pianoView) {
        this.pianoView = pianoView;
    }

    /**
     * Only stores the width; it shows at the next draw, which this setter does not request.
     */
    public final void setViewRegionWidthRatio(float ratio) {
        this.viewRegionWidthRatio = ratio;
    }

    public SmallScrollPianoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.bitmapPaint = new Paint();
        this.views = new LinkedHashMap<>();
        // init runs after the paint and map are created and loads the image that onSizeChanged
        // later scales.
        this.init(context);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
