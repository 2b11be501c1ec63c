// Stand-in for the charting library class com.github.mikephil.charting.charts.BarChart (the
// library is not served here): a small view that draws the bars of the data it is given, scaled to
// the left axis, with the x-axis labels under them. No touch, zoom, legend or description.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * Ignored in this stub, which draws no description; the library draws its text in a corner.
     */
    public void setDescription(Description description) {
    }

    /**
     * The three touch settings are ignored here, since this view handles no touch, while the
     * library highlights on tap and drag and zooms on double tap.
     */
    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /**
     * Draws only bars and x labels in this stub; the library also draws axis lines, grid lines and
     * y-axis labels by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0, maxY = 0;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) {
            return;
        }
        if (axisLeft.isAxisMinCustom()) minY = axisLeft.getAxisMinimum();
        if (axisLeft.isAxisMaxCustom()) maxY = axisLeft.getAxisMaximum();
        if (maxY <= minY) maxY = minY + 1;

        float labelHeight = xAxis.isEnabled() ? paint.getTextSize() * 1.5f : 0;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - labelHeight;
        float slot = width / (maxX - minX + 1);
        float baseline = getPaddingTop() + height;

        for (BarDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            for (BarEntry e : set.getEntries()) {
                float y = Math.max(minY, Math.min(maxY, e.getY()));
                float zero = Math.max(minY, Math.min(maxY, 0));
                float center = getPaddingLeft() + (e.getX() - minX + 0.5f) * slot;
                float half = slot * data.getBarWidth() / 2;
                float top = baseline - (Math.max(y, zero) - minY) / (maxY - minY) * height;
                float bottom = baseline - (Math.min(y, zero) - minY) / (maxY - minY) * height;
                canvas.drawRect(center - half, top, center + half, bottom, paint);
            }
        }

        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getTextColor());
            paint.setTextAlign(Paint.Align.CENTER);
            for (float x = minX; x <= maxX; x++) {
                String label = xAxis.getValueFormatter() != null
                        ? xAxis.getValueFormatter().getAxisLabel(x, xAxis) : String.valueOf((int) x);
                float center = getPaddingLeft() + (x - minX + 0.5f) * slot;
                canvas.drawText(label, center, baseline + paint.getTextSize() * 1.2f, paint);
            }
        }
    }
}
