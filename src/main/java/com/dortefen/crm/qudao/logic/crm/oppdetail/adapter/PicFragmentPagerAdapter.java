/*
 * Serves a fixed list of fragments to a ViewPager by index. FragmentPagerAdapter keeps each
 * fragment it creates in the FragmentManager and calls getItem only the first time a page is
 * needed.
 */
package com.dortefen.crm.qudao.logic.crm.oppdetail.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class PicFragmentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;

    public PicFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // The superclass returns POSITION_UNCHANGED, so existing pages are kept when
        // notifyDataSetChanged is called.
        return super.getItemPosition(object);
    }


}
