// Stand-in for the charting library class com.github.mikephil.charting.formatter.ValueFormatter:
// turns an axis value into its label; callers override getAxisLabel.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter {

    /**
     * Returns the value directly here; the library routes it through getFormattedValue, which this
     * stub lacks.
     */
    public String getAxisLabel(float value, AxisBase axis) {
        return String.valueOf(value);
    }
}
