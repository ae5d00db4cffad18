/*
 * List adapter that renders PoiInfo entries as PoiView rows and marks at most one row as selected.
 * Neither setter notifies the list, so the caller must call notifyDataSetChanged after changing
 * the data or the selection.
 */
package com.dortefen.crm.qudao.logic.crm.addopp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.mapapi.search.core.PoiInfo;
import com.dortefen.crm.qudao.logic.crm.addopp.view.PoiView;

import java.util.ArrayList;

public class BaiduPoiListAdapter extends BaseAdapter {
    /**
     * -1 marks no row as selected, because no position equals it.
     */
    private int selectedIndex = -1;
    private Context context;
    private ArrayList<PoiInfo> poiList;

    public BaiduPoiListAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedIndex(int idx) {
        selectedIndex = idx;
    }

    public void setPoiList(ArrayList<PoiInfo> poiList) {
        this.poiList = poiList;
    }

    @Override
    public int getCount() {
        return poiList == null ? 0 : poiList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Integer 0, not a PoiInfo, when no list is set.
        return poiList == null ? 0 : poiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return poiList == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PoiView poiView;
        if (convertView == null) {
            poiView = new PoiView(context);
        } else {
            // Recycled rows are always PoiViews created above, so the cast holds.
            poiView = (PoiView) convertView;
        }
        boolean selected = selectedIndex == position;
        poiView.setData(poiList.get(position), selected);
        return poiView;
    }
}
