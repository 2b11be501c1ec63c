// Stand-in for the charting library class com.github.mikephil.charting.components.YAxis: the stand-in
// BarChart scales its bars to the left one.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
