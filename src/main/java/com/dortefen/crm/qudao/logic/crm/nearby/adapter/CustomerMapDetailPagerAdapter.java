/*
 * Pages a fixed list of prebuilt CustomerMapDetailView objects in a ViewPager. Each page key is
 * the view itself: it is added to the container when shown and removed when destroyed.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dortefen.crm.qudao.logic.crm.nearby.view.CustomerMapDetailView;

import java.util.ArrayList;

/**
 * 功能：CustomerMapDetailView的适配（ViewPager）
 */
public class CustomerMapDetailPagerAdapter extends PagerAdapter {

	private ArrayList<CustomerMapDetailView> views = null;

	public CustomerMapDetailPagerAdapter(
			ArrayList<CustomerMapDetailView> views) {
		this.views = views;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return views != null ? views.size() : 0;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged rebuild every page, so changes to the list show
		// up.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Index 0 puts the view first among the container's children; the same instance is
		// returned as the key that isViewFromObject compares by identity.
		container.addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
