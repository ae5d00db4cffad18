// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by any registry here):
// a plain View that keeps the LineData set on it (getData) and draws nothing. Settings that only change the
// drawing are accepted and dropped.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

/**
 * Keeps the LineData given to setData and returns fixed axis and legend objects, but draws
 * nothing: unlike MPAndroidChart's LineChart, which renders the data and applies each setting,
 * every drawing and touch setting here is ignored.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private LineData data;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String desc) {
    }

    public void setNoDataText(String text) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setHighlightIndicatorEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setBorderWidth(float width) {
    }

    public void setDrawMarkerViews(boolean enabled) {
    }

    public void setMarkerView(MarkerView v) {
    }
}
