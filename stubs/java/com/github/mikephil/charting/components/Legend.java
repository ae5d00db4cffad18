// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by any registry here):
// the chart's legend. Drawing only: setEnabled (from ComponentBase) is dropped.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
