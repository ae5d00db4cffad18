package com.dortefen.crm.qudao.logic.crm.nearby.activity;

import android.os.Bundle;
import android.view.View;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;

/**
 * 什么是商圈: explains what a trade area is, how to create one and how to use it. Opened from the
 * trade-area dialog of the nearby search (SearchFragment) sliding in from the bottom, and leaves
 * the same way.
 */
public class WhatIsOppCircleListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitleText(getResources().getString(R.string.nearby_what_is_opp_circle_title));
        getTitleBar().setRightLayoutVisiable(false);
        getTitleBar().setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setCRMContentView(R.layout.nearby_what_is_opp_circle);
    }

    @Override
    public void finish() {
        super.finish();
        // Slides out to the bottom, undoing the way SearchFragment opened it.
        overridePendingTransition(0, R.anim.wuba_anim_bottom_hide);
    }
}
