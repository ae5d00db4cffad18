/*
 * Builds the two history fragments, registers itself as the listener of both and gives them to the
 * pager. A tap on a tab moves the pager, and every page change recolours the tabs, so the
 * highlight follows swipes too. Counts can come in through onResult at any time and only change
 * the tab texts.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortefen.crm.qudao.R;
import com.dortefen.crm.qudao.logic.base.in.ResultCallbacks;
import com.dortefen.crm.qudao.logic.crm.nearby.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的记录: the bind history (MyBindingOppFragment) and the browse history (MyBrowseOppFragment) as
 * two tabs over a pager. Each history reports its total through onResult (2 = bind, 1 = browse),
 * which is shown on its tab.
 */
public class MyRecordListFragment extends Fragment implements ResultCallbacks.ResultCallback,
        View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Match the order in which the fragments are added to the pager.
     */
    private static final int PAGE_BIND = 0;
    private static final int PAGE_BROWSE = 1;

    private TextView bindTab;
    private TextView browseTab;
    private ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nearby_my_record_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindTab = (TextView) view.findViewById(R.id.nearby_my_record_bind_tab);
        browseTab = (TextView) view.findViewById(R.id.nearby_my_record_browse_tab);
        pager = (ViewPager) view.findViewById(R.id.nearby_my_record_pager);

        MyBindingOppFragment bindFragment = new MyBindingOppFragment();
        // Set before the pager creates the pages, so their counts reach this fragment from the
        // first report.
        bindFragment.setListener(this);
        MyBrowseOppFragment browseFragment = new MyBrowseOppFragment();
        browseFragment.setListener(this);
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(bindFragment);
        fragments.add(browseFragment);

        // The child fragment manager makes the pages belong to this fragment.
        pager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragments));
        // With two pages a limit of 1 creates both at once and keeps both alive.
        pager.setOffscreenPageLimit(1);
        pager.setOnPageChangeListener(this);
        bindTab.setOnClickListener(this);
        browseTab.setOnClickListener(this);
        // Setting the listener does not report the first page, so its tab is marked here.
        markTab(PAGE_BIND);
    }

    private void markTab(int page) {
        int on = getResources().getColor(R.color.color_fc8529);
        int off = getResources().getColor(R.color.color_555555);
        bindTab.setTextColor(page == PAGE_BIND ? on : off);
        browseTab.setTextColor(page == PAGE_BROWSE ? on : off);
    }

    @Override
    public void onResult(int eventtype, int status, Object result) {
        // A null result shows as "0"; eventtype 2 with result 5 gives the bind tab the bind label
        // with "5". status is ignored, and any other eventtype changes nothing.
        String count = result == null ? "0" : result.toString();
        if (eventtype == 2) {
            bindTab.setText(getString(R.string.nearby_my_record_tab_count,
                    getString(R.string.nearby_my_record_bind), count));
        } else if (eventtype == 1) {
            browseTab.setText(getString(R.string.nearby_my_record_tab_count,
                    getString(R.string.nearby_my_record_browse), count));
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are matched by view identity; anything else is ignored.
        if (v == bindTab) {
            pager.setCurrentItem(PAGE_BIND);
        } else if (v == browseTab) {
            pager.setCurrentItem(PAGE_BROWSE);
        }
    }

    @Override
    public void onPageSelected(int position) {
        markTab(position);
    }

    /**
     * Required by the listener; scrolling needs no handling.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
