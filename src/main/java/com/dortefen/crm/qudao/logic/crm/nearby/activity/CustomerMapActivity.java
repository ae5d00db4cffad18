/*
 * Shows a title bar above a CustomerMapFragment placed in search_result_frame_layout. The activity
 * starts the LocationManager singleton at creation and reads no intent extras itself.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.fragment.CustomerMapFragment;
import com.dortefen.crm.qudao.unit.map.location.LocationManager;
import com.dortefen.crm.qudao.view.widget.MisTitleBar;

public class CustomerMapActivity extends BaseActivity {

    private MisTitleBar titleBar;
    private CustomerMapFragment mapFragment;

    private void initTitleBar() {
        titleBar = getTitleBar();
        titleBar.setTitleText(getString(R.string.csc_customer_map));
        titleBar.getLeftBtn().setImageResource(R.drawable.wuba_mis_crm_fanhui_orange);
        titleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The custom transition is applied right after finish so the close uses the scale
                // and translate animations.
                overridePendingTransition(R.anim.wuba_enter_scale_anim, R.anim.wuba_exit_trans_anim);
            }
        });

    }

    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // Reuses a fragment already in the container, for example one restored after recreation,
        // so a second map is not stacked on top.
        if (fm.findFragmentById(R.id.search_result_frame_layout) instanceof CustomerMapFragment) {
            mapFragment = (CustomerMapFragment) fm.findFragmentById(R.id.search_result_frame_layout);
            return;
        }
        mapFragment = new CustomerMapFragment();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.search_result_frame_layout, mapFragment);
        ft.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MisApplication.getInstance().addActivity(this);
        // Location updates start before the layout is inflated and before the fragment is added.
        LocationManager.getInstance().start();
        setCRMContentView(R.layout.wuba_csc_customer_map);
        initTitleBar();
        initFragment();
    }

}
