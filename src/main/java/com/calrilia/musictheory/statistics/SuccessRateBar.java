/*
 * Horizontal bar split at a fraction: green from the left edge up to progress times the width, red
 * for the rest. setProgress stores the fraction and requests a redraw.
 */
package com.calrilia.musictheory.statistics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SuccessRateBar extends View {
    Paint successPaint = new Paint();
    Paint failPaint = new Paint();
    private float progress;

    public SuccessRateBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    private void initPaints() {
        successPaint.setColor(Color.GREEN);
        failPaint.setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a width of 200 and progress of 0.25 paint green from 0 to 50 and red from 50 to
        // 200, both at full height.
        float successWidth = (getMeasuredWidth()) * progress;
        float successHeight = getMeasuredHeight();

        canvas.drawRect(0, 0, successWidth, successHeight, successPaint);
        canvas.drawRect(successWidth, 0, getMeasuredWidth(), successHeight, failPaint);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
}
