package com.dortefen.crm.qudao.logic.crm.addopp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.crm.addopp.listener.PoiEventListener;

/**
 * One POI search result: its number, name, address, distance from the user and a choose button.
 * Type 0 is a card in the map's pager, where tapping the card reports onPoiFocused; type 1 is a
 * list row, whose own taps are left to the ListView. The choose button reports onPoiSelected in
 * both.
 */
public class PoiResultView extends LinearLayout implements View.OnClickListener {

    public static final int TYPE_MAP = 0;
    public static final int TYPE_LIST = 1;

    private TextView indexText;
    private TextView nameText;
    private TextView addressText;
    private TextView distanceText;
    private Button chooseButton;

    private int index;
    private PoiEventListener listener;

    public PoiResultView(Context context) {
        super(context);
        init();
    }

    public PoiResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.white));
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        LayoutInflater.from(getContext()).inflate(R.layout.addopp_poi_result_view, this);
        indexText = (TextView) findViewById(R.id.addopp_poi_result_index);
        nameText = (TextView) findViewById(R.id.addopp_poi_result_name);
        addressText = (TextView) findViewById(R.id.addopp_poi_result_address);
        distanceText = (TextView) findViewById(R.id.addopp_poi_result_distance);
        chooseButton = (Button) findViewById(R.id.addopp_poi_result_choose);
        chooseButton.setOnClickListener(this);
    }

    /**
     * @param center the user's location, or null when unknown (no distance is shown then)
     * @param type   TYPE_MAP or TYPE_LIST
     * @param index  the POI's position in the result list, reported back to the listener
     */
    public void setData(PoiInfo poi, LatLng center, int type, int index, PoiEventListener listener) {
        this.index = index;
        this.listener = listener;
        indexText.setText(String.valueOf(index + 1));
        nameText.setText(poi == null ? "" : poi.name);
        addressText.setText(poi == null ? "" : poi.address);

        double metres = poi == null ? -1 : DistanceUtil.getDistance(center, poi.location);
        if (metres < 0) {
            distanceText.setVisibility(GONE);
        } else {
            distanceText.setVisibility(VISIBLE);
            distanceText.setText(formatDistance(metres));
        }

        if (type == TYPE_MAP) {
            setOnClickListener(this);
        } else {
            // A clickable row would swallow the ListView's item clicks.
            setOnClickListener(null);
            setClickable(false);
        }
    }

    private String formatDistance(double metres) {
        if (metres < 1000) {
            return getResources().getString(R.string.addopp_poi_distance_m, (int) metres);
        }
        return getResources().getString(R.string.addopp_poi_distance_km, metres / 1000);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == chooseButton) {
            listener.onPoiSelected(index);
        } else {
            listener.onPoiFocused(index);
        }
    }
}
