/*
 * Entry screen for nearby opportunities. On creation it applies the app's status bar style, starts
 * the shared LocationManager, attaches a single NearbyOppFragment, registers itself in
 * ActivityRegistry, and records an analytics event through MobclickAgent. Back simply finishes. A
 * fragment result with targetFragment 0 re-shows the fragment.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.base.in.ResultCallbacks;
import com.dortefen.crm.qudao.logic.crm.nearby.fragment.NearbyOppFragment;
import com.dortefen.crm.qudao.logic.crm.nearby.map.ActivityRegistry;
import com.dortefen.crm.qudao.unit.map.location.LocationManager;

public class NearbyOppActivity extends BaseActivity implements ResultCallbacks.ResultCallback {

    private NearbyOppFragment oppFragment;

    private void initFragment() {
        // After recreation the fragment is found by its container id and reused, so a second copy
        // is never added.
        oppFragment = (NearbyOppFragment) getSupportFragmentManager().findFragmentById(R.id.nearby_opp_main_layout);
        if (oppFragment != null) {
            return;
        }
        oppFragment = new NearbyOppFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.nearby_opp_main_layout, oppFragment);
        ft.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MisApplication.getInstance().applyStatusBarStyle(this);
        // Location updates start before the layout and fragment are set up.
        LocationManager.getInstance().start();
        setContentView(R.layout.wuba_act_crm_nearby_opp_main_layout);
        initFragment();
        // The activity is stored in ActivityRegistry.activities under the key
        // "NearbyOppActivity".
        ActivityRegistry.activities.put("NearbyOppActivity", this);
        MobclickAgent.onEvent(this, "event_58mis_crm_nearby");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // A first Back press closes the activity and is consumed; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onResult(int targetFragment, int target, Object result) {
        // Only targetFragment 0 is handled: it shows oppFragment again without hiding anything
        // else. Other values are ignored.
        switch (targetFragment) {
        case 0:
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.show(oppFragment);
            ft.commit();
            break;
        default:
            break;
        }
    }

}
