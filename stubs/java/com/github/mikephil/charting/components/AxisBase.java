// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by any registry here):
// the line and grid settings shared by XAxis and YAxis. Drawing only, so they are accepted and dropped.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

    public void setDrawGridLines(boolean enabled) {
    }

    public void setGridColor(int color) {
    }

    public void setGridLineWidth(float width) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setAxisLineColor(int color) {
    }

    public void setAxisLineWidth(float width) {
    }
}
