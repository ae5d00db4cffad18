package com.dortefen.crm.qudao.view.widget;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;

/**
 * Marker of the performance chart, shown over a touched point: the given layout.
 */
public class RankMarkView extends MarkerView {

    public RankMarkView(Context context, int layoutResource) {
        super(context, layoutResource);
    }
}
