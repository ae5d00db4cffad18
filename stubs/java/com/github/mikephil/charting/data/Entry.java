// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by any registry here):
// one point of a data set: its value and the index of its x label.
package com.github.mikephil.charting.data;

public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
