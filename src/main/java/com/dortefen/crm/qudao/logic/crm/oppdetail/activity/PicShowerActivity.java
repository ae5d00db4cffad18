/*
 * Full-screen image browser: onCreate reads the image paths and start index from the intent, then
 * builds one PicShowerFragment per path into a ViewPager. The title acts as a page counter. The
 * back button returns the same path list with RESULT_OK.
 */
package com.dortefen.crm.qudao.logic.crm.oppdetail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.activity.BaseActivity;
import com.dortefen.crm.qudao.logic.crm.oppdetail.adapter.PicFragmentPagerAdapter;
import com.dortefen.crm.qudao.logic.crm.oppdetail.fragment.PicShowerFragment;

import java.util.ArrayList;

/**
 * 商机图片浏览类
 */
public class PicShowerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    // 当前的默认显示项
    private int currentItem;

    private ArrayList<String> paths;

    private ArrayList<Fragment> fragments;

    private ViewPager pager;

    private void initPager() {
        fragments = new ArrayList<Fragment>();

        // One fragment per path, in order, so each page index equals its path index.
        for (int i = 0; i < paths.size(); i++) {
            PicShowerFragment fragment = new PicShowerFragment(paths.get(i), this);
            fragments.add(fragment);
        }

        PicFragmentPagerAdapter pagerAdapter = new PicFragmentPagerAdapter(
                getSupportFragmentManager(), fragments);

        pager.setAdapter(pagerAdapter);

        // -1 means no start page was given, so the pager stays on page 0.
        if (currentItem != -1) {
            pager.setCurrentItem(currentItem);
        }
    }

    private void returnResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra("paths", paths);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    public void readIntent(Intent intent) {
        currentItem = intent.getIntExtra("currentItem", -1);
        paths = intent.getStringArrayListExtra("paths");
        if (paths == null) {
            finish();
        }else{
            // The counter starts at 1; onPageSelected updates it as the pages change.
            mTitleBar.setTitleText("1 of " + paths.size());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = true;
        // For multi-pointer events the second pointer is read first. Any exception from that read
        // or from normal dispatch is swallowed, and the event is then reported as handled.
        if (ev.getPointerCount() > 1) {
            try {
                ev.getX(1);
                result = super.dispatchTouchEvent(ev);
            } catch (Exception e) {
                // 多点触控时忽略分发异常
            }
        } else {
            try {
                result = super.dispatchTouchEvent(ev);
            } catch (Exception e) {
                // 忽略分发异常
            }
        }
        return result;
    }

    /**
     * 初始化信息
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCRMContentView(R.layout.wuba_act_so_pic_shower);

        mTitleBar.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button hands the unchanged path list to the caller.
                returnResult();
            }
        });
        mTitleBar.setRightLayoutVisiable(false);

        pager = (ViewPager) findViewById(R.id.pager);
        // Keeps up to ten pages on each side of the current one alive, so swiping back through a
        // small set does not rebuild fragments.
        pager.setOffscreenPageLimit(10);
        pager.setOnPageChangeListener(this);

        // readIntent must run before initPager, which iterates paths.
        readIntent(getIntent());
        initPager();

        // 统计事件
        MobclickAgent.onEvent(this, "event_58mis_shuai_play");
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // position is zero-based, e.g. index 2 of 5 paths shows "3 of 5".
        mTitleBar.setTitleText((position+1) + " of " + paths.size());
    }
}
