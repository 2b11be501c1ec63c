// Stand-in for the charting library class com.github.mikephil.charting.data.BarDataSet: the bars of
// one series and their colour (the label is not drawn). The getters are what the stand-in
// BarChart reads to draw.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {
    private final List<BarEntry> entries;
    private int color = Color.GRAY;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = new ArrayList<>(entries);
    }

    public List<BarEntry> getEntries() {
        return entries;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /**
     * Ignored in this stub, which never draws value text; the library draws each bar's value by
     * default.
     */
    public void setDrawValues(boolean enabled) {
    }
}
