/*
 * Hosts two fragments stacked in one container: a keyword page (page 1) and an industry list page
 * (page 2). It switches between them with hide and show transactions. currentPage tracks which
 * page is visible, so Back and state restore know where the user is. Fragments report through
 * onResult(targetFragment, target, result). targetFragment 1 goes to onPrimaryResult and 2 to
 * onSecondaryResult; these either switch pages or finish. The intent's industry action and
 * location are read once and exposed through getters.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.base.in.ResultCallbacks;
import com.dortefen.crm.qudao.logic.crm.nearby.bean.LocationObject;
import com.dortefen.crm.qudao.logic.crm.nearby.fragment.IndustryListFragment;
import com.dortefen.crm.qudao.logic.crm.nearby.fragment.KeyWordFragment;

public class IndustryListActivity extends BaseActivity implements
        ResultCallbacks.ResultCallback {

    private KeyWordFragment keyWordFragment;
    private IndustryListFragment industryListFragment;
    /**
     * 1 means the keyword page and 2 the industry page. It is saved under "current_page" and
     * decides what Back does.
     */
    private int currentPage = 1;
    private String actionToIndustry = null;
    private LocationObject location;

    /**
     * Targets 0 and 1 both finish, and 2 opens the industry page. The result object is not used.
     */
    private void onPrimaryResult(int target, Object result) {
        switch (target) {
        case 0:
            finish();
            break;
        case 1:
            finish();
            break;
        case 2:
            showIndustryPage();
            break;

        default:
            break;
        }
    }

    /**
     * Target 0 returns to the keyword page and 1 finishes. Other targets are ignored.
     */
    private void onSecondaryResult(int target, Object result) {
        switch (target) {
        case 0:
            showKeyWordPage();
            break;
        case 1:
            finish();
            break;
        default:
            break;
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        actionToIndustry = intent.getStringExtra("action_to_industry");
        location = (LocationObject) intent.getParcelableExtra("action_data_location");
    }

    private void createFragments() {
        keyWordFragment = new KeyWordFragment();
        keyWordFragment.setCallback(this);
        industryListFragment = new IndustryListFragment();
        industryListFragment.setNavigationListener(this);
    }

    /**
     * Both fragments go into the same container under fixed tags, with the industry page hidden.
     * Switching is then just hide and show, and onCreate can find them by tag after recreation.
     */
    private void addFragments() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.nearby_opp_industry_layout, keyWordFragment, "keyword_page");
        ft.add(R.id.nearby_opp_industry_layout, industryListFragment, "industry_page");
        ft.hide(industryListFragment);
        ft.commit();
    }

    private void showKeyWordPage() {
        // Set before the transaction so Back and saved state agree with the visible page.
        currentPage = 1;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.wuba_enter_scale_anim, R.anim.wuba_exit_trans_anim);
        ft.hide(industryListFragment);
        ft.show(keyWordFragment);
        ft.commit();
    }

    private void showIndustryPage() {
        currentPage = 2;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.wuba_enter_trans_anim, R.anim.wuba_exit_scale_anim);
        ft.hide(keyWordFragment);
        ft.show(industryListFragment);
        ft.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wuba_act_crm_nearby_opp_industry_layout);

        readIntent();
        // After recreation the FragmentManager has restored both fragments. They are looked up by
        // tag and their callbacks are rebound to this new activity instance. Both fields can only
        // be non-null here, so savedInstanceState is non-null when read in that branch.
        if (savedInstanceState != null) {
            keyWordFragment = (KeyWordFragment) getSupportFragmentManager().findFragmentByTag("keyword_page");
            industryListFragment = (IndustryListFragment) getSupportFragmentManager().findFragmentByTag("industry_page");
        }
        if (keyWordFragment != null && industryListFragment != null) {
            keyWordFragment.setCallback(this);
            industryListFragment.setNavigationListener(this);
            currentPage = savedInstanceState.getInt("current_page", 1);
        } else {
            createFragments();
            addFragments();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_page", currentPage);
    }

    @Override
    public void onResult(int targetFragment, int target, Object result) {
        switch (targetFragment) {
        case 1:
            onPrimaryResult(target, result);
            break;
        case 2:
            onSecondaryResult(target, result);
            break;
        default:
            break;
        }
    }

    /**
     * Read by the hosted fragments; null if the intent lacked the extra.
     */
    public LocationObject getLocation() {
        return location;
    }

    public String getActionToIndustry() {
        return actionToIndustry;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press is consumed: page 1 closes the activity and page 2 returns to the
        // keyword page. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (currentPage == 1)
                finish();
            else if (currentPage == 2) {
                showKeyWordPage();
            }
        } else
            return super.onKeyDown(keyCode, event);
        return true;
    }

}
