// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by any registry here):
// the points of one line and its label. Its style settings only change the drawing and are dropped.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {
    private final List<Entry> yVals;
    private final String label;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public int getEntryCount() {
        return yVals.size();
    }

    public void setColor(int color) {
    }

    public void setLineWidth(float width) {
    }

    public void setDrawCircles(boolean enabled) {
    }

    public void setDrawCircleHole(boolean enabled) {
    }

    public void setCircleSize(float size) {
    }

    public void setCircleColor(int color) {
    }

    public void setCircleColorHole(int color) {
    }

    public void setDrawFilled(boolean filled) {
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setDrawCubic(boolean enabled) {
    }
}
