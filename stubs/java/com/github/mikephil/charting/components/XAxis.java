// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by any registry here):
// the chart's x axis. Its settings only change the drawing and are dropped.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    public void setSpaceBetweenLabels(int characters) {
    }

    public void setPosition(XAxisPosition pos) {
    }
}
