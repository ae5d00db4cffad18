/*
 * Shows the user's opportunities in two tabs, a circle list and a record list. Both fragments are
 * stacked in one container and toggled by hide and show transactions when the RadioGroup selection
 * changes, and each switch also swaps the two buttons' text colours. On first use it shows a help
 * overlay, which blocks touches until it is closed with its button or Back. Every onResume
 * refreshes the circle list.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.base.in.ResultCallbacks;
import com.dortefen.crm.qudao.logic.crm.nearby.fragment.MyOppCircleListFragment;
import com.dortefen.crm.qudao.logic.crm.nearby.fragment.MyRecordListFragment;

public class MyOppListActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        ResultCallbacks.ResultCallback {

    private ImageButton backButton;
    private RadioGroup checkGroup;
    private RadioButton circleRadioButton;
    private RadioButton recordRadioButton;

    private MyOppCircleListFragment circleListFragment;
    private MyRecordListFragment recordListFragment;
    private LinearLayout helpLayout;
    private ImageButton helpCloseButton;

    private void initViews() {
        helpLayout = (LinearLayout) findViewById(R.id.what_is_opp_circle_help_layout);
        helpCloseButton = (ImageButton) findViewById(R.id.what_is_opp_circle_close_btn);
        backButton = (ImageButton) findViewById(R.id.my_opp_list_back_btn);
        checkGroup = (RadioGroup) findViewById(R.id.my_opp_list_check_rg);
        circleRadioButton = (RadioButton) findViewById(R.id.my_opp_list_circle_rb);
        recordRadioButton = (RadioButton) findViewById(R.id.my_opp_list_record_rb);

        // the help overlay is shown only once
        boolean isNeverShow = PrefsUtil.getBoolean("com.dortefen.crm.opp.circle", true);
        // The flag is cleared before the overlay appears, so the overlay never shows again even if
        // the user leaves without closing it.
        if (isNeverShow) {
            PrefsUtil.putBoolean("com.dortefen.crm.opp.circle", false);
            helpLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        checkGroup.setOnCheckedChangeListener(this);
        helpCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                helpLayout.setVisibility(View.GONE);
            }
        });
        // Returning true consumes every touch on the overlay, so views beneath it get none while
        // it is visible.
        helpLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Colours start with the circle tab marked as selected, white against orange. After recreation
     * the tagged fragments already exist and are reused, so they are not added a second time.
     */
    private void initFragments() {
        circleRadioButton.setTextColor(getResources().getColor(R.color.white));
        recordRadioButton.setTextColor(getResources().getColor(R.color.color_fc8529));

        circleListFragment = (MyOppCircleListFragment) getSupportFragmentManager()
                .findFragmentByTag("OppCircleListFragment");
        recordListFragment = (MyRecordListFragment) getSupportFragmentManager()
                .findFragmentByTag("MyRecordListFragment");
        if (circleListFragment != null && recordListFragment != null) {
            return;
        }

        circleListFragment = new MyOppCircleListFragment();
        recordListFragment = new MyRecordListFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.my_opp_data_layout, circleListFragment, "OppCircleListFragment");
        ft.add(R.id.my_opp_data_layout, recordListFragment, "MyRecordListFragment");
        ft.hide(recordListFragment);
        ft.commit();
    }

    /**
     * White marks the selected tab. The transaction hides the circle list and shows the record
     * list.
     */
    private void showRecordTab() {
        circleRadioButton.setTextColor(getResources().getColor(R.color.color_fc8529));
        recordRadioButton.setTextColor(getResources().getColor(R.color.white));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.wuba_enter_trans_anim, R.anim.wuba_exit_scale_anim);
        ft.hide(circleListFragment);
        ft.show(recordListFragment);
        ft.commit();
    }

    /**
     * Mirror of showRecordTab, with the enter and exit animations reversed.
     */
    private void showCircleTab() {
        circleRadioButton.setTextColor(getResources().getColor(R.color.white));
        recordRadioButton.setTextColor(getResources().getColor(R.color.color_fc8529));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.wuba_enter_scale_anim, R.anim.wuba_exit_trans_anim);
        ft.hide(recordListFragment);
        ft.show(circleListFragment);
        ft.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wuba_act_crm_nearby_opp_my_opp_layout);
        initViews();
        bindListeners();
        initFragments();
    }

    /**
     * No case is handled, so every fragment result is ignored.
     */
    @Override
    public void onResult(int targetFragment, int target, Object result) {
        switch (targetFragment) {
        default:
            break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
        case R.id.my_opp_list_circle_rb:
            showCircleTab();
            break;
        case R.id.my_opp_list_record_rb:
            showRecordTab();
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.my_opp_list_back_btn:
            finish();
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back first closes the help overlay if it is visible; otherwise it finishes. Either way
        // the first press is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (helpLayout.getVisibility() == View.VISIBLE) {
                helpLayout.setVisibility(View.GONE);
            } else {
                finish();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including the first start. onCreate has already
        // set circleListFragment by then.
        circleListFragment.refresh();
    }

}
