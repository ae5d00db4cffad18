// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by any registry here):
// the view shown over a tapped point: a RelativeLayout holding the given layout. The stand-in chart never
// shows it.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }
}
