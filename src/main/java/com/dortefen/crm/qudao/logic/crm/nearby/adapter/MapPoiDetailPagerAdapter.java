/*
 * Pages a list of MapPoiDetailView objects in a ViewPager, each page key being the view itself,
 * added to the container when shown and removed when destroyed. The list can be replaced through
 * setViews.
 */
package com.dortefen.crm.qudao.logic.crm.nearby.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dortefen.crm.qudao.logic.crm.nearby.view.MapPoiDetailView;

import java.util.ArrayList;

/**
 * 功能：MapPoiDetailView的适配（ViewPager）
 */
public class MapPoiDetailPagerAdapter extends PagerAdapter {

	private ArrayList<MapPoiDetailView> views = null;

	public MapPoiDetailPagerAdapter(ArrayList<MapPoiDetailView> views) {
		this.views = views;
	}

	/**
	 * The new list shows after notifyDataSetChanged; because getItemPosition returns
	 * POSITION_NONE, the pager drops every current page and instantiates pages from the new list.
	 */
	public void setViews(ArrayList<MapPoiDetailView> views) {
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
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Index 0 puts the view first among the container's children; the returned instance is the
		// key isViewFromObject matches by identity.
		container.addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
