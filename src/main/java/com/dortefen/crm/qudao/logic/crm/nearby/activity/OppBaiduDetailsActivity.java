/*
 * Hosts one detail fragment for a nearby opportunity and feeds it the data carried by the
 * launching intent. onCreate inflates the layout, makes sure a single PoiDetailFragment sits in
 * the container, then passes the intent's "data" bean, "id" and "hitword" extras to it and asks it
 * to load. Each dialog button callback is handled by the base activity first and then forwarded to
 * the same fragment, so the fragment field must be set before any dialog reports back. The first
 * press of back finishes the activity directly.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.OppDetailBean;
import com.dortefen.crm.qudao.logic.crm.nearby.fragment.PoiDetailFragment;
import com.dortefen.crm.qudao.view.dialog.simpledialog.SimpleDialogListener;

import java.io.Serializable;

public class OppBaiduDetailsActivity extends BaseActivity implements SimpleDialogListener {
    private OppDetailBean detailBean;
    private PoiDetailFragment poiDetailFragment;

    /**
     * Reuses a fragment already registered under the "PoiDetailFragment" tag, for example after
     * the activity is recreated, instead of adding a second one; either way poiDetailFragment is
     * non-null when this returns.
     */
    private void addPoiDetailFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        poiDetailFragment = (PoiDetailFragment) fragmentManager.findFragmentByTag("PoiDetailFragment");
        if (poiDetailFragment != null) {
            return;
        }
        poiDetailFragment = new PoiDetailFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.nearby_opp_details_layout, poiDetailFragment, "PoiDetailFragment");
        // The add is placed on the back stack with no name.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Public, so it can run again with another intent; each call replaces detailBean and asks the
     * existing fragment to load again.
     */
    public void handleIntent(Intent intent) {
        String hitWord = intent.getStringExtra("hitword");
        String uid = intent.getStringExtra("id");
        detailBean = (OppDetailBean) intent.getSerializableExtra("data");
        // setOppData is called before loadOppDetail, in that order, so the fragment has the bean,
        // uid and search word before loading starts.
        poiDetailFragment.setOppData(detailBean, uid, hitWord);
        poiDetailFragment.loadOppDetail();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wuba_act_crm_nearby_opp_details_layout);
        // Order matters: handleIntent dereferences poiDetailFragment, which this call sets.
        addPoiDetailFragment();
        handleIntent(getIntent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the initial press (repeat count 0) finishes the activity and consumes the
                // event; auto-repeated back events from holding the key go to the base handling.
                if (event.getRepeatCount() == 0) {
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
     * Each of the six dialog callbacks lets BaseActivity handle the click first, then passes the
     * same request code, and the tag in the two-argument forms, on to the fragment.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {
        super.onNegativeButtonClicked(requestCode);
        poiDetailFragment.onNegativeButtonClicked(requestCode);
    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Serializable tag) {
        super.onNegativeButtonClicked(requestCode, tag);
        poiDetailFragment.onNegativeButtonClicked(requestCode, tag);
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
        super.onNeutralButtonClicked(requestCode);
        poiDetailFragment.onNeutralButtonClicked(requestCode);
    }

    @Override
    public void onNeutralButtonClicked(int requestCode, Serializable tag) {
        super.onNeutralButtonClicked(requestCode, tag);
        poiDetailFragment.onNeutralButtonClicked(requestCode, tag);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        super.onPositiveButtonClicked(requestCode);
        poiDetailFragment.onPositiveButtonClicked(requestCode);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Serializable tag) {
        super.onPositiveButtonClicked(requestCode, tag);
        poiDetailFragment.onPositiveButtonClicked(requestCode, tag);
    }
}
