// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by any registry here):
// what a LineChart shows: the x labels and the line's data set.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData {
    private final List<String> xVals;
    private final LineDataSet dataSet;

    public LineData(List<String> xVals, LineDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public LineDataSet getDataSetByIndex(int index) {
        return index == 0 ? dataSet : null;
    }
}
