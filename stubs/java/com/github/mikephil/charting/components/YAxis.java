// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by any registry here):
// a y axis of the chart. Its settings only change the drawing and are dropped.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis extends AxisBase {

    public void setStartAtZero(boolean enabled) {
    }

    public void setAxisMaxValue(float max) {
    }

    public void resetAxisMaxValue() {
    }

    public void setValueFormatter(ValueFormatter f) {
    }
}
