// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by any registry here):
// the settings shared by the axes and the legend. Drawing only, so they are accepted and dropped.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    public void setEnabled(boolean enabled) {
    }

    public void setTextSize(float size) {
    }

    public void setTextColor(int color) {
    }
}
