/*
 * Hosts a SearchFragment for nearby search results and ties the location service to the activity's
 * lifecycle. onCreate registers the activity with the application and in ActivityRegistry under
 * "SearchResultActivity", starts LocationManager and adds the fragment once; onPause stops
 * location updates, onResume starts them again and onDestroy stops them. Pressing back opens
 * IndustryListActivity with the last known location and address instead of only finishing. Each
 * dialog button callback goes to the base activity and then to the fragment.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.baidu.mapapi.model.LatLng;
import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.LocationObject;
import com.dortefen.crm.qudao.logic.crm.nearby.fragment.SearchFragment;
import com.dortefen.crm.qudao.logic.crm.nearby.map.ActivityRegistry;
import com.dortefen.crm.qudao.unit.map.location.LocationManager;
import com.dortefen.crm.qudao.view.dialog.simpledialog.SimpleDialogListener;

import java.io.Serializable;

public class SearchResultActivity extends BaseActivity implements SimpleDialogListener{

    private SearchFragment searchFragment;

    /**
     * Looks the fragment up by container id, so one restored into the container is reused; unlike
     * a back-stack add, this one is added without a back-stack entry.
     */
    private void showSearchFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        searchFragment = (SearchFragment) fragmentManager.findFragmentById(R.id.search_result_frame_layout);
        if (searchFragment != null) {
            return;
        }
        searchFragment = new SearchFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.search_result_frame_layout, searchFragment);
        transaction.commit();
    }

    /**
     * Latitude and longitude become decimal strings by concatenation; the address is read from
     * LocationManager separately.
     */
    private LocationObject buildLocationObject(){
        LocationObject object = new LocationObject();
        object.setLatitude(""+getCurrentLatLng().latitude);
        object.setLongitude("" + getCurrentLatLng().longitude);
        object.setAddress(LocationManager.getInstance().getAddress());
        return object;
    }

    /**
     * Returns whatever LocationManager last recorded; buildLocationObject reads its latitude and
     * longitude.
     */
    private LatLng getCurrentLatLng(){
        return LocationManager.getInstance().getLastLocation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MisApplication.getInstance().addActivity(this);
        // Started here so a location is available early; onResume's isStarted check then skips a
        // second start right after onCreate.
        LocationManager.getInstance().start();
        setContentView(R.layout.wuba_act_crm_nearby_opp_search_result_layout);
        showSearchFragment();
        ActivityRegistry.activities.put("SearchResultActivity", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationManager.getInstance().stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The isStarted checks keep stop and start paired, so pause and resume never repeat the
        // same call.
        if (LocationManager.getInstance().isStarted()) {
            LocationManager.getInstance().stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!LocationManager.getInstance().isStarted()) {
            LocationManager.getInstance().start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the initial press (repeat count 0) navigates and consumes the event;
                // auto-repeated events go to the base handling.
                if (event.getRepeatCount() == 0) {
                    Intent intent = new Intent();
                    intent.setClass(this, IndustryListActivity.class);
                    // The location travels as "action_data_location" together with the fixed
                    // "action_from_list" value under "action_to_industry".
                    intent.putExtra("action_data_location", buildLocationObject());
                    intent.putExtra("action_to_industry", "action_from_list");
                    startActivity(intent);
                    finish();
                    value = true;
                } else {
                    value = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                value = super.onKeyDown(keyCode, event);
        }
        return value;
    }

    /**
     * Each callback lets BaseActivity handle the click first, then passes the same request code,
     * and the tag in the two-argument forms, to the fragment.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {
        super.onNegativeButtonClicked(requestCode);
        searchFragment.onNegativeButtonClicked(requestCode);
    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Serializable tag) {
        super.onNegativeButtonClicked(requestCode, tag);
        searchFragment.onNegativeButtonClicked(requestCode, tag);
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
        super.onNeutralButtonClicked(requestCode);
        searchFragment.onNeutralButtonClicked(requestCode);
    }

    @Override
    public void onNeutralButtonClicked(int requestCode, Serializable tag) {
        super.onNeutralButtonClicked(requestCode, tag);
        searchFragment.onNeutralButtonClicked(requestCode, tag);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        super.onPositiveButtonClicked(requestCode);
        searchFragment.onPositiveButtonClicked(requestCode);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Serializable tag) {
        super.onPositiveButtonClicked(requestCode, tag);
        searchFragment.onPositiveButtonClicked(requestCode, tag);
    }
}
