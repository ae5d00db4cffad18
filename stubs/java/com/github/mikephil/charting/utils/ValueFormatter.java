// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by any registry here):
// turns an axis value into its label.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {

    String getFormattedValue(float value);
}
