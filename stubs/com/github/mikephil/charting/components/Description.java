// Stand-in for the charting library class com.github.mikephil.charting.components.Description: the
// type of BarChart.setDescription's argument; the stand-in BarChart draws no description.
package com.github.mikephil.charting.components;

public class Description {
}
