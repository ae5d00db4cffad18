/*
 * Hosts two list fragments in a ViewPager driven by a SlidingTabLayout: the release fragment at
 * page 0 and the reserve fragment at page 1. Every page change is mirrored by a
 * FragmentTransaction that shows one fragment and hides the other. onCreate must run initViews
 * before initFragments, because the latter binds the adapter to viewPager and tabLayout. An intent
 * whose "from" extra is "push" picks the page from its "type" extra, and onNewIntent also reloads
 * that fragment. Page selection and onResult codes 1 and 2 hide the alert badge on tab 0 or tab 1.
 */
package com.dortefen.crm.qudao.logic.crm.remind.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dortefen.crm.qudao.MisApplication;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.api.prefs.PrefsUtil;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.base.bean.AlertCount;
import com.dortefen.crm.qudao.logic.base.in.ResultCallbacks;
import com.dortefen.crm.qudao.logic.crm.remind.adapter.CacheFragmentStatePagerAdapter;
import com.dortefen.crm.qudao.logic.crm.remind.fragment.Client4ReleaseFragment;
import com.dortefen.crm.qudao.logic.crm.remind.fragment.Client4ReserveFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortefen.crm.qudao.view.widget.tab.SlidingTabLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Remind4ClientActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, ResultCallbacks.ResultCallback, Response.ErrorListener {

    private ImageButton backButton;

    private ViewPager viewPager;

    private List<Fragment> fragments;

    private Intent newIntent = null;

    private String fromSource = null;

    private RemindPagerAdapter pagerAdapter;

    private SlidingTabLayout tabLayout;

    private Client4ReleaseFragment releaseFragment;

    private Client4ReserveFragment reserveFragment;

    private String pushType = null;


    /**
     * Looks up the back button, pager and tab layout; initFragments and initListeners dereference
     * these fields, so this must run first. Registering this activity as the tab layout's
     * page-change listener is how onPageSelected gets called.
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.wuba_remind_back_btn);
        viewPager = (ViewPager) findViewById(R.id.wuba_remind_viewpager);
        tabLayout = (SlidingTabLayout) findViewById(R.id.wuba_remind_title_tab_ly);
        tabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.color_fc8529));
        tabLayout.setOnPageChangeListener(this);
        tabLayout.setDistributeEvenly(true);
    }

    /**
     * Builds the two fragments in page order, release at index 0 and reserve at index 1. That
     * order must match TITLES in RemindPagerAdapter and the indices used by every show/hide pair
     * and setAlertCount call. Both fragments are also added to client_remind_main_layout in the
     * same transaction that then shows one and hides the other.
     */
    private void initFragments() {
        fragments = new ArrayList<Fragment>();
        releaseFragment = new Client4ReleaseFragment();
        reserveFragment = new Client4ReserveFragment();

        // Each fragment keeps this activity through a different setter: the loader for the release
        // fragment and the page listener for the reserve fragment.
        releaseFragment.setLoader(this);
        reserveFragment.setPageListener(this);
        fragments.add(releaseFragment);
        fragments.add(reserveFragment);

        FragmentManager fm = this.getSupportFragmentManager();
        pagerAdapter = new RemindPagerAdapter(fm, fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);

        FragmentTransaction ft1 = this.getSupportFragmentManager().beginTransaction();
        ft1.add(R.id.client_remind_main_layout, releaseFragment);
        ft1.add(R.id.client_remind_main_layout, reserveFragment);
        // With "from" equal to "push", type "1" selects page 1, and any other type, including a
        // missing one (null), selects page 0. With no "from" extra at all, page 0 is used.
        Intent intent = getIntent();
        //推送后跳转
        if (intent.hasExtra("from")) {
            fromSource = intent.getStringExtra("from");
            pushType = intent.getStringExtra("type");
            //预约提醒
            if (fromSource.equals("push")) {
                if ("1".equals(pushType)) {
                    viewPager.setCurrentItem(1);
                    ft1.show(reserveFragment);
                    ft1.hide(releaseFragment);
                    ft1.commit();
                }
                //即将释放
                else if ("2".equals(pushType)) {
                    viewPager.setCurrentItem(0);
                    ft1.show(releaseFragment);
                    ft1.hide(reserveFragment);
                    ft1.commit();
                } else {
                    viewPager.setCurrentItem(0);
                    ft1.show(releaseFragment);
                    ft1.hide(reserveFragment);
                    ft1.commit();
                }
            }
        } else {
            viewPager.setCurrentItem(0);
            ft1.show(releaseFragment);
            ft1.hide(reserveFragment);
            ft1.commit();
        }
    }

    private void initEmptyStep() {
    }

    /**
     * The tab-click handler only swaps which fragment is visible; it leaves the alert badges
     * alone.
     */
    private void initListeners() {
        backButton.setOnClickListener(this);
        tabLayout.setOnTabClickListener(new SlidingTabLayout.onTabClickListener() {

            @Override
            public void OnTabClick(View v, int position) {

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (position == 0) {
                    ft.show(releaseFragment);
                    ft.hide(reserveFragment);
                    ft.commit();
                } else {
                    ft.show(reserveFragment);
                    ft.hide(releaseFragment);
                    ft.commit();
                }
            }
        });
    }

    /**
     * Result code 1 hides tab 0's badge and code 2 hides tab 1's badge; arg1, msg and every other
     * code are ignored.
     */
    @Override
    public void onResult(int what, int arg1, Object msg) {
        switch (what) {
            case 1:
                tabLayout.setAlertCount(0, View.GONE);
                break;

            case 2:
                tabLayout.setAlertCount(1, View.GONE);
                break;

            default:
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wuba_remind_back_btn:
                finish();
                break;
        }
    }

    /**
     * Registers with the application's activity list before inflating the layout. The init calls
     * that follow depend on that layout and on fields set by one another, so their order matters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MisApplication.getInstance().addActivity(this);
        setContentView(R.layout.wuba_act_crm_remind_4_client_layout);
        initViews();
        initFragments();
        initListeners();
        initEmptyStep();
    }

    /**
     * Volley failure path: closes the loading dialog, then hands the error to the callback
     * inherited from the base activity.
     */
    public void onErrorResponse(VolleyError e) {
        dismissLoadingDialog();
        this.callback.onException(e);
    }

    /**
     * If the title menu popup is showing, the back key only dismisses it; otherwise it finishes
     * the activity. Either way the event is then passed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mTitleMenuPopu != null && mTitleMenuPopu.isShowing()) {
                dismissPopupWindow();
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 必须显示的调用这句话，否则getIntent()取出的还是旧的Intent对象
        setIntent(intent);

        // Here only a "from" of "push" has an effect. Type "1" goes to page 1 and everything else
        // goes to page 0. Both fragments already exist from onCreate, so the chosen one is told to
        // reload its data.
        newIntent = this.getIntent();

        if ("push".
                equals(newIntent.getStringExtra("from")))
        {
            FragmentTransaction ft1 = this.getSupportFragmentManager().beginTransaction();
            String pushType = newIntent.getStringExtra("type");
            if ("2".equals(pushType)) {
                viewPager.setCurrentItem(0);
                releaseFragment.reloadData();
                ft1.show(releaseFragment);
                ft1.hide(reserveFragment);
                ft1.commit();
            } else if ("1".equals(pushType)) {
                viewPager.setCurrentItem(1);
                reserveFragment.reloadData();
                ft1.show(reserveFragment);
                ft1.hide(releaseFragment);
                ft1.commit();
            } else {
                viewPager.setCurrentItem(0);
                releaseFragment.reloadData();
                ft1.show(releaseFragment);
                ft1.hide(reserveFragment);
                ft1.commit();
            }
        }
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Index 0 shows the release fragment and any other index shows the reserve fragment. The badge
     * on the selected tab is then hidden, for indices 0 and 1 only.
     */
    public void onPageSelected(int itemId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (itemId == 0) {
            ft.show(releaseFragment);
            ft.hide(reserveFragment);
        } else {
            ft.show(reserveFragment);
            ft.hide(releaseFragment);
        }
        ft.commit();
        switch (itemId) {
            case 0:
                tabLayout.setAlertCount(0, View.GONE);
                break;

            case 1:
                tabLayout.setAlertCount(1, View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * After the base handling, the confirm-dialog event with its msgId and payload is passed to
     * both fragments.
     */
    @Override
    public void onPositiveButtonClicked(int msgId, Serializable serializable) {
        super.onPositiveButtonClicked(msgId, serializable);
        releaseFragment.onPositiveButtonClicked(msgId, serializable);
        reserveFragment.onPositiveButtonClicked(msgId, serializable);
    }

    /**
     * Serves fragments from the shared list, while the page count comes from TITLES. The list
     * therefore needs at least as many entries as TITLES; a null list makes createItem return
     * null.
     */
    private static class RemindPagerAdapter extends CacheFragmentStatePagerAdapter {
        private static final String[] TITLES = new String[] { "即将释放", "预约" };

        private List<Fragment> fragments;

        public RemindPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            super(fragmentManager);
            this.fragments = fragments;
        }

        @Override
        protected Fragment createItem(int position) {
            return fragments != null ? fragments.get(position) : null;
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }

    /**
     * Parses the response's "data" field into an AlertCount. If totalRemindNumber and oaCount are
     * both zero, badges 0 to 3 are hidden. Otherwise the error layout is hidden, and each badge
     * whose count is positive is shown. For example, toBeReleaseNumber 3 with orderNumber 0 shows
     * only tab 0's badge. Badges with zero counts are left as they were. Any parse failure goes to
     * callback.onException.
     */
    private Response.Listener<String> countListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            dismissLoadingDialog();
            try {
                JSONObject jsonObject = JSON.parseObject(response);
                String data = jsonObject.getString("data");
                AlertCount alertCount = JSON.parseObject(data, AlertCount.class);
                if (alertCount.totalRemindNumber == 0 && alertCount.oaCount == 0) {
                    for (int i = 0; i< 4; i++) {
                        tabLayout.setAlertCount(i, View.GONE);
                    }
                } else {
                    mErrorLayout.setVisibility(View.GONE);
                    if (alertCount.toBeReleaseNumber > 0) {
                        tabLayout.setAlertCount(0, View.VISIBLE);
                    }
                    if (alertCount.orderNumber > 0) {
                        tabLayout.setAlertCount(1, View.VISIBLE);
                    }
                    if (alertCount.recommendNumber > 0) {
                        tabLayout.setAlertCount(2, View.VISIBLE);
                    }
                    if (alertCount.gatheringNumber > 0) {
                        tabLayout.setAlertCount(3, View.VISIBLE);
                    }
                }
                // Reads the saved default menu id from preferences, after the badges have been
                // updated.
                mSelectId = PrefsUtil.getInt("com.dortefen.crm.qudao.Remind.default.menu");
            } catch (Exception e) {
                callback.onException(e);
            }
        }
    };
}
