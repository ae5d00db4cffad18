/*
 * Builds a padded white vertical stack of three single-line, end-ellipsized texts in code and
 * fills it from the PoiDetailInfo given to the constructor. The address and distance lines are
 * hidden when they have nothing to show, while the name line always stays.
 */
package com.dortefen.crm.qudao.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortefen.crm.qudao.logic.base.bean.PoiDetailInfo;

import java.util.Locale;

/**
 * A page of the map's POI pager: the opportunity name, its address and its distance.
 */
public class PoiDetailView extends LinearLayout {

    private TextView nameText;
    private TextView addressText;
    private TextView distanceText;

    /**
     * This constructor sets no POI, so all three lines stay empty.
     */
    public PoiDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PoiDetailView(Context context, PoiDetailInfo poi) {
        super(context);
        initView();
        setPoi(poi);
    }

    private void initView() {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Truncates rather than rounds, e.g. 12dp at density 2.625 is 31.5 and becomes 31 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        nameText = text(16, "#333333");
        addressText = text(13, "#8e8e8e");
        distanceText = text(13, "#8e8e8e");
    }

    private TextView text(float sp, String color) {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(Color.parseColor(color));
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    private void setPoi(PoiDetailInfo poi) {
        if (poi == null) {
            return;
        }
        nameText.setText(poi.getOpportunityName());
        addressText.setText(poi.getOpportunityAddress());
        addressText.setVisibility(TextUtils.isEmpty(poi.getOpportunityAddress()) ? View.GONE : View.VISIBLE);
        float distance = poi.getDistance();
        // Zero or negative hides the line; 1534 shows "1.5km" and 850.7 shows "850m", as the cast
        // truncates.
        if (distance > 0) {
            distanceText.setText(distance >= 1000
                    ? String.format(Locale.CHINA, "%.1fkm", distance / 1000f)
                    : String.format(Locale.CHINA, "%dm", (int) distance));
        } else {
            distanceText.setVisibility(View.GONE);
        }
    }
}
