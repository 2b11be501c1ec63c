// Stand-in for the charting library class com.github.mikephil.charting.components.Legend: the
// stand-in BarChart draws no legend.
package com.github.mikephil.charting.components;

public class Legend {

    public void setEnabled(boolean enabled) {
    }
}
