/*
 * Pager adapter that shows a fixed list of prepared views, one page per view.
 */
package com.dortefen.crm.qudao.logic.crm.addopp.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class BaiduPoiResultAdapter extends PagerAdapter {
    private ArrayList<View> views = new ArrayList<View>();

    public BaiduPoiResultAdapter(ArrayList<View> views) {
        if (views != null) {
            // Only the list is copied, so later changes to the caller's list do not reach the
            // pager.
            this.views.addAll(views);
        }

    }

    public void setViews(ArrayList<View> views) {
        this.views.clear();
        if (views != null) {
            this.views.addAll(views);
        }
        // POSITION_NONE below makes every page be dropped and re-added after this call, so the new
        // views appear.
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return views.size() == 0 ? 0 : views.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Pages are added at child index 0; the pager tracks pages by the returned object, not by
        // child order.
        container.addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
