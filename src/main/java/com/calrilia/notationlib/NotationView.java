/*
 * A custom View that draws a NotationRow as large as it fits within a range of staff spaces. Each
 * draw tries staff spaces from scrollStart down to scrollEnd in steps of 5, laying the row out at
 * each until its bounds fit the measured height, and the width too when fitToWidth is set, then
 * shifts and centers it and draws. onMeasure caches the size that search uses, and touches
 * highlight the click area the row reports under the finger. The row and scroll settings survive
 * configuration changes through SavedState, which serializes the row and rebuilds its paints on
 * restore.
 */
package com.calrilia.notationlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class NotationView extends View {

    /**
     * Null means nothing is drawn and touches are consumed without effect.
     */
    public NotationRow notation;
    public boolean touchEnabled = true;
    public boolean fitToWidth = false;
    /**
     * Largest staff space tried when fitting; the search steps down from here.
     */
    public float scrollStart;
    /**
     * Smallest staff space tried; if nothing fits, the last value tried at or above this is kept.
     */
    public float scrollEnd;
    private static float scrollStep = 5;

    private int viewHeight;
    private int viewWidth;
    private Paint highlightPaint;
    private RectF highlightedBounds;


    public NotationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();


    }

    private void initPaint() {
        highlightPaint = new Paint();
        highlightPaint.setColor(0xFF000000);
        highlightPaint.setAlpha(90);
        highlightPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // nothing to draw
        if (notation == null)
            return;

        int yOffset = viewHeight / 2;


        // With scrollStart 40 and scrollEnd 20 it tries 40, 35, 30, 25 and 20 and stops at the
        // first that fits; if none does, the row stays laid out at 20. If scrollStart is below
        // scrollEnd no step runs and the row keeps its previous layout.
        for (float staffSpace = scrollStart; staffSpace >= scrollEnd; staffSpace -= scrollStep) {

            notation.config.setStaffSpace(staffSpace);

            // determine the size of the result
            notation.layout(0, yOffset);


            // if it fits with the current staffSpace, stop shrinking
            if ( notation.bounds.height() <= viewHeight && (!fitToWidth ||notation.bounds.width() <= viewWidth))
                break;
        }

        // recompute the offsets based on the bounds
        RectF bounds = notation.bounds;
        // The bounds came from a layout at yOffset, so they are in view coordinates: with yOffset
        // 200 and top -30 the offset grows to 230. Only one edge is corrected, and when the row
        // overflows both, the top wins.
        if (bounds.top < 0) {
            // shift it down into view
            yOffset -= bounds.top;
        } else if (bounds.bottom > viewHeight) {
            // shift it up into view
            yOffset -= bounds.bottom - viewHeight;

        }

        // re-layout with final offsets
        int xOffset = (int) (viewWidth / 2 - bounds.width() / 2);
        // Second layout applies the corrected yOffset and an xOffset that centers the bounds'
        // width, e.g. (1000 - 600) / 2 = 200 in a 1000-wide view; the staff space found by the
        // search is kept.
        notation.layout(xOffset, yOffset);

        notation.draw(getContext(), canvas);

        // Drawn after the row so the translucent fill (alpha 90 of 255) shades the tapped area on
        // top.
        if (highlightedBounds != null)
            canvas.drawRect(highlightedBounds, highlightPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // check if view changed size
        int newHeight = getMeasuredHeight();
        int newWidth = getMeasuredWidth();

        // Sizes are cached because onDraw reads them; before the first measure both are 0.
        if (newHeight != viewHeight || newWidth != viewWidth) {
            viewHeight = newHeight;
            viewWidth = newWidth;

            if (viewHeight > 0 && viewWidth > 0 && viewHeight < 16000000 && viewWidth < 16000000) {
                handleResize();
            }
        }

    }

    private void handleResize() {

        // nothing to do


    }

    // This persists the notation and layout settings between orientation changes, etc
    @Override
    public void onRestoreInstanceState(Parcelable state) {

        // The cast holds only for state produced by onSaveInstanceState. The row comes back from
        // Java serialization with transient fields unset, so the config's paints are rebuilt here
        // before the next draw.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.scrollStart = savedState.scrollStart;
        this.scrollEnd = savedState.scrollEnd;
        this.fitToWidth = savedState.fitToWidth;
        this.notation = savedState.notation;

        if (this.notation != null)
            this.notation.config.initPaints(this.getContext());
    }

    @Override
    public Parcelable onSaveInstanceState() {

        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);

        savedState.scrollStart = this.scrollStart;
        savedState.scrollEnd = this.scrollEnd;
        savedState.fitToWidth = this.fitToWidth;
        // Stored by reference; the row is only serialized when writeToParcel runs.
        savedState.notation = this.notation;

        return savedState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch turned off the default View handling decides.
        if (!touchEnabled)
            return super.onTouchEvent(event);

        // Consumes the event without highlighting when the view is disabled or has no row.
        if (!isEnabled() || notation == null) {
            return true;
        }

        int action = event.getActionMasked();

        // Coordinates of the pointer that caused the event, so a second finger going down is
        // tested at its own position.
        float touchX = event.getX(event.getActionIndex());
        float touchY = event.getY(event.getActionIndex());

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:

                // find a click area that was tapped
                RectF area = notation.findClickArea(touchX, touchY);

                // A miss is consumed but leaves any earlier highlight in place.
                if (area == null)
                    return true;

                highlightedBounds = area;
                invalidate();

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:

                // Any finger lifting, or a cancel, clears the highlight even while other fingers
                // stay down.
                if (highlightedBounds != null) {
                    highlightedBounds = null;
                    invalidate();
                }
                break;
        }

        // Returning true keeps the view receiving the rest of the gesture.
        return true;
    }


    static class SavedState extends BaseSavedState {
        NotationRow notation;
        boolean fitToWidth;
        float scrollStart;
        float scrollEnd;

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The write order must match the reads in SavedState(Parcel): scrollStart, scrollEnd,
            // fitToWidth as a 0 or 1 byte, then the row.
            super.writeToParcel(out, flags);
            out.writeFloat(this.scrollStart);
            out.writeFloat(this.scrollEnd);
            out.writeByte((byte) (this.fitToWidth ? 1 : 0));
            out.writeSerializable(this.notation);
        }

        //required field that makes Parcelables from a Parcel
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);

            this.scrollStart = in.readFloat();
            this.scrollEnd = in.readFloat();
            this.fitToWidth = in.readByte() != 0;
            // Java serialization brings the row back with its transient fields null or zero, which
            // onRestoreInstanceState then repairs.
            this.notation = (NotationRow) in.readSerializable();
        }
    }
}
