/*
 * Draws one row of the address list: setData fills it again each time the adapter binds it, and
 * the selected row gets the mark and a highlighted name.
 */
package com.dortefen.crm.qudao.logic.crm.addopp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.dortefen.crm.qudao.R;

/**
 * A row of the address list (BaiduPoiListAdapter): the POI's name and address, with a mark when
 * the row is the selected one.
 */
public class PoiView extends LinearLayout {

    private TextView nameText;
    private TextView addressText;
    private TextView checkText;

    public PoiView(Context context) {
        super(context);
        init();
    }

    public PoiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates the layout into this LinearLayout itself; the 12 dp padding is turned into pixels
     * for the screen density.
     */
    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        LayoutInflater.from(getContext()).inflate(R.layout.addopp_poi_view, this);
        nameText = (TextView) findViewById(R.id.addopp_poi_name);
        addressText = (TextView) findViewById(R.id.addopp_poi_address);
        checkText = (TextView) findViewById(R.id.addopp_poi_check);
    }

    public void setData(PoiInfo poi, boolean selected) {
        // A null POI gives a row with empty texts.
        nameText.setText(poi == null ? "" : poi.name);
        addressText.setText(poi == null ? "" : poi.address);
        // INVISIBLE instead of GONE keeps the mark's space, so name and address do not shift
        // between selected and unselected rows.
        checkText.setVisibility(selected ? VISIBLE : INVISIBLE);
        nameText.setTextColor(getResources().getColor(selected ? R.color.color_fc8529 : R.color.color_333333));
    }
}
