/*
 * Supplies a ViewPager with fragments from a list given at construction. FragmentStatePagerAdapter
 * adds and removes them and keeps their saved state as pages move in and out of range.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments = null;

    public MyFragmentPagerAdapter(FragmentManager fragmentManager,
                                  List<Fragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // A null list gives a count of 0, so the pager never asks for an item.
        return fragments != null ? fragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This override and isViewFromObject only delegate to the base class.
        super.destroyItem(container, position, object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return super.isViewFromObject(view, object);
    }
}
