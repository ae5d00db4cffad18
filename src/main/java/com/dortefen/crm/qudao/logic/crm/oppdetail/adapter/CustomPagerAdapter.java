/*
 * Supplies a ViewPager with a list of PoiDetailView pages that are already built. A page is added
 * to the container when the pager asks for it and removed when it is destroyed, and the page view
 * is itself the key object the pager tracks.
 */
package com.dortefen.crm.qudao.logic.crm.oppdetail.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dortefen.crm.qudao.view.widget.PoiDetailView;

import java.util.ArrayList;

public class CustomPagerAdapter extends PagerAdapter {

	private ArrayList<PoiDetailView> views;

	public CustomPagerAdapter(ArrayList<PoiDetailView> views) {
		this.views = views;
	}

	public void setViews(ArrayList<PoiDetailView> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// A null list is treated as having no pages.
		return views != null ? views.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		container.addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE marks every page as gone on notifyDataSetChanged, so after setViews swaps
		// the list the pager destroys and re-instantiates all pages.
		return POSITION_NONE;
	}

}
